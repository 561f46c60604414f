/*
 * An empty interface that declares no methods of its own.
 */
package com.brarelia.newsappui.adapters.component;

public interface LifeCycleComponent {
}
