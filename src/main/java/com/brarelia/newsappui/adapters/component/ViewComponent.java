/*
 * A Component base whose view type is fixed to plain View.
 */
package com.brarelia.newsappui.adapters.component;

import android.view.View;

public abstract class ViewComponent extends Component<View> {
    public ViewComponent(int layoutId) {
        super(layoutId, View.class);
    }
}
