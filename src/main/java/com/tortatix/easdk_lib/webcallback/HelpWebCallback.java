/*
 * Sends the help-view analytics event each time a web fragment attaches a context to this
 * presenter; recording and reloading URLs do nothing.
 */
package com.tortatix.easdk_lib.webcallback;

import android.content.Context;

import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.ui.FragmentWebView;

public class HelpWebCallback implements FragmentWebView.WebViewPresenter {
    @Override
    public void recordUrl(String url) {
    
    }
    
    @Override
    public void reloadUrl(String url) {
    
    }
    
    @Override
    public void attachContext(Context context) {
        DfgaReporter.reportShowHelpView(context);
    }
}
