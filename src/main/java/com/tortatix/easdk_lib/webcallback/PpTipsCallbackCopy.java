/*
 * Behaves like PpTipsCallback: recordUrl and reloadUrl send the page-error and refresh events with
 * the URL through AppContext's context, and attaching a context has no effect.
 */
package com.tortatix.easdk_lib.webcallback;

import android.content.Context;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.ui.FragmentWebView;

public class PpTipsCallbackCopy implements FragmentWebView.WebViewPresenter {
    @Override
    public void recordUrl(String url) {
        DfgaReporter.reportOpenPPTipsPageError(AppContext.getContext(), url);
    }
    
    @Override
    public void reloadUrl(String url) {
        DfgaReporter.reportClickPPTipsRefreshButton(AppContext.getContext(), url);
    }
    
    @Override
    public void attachContext(Context context) {
    
    }
}
