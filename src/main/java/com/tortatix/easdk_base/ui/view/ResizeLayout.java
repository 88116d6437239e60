package com.tortatix.easdk_base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the SDK's activities; with adjustResize it shrinks when the soft keyboard shows.
 */
public class ResizeLayout extends FrameLayout {

    /**
     * Adds no behaviour of its own; the two constructors cover creation in code and inflation from
     * XML.
     */
    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
