/*
 * Declares an empty abstract class in this package, with no members.
 */
package com.brarelia.newsappui.utils;

public abstract class ActivityStarter$$ExternalSyntheticApiModelOutline0 {
}
