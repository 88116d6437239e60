/*
 * A header bar built from a layout that is looked up by name. Taps on the back and close views go
 * to a single listener, and the owner sets that listener. The title text and the back view's
 * visibility can be changed after construction.
 */
package com.tortatix.easdk_base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortatix.easdk_base.common.ResourceUtils;

/**
 * Header bar: a back control on the left, the title, and a close control on the right.
 */
public class SdkHeadTitleView extends FrameLayout {

    /**
     * This is the owner's hook for the two header controls. One listener receives both kinds of
     * tap.
     */
    public interface ClickHeadListener {
        void clickNavBack();

        void clickNavClose();
    }

    private final TextView titleText;
    private final View backView;
    /**
     * When no listener is set, taps on either control do nothing.
     */
    private ClickHeadListener listener;

    public SdkHeadTitleView(Context context) {
        this(context, null);
    }

    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ea_base_head_title_view"), this, true);
        titleText = findViewById(ResourceUtils.getId(context, "ea_base_head_title"));
        backView = findViewById(ResourceUtils.getId(context, "ea_base_head_back"));
        // The close view is not kept in a field, so nothing in this class can change it after
        // construction.
        View closeView = findViewById(ResourceUtils.getId(context, "ea_base_head_close"));
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so a listener set after construction,
                // or replaced later, receives the tap.
                if (listener != null) {
                    listener.clickNavBack();
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickNavClose();
                }
            }
        });
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * This takes a View visibility constant, for example View.GONE, and applies it only to the
     * back control.
     */
    public void setLeftVisibility(int visibility) {
        backView.setVisibility(visibility);
    }

    /**
     * Passing null turns both controls into no-ops.
     */
    public void setClickHeadListener(ClickHeadListener listener) {
        this.listener = listener;
    }
}
