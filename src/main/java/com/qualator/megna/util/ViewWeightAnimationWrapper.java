/*
 * Exposes a view's LinearLayout weight as a float getter and setter pair, so an animator can
 * change it step by step. The view's layout params must be LinearLayout.LayoutParams.
 */
package com.qualator.megna.util;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Lets ObjectAnimator drive a view's LinearLayout weight through the property "weight".
 */
public class ViewWeightAnimationWrapper {

    private final View view;

    public ViewWeightAnimationWrapper(View view) {
        this.view = view;
    }

    public float getWeight() {
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }

    public void setWeight(float weight) {
        // The params object is changed in place rather than replaced, so other fields such as
        // width and margins keep their values.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        // The parent's layout is requested, not just the view's, because a changed weight changes
        // how the parent shares space among all its children. The view must be attached, or
        // getParent() has no parent to ask.
        view.getParent().requestLayout();
    }
}
