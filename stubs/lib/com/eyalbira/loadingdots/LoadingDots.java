/*
 * Stand-in for com.eyalbira.loadingdots.LoadingDots, which no registry here serves: a plain view that shows
 * "..." while it is visible (the code only shows and hides it).
 */
package com.eyalbira.loadingdots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LoadingDots extends TextView {

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("...");
    }
}
