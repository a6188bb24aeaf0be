/*
 * A TabLayout subclass that adds nothing: both constructors pass straight to TabLayout, so it
 * behaves as the library's tab bar.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The tab bar of the user page.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
