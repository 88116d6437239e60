/*
 * On attach, shows a dialog that tells the user when they last read the agreement, then reports
 * the user-agreement view event. The dialog appears only when the session holds a privacy state
 * marked read with a nonzero read time. Recording and reloading URLs do nothing.
 */
package com.tortatix.easdk_lib.webcallback;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.DateUtil;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.ui.FragmentWebView;

import java.util.Locale;

public class PrivacyCallback implements FragmentWebView.WebViewPresenter {
    @Override
    public void recordUrl(String url) {
    
    }
    
    @Override
    public void reloadUrl(String url) {
    
    }
    
    /**
     * Returns silently when no privacy state is stored, when it is not marked read, or when the
     * read time is 0, so a user with no recorded read sees no dialog.
     */
    private void showPrivacyReadAlert(final Context context) {
        PrivacyStateBean privacyStateBean = UserSession.getInstance().getPrivacyState();
        if (privacyStateBean == null) {
            return;
        }
        long lastReadTime = privacyStateBean.getReadTime();
        boolean haveRead = privacyStateBean.isHaveRead();
        if (!haveRead || lastReadTime == 0L) {
            return;
        }
        
        // The localized message is a format pattern whose argument is the read time, rendered as
        // yyyy-MM-dd HH:mm:ss. setCancelable(false) blocks back-press and outside-touch dismissal,
        // so the OK button is the only way to close the dialog.
        new AlertDialog.Builder(context)
                .setTitle(ResourceUtils.getString(context, "ea_lib_alert_title"))
                .setMessage(String.format(Locale.getDefault(),
                        ResourceUtils.getString(context, "ea_lib_agree_watch_alert_text"),
                        DateUtil.format(lastReadTime, "yyyy-MM-dd HH:mm:ss")))
                .setPositiveButton(
                        ResourceUtils.getString(context, "ea_lib_alert_ok_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).setCancelable(false)
                .create()
                .show();
    }
    
    @Override
    public void attachContext(Context context) {
        showPrivacyReadAlert(context);
        DfgaReporter.reportShowUserAgreementView(context);
    }
}
