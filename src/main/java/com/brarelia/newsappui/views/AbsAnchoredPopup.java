/*
 * Wraps a PopupWindow built on the anchor's context and pairs it with an optional dimming view,
 * the one with id overlay in the anchor's root view. A subclass supplies content through
 * setContentView, and showAtLocation then runs onResume to configure the window, applies the
 * animation style, shows the window and fades the overlay in. dismiss, or a dismissal the window
 * triggers itself such as an outside touch, hides the overlay again.
 */
package com.brarelia.newsappui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.brarelia.newsappui.R;

public abstract class AbsAnchoredPopup {

    /**
     * When left null, onResume keeps the window's own background but makes it fully transparent.
     */
    protected Drawable background = null;
    protected View root;
    /**
     * Used to reach the root view that holds the overlay when hiding it.
     */
    final ViewGroup anchor;
    private final PopupWindow window;
    private int slideoutAnimationStyle;

    AbsAnchoredPopup(final ViewGroup anchor, int animationStyle) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        slideoutAnimationStyle = animationStyle;
    }

    private void showOverlay(View anchor) {
        View root = anchor.getRootView();
        View overlay = root.findViewById(R.id.overlay);
        // Screens without an overlay view simply skip the fade-in.
        if (overlay != null) {
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(overlay.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            overlay.setVisibility(View.VISIBLE);
            overlay.startAnimation(animation);
        }
    }

    public void dismiss() {
        hideOverlay();
        window.dismiss();
    }

    void hideOverlay() {
        View root = anchor.getRootView();
        View overlay = root.findViewById(R.id.overlay);
        if (overlay != null) {
            overlay.setVisibility(View.INVISIBLE);
        }
    }

    protected void onResume() {
        // Content is required because the window is given root below, so showAtLocation fails
        // until setContentView has run.
        if (root == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        if (background != null) {
            window.setBackgroundDrawable(background);
        } else {
            window.getBackground().setAlpha(0);
        }

        // when a touch even happens outside of the window
        // make the window go away
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);

        window.setContentView(root);

        // Each show reruns onResume, so this replaces any listener set through
        // setOnDismissListener before showAtLocation.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reset the animation style on dismiss
                window.setAnimationStyle(slideoutAnimationStyle);
                hideOverlay();
            }
        });
    }

    void setContentView(View root) {
        this.root = root;
        window.setContentView(root);
    }

    void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        onResume();
        window.setAnimationStyle(slideoutAnimationStyle);
        window.showAtLocation(parent, gravity, x, y);
        showOverlay(parent);
    }
}
