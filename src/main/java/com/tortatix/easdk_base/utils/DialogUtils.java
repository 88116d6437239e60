/*
 * This shows a spinner-only dialog with no title and a transparent background, and returns it so
 * the caller can later pass it to dismiss.
 */
package com.tortatix.easdk_base.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A plain non-cancelable loading spinner.
 */
public class DialogUtils {

    public static Dialog showLoading(Context context) {
        Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this line
        // must come before setContentView.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // The transparent window background leaves only the spinner visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        // A null dialog, or one that is no longer showing, is skipped.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // A failure to dismiss is logged and not rethrown.
                Logger.error("DialogUtils---dismiss error : " + e.getMessage());
            }
        }
    }
}
