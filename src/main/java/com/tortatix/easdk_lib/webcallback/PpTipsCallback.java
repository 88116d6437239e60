/*
 * Forwards web-view URL callbacks to analytics: recordUrl and reloadUrl each send one DfgaReporter
 * event carrying the URL. Both use the application-wide context from AppContext, not a passed one,
 * and attachContext does nothing.
 */
package com.tortatix.easdk_lib.webcallback;

import android.content.Context;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.ui.FragmentWebView;

public class PpTipsCallback implements FragmentWebView.WebViewPresenter {
    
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
