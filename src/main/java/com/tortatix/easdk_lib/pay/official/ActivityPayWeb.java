/*
 * Shows a web payment page in a WebView and hands any non-http link the page opens to other apps.
 * The page URL is built from the Intent extras and the session's game id. initViews inflates the
 * layout, injects the three mapped views and then runs initLayout, which configures the WebView,
 * installs its clients, loads the page and registers the listeners. The views must be injected
 * before that setup runs. A progress bar is shown and hidden on page start, page finish and the
 * back key. When a started URL contains "gamepaysuccess", the activity may show a toast and
 * records a purchase event.
 */
package com.tortatix.easdk_lib.pay.official;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tortatix.ad_statistics.AdStatisticsManager;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.bean.PayHeader;
import com.tortatix.easdk_lib.utils.DeviceInfo;

import java.util.HashMap;

public class ActivityPayWeb extends BaseActivity {

    /**
     * Filled by ViewInjector.inject in initViews using the id names in the annotations.
     */
    @ViewMapping(type = "id", str_ID = "ea_pay_webview")
    private WebView webView;
    @ViewMapping(type = "id", str_ID = "ea_pay_delete")
    private ImageButton deleteButton;
    @ViewMapping(type = "id", str_ID = "ea_tw_progressbar")
    private ProgressBar progressBar;

    @Override
    protected void initViews() {
        LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(ResourceUtils.getLayoutId(this.context, "ea_activity_third_pay_web"), null);
        setContentView(contentView);
        ViewInjector.inject(this, contentView);
        // initLayout reads the injected fields, so it has to run after inject.
        initLayout();
    }

    /**
     * Extras are read from getIntent each time they are needed, so nothing is kept here.
     */
    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * Intent extras are URL-encoded into the query, and a missing extra becomes the literal text
     * "null" in the query.
     */
    private String buildPayUrl() {
        // The game id is appended without encoding. headerdata carries the JSON that PayHeader
        // builds from gameExtraInfo.
        String url = "https://eventm.gamepay.example/eventm/game_apkpay?wtype=1&game=" + UserSession.getInstance().getGameId()
                + "&roleid=" + Uri.encode(getIntent().getStringExtra("roleId"))
                + "&zone=" + Uri.encode(getIntent().getStringExtra("serverId"))
                + "&user=" + Uri.encode(getIntent().getStringExtra("playerId"))
                + "&goodsType=" + Uri.encode(getIntent().getStringExtra("goodsType"))
                + "&orderNum=" + Uri.encode(getIntent().getStringExtra("orderNum"))
                + "&productId=" + Uri.encode(getIntent().getStringExtra("productId"))
                + "&headerdata=" + Uri.encode(PayHeader.getHeaderJson(context, getIntent().getStringExtra("gameExtraInfo")));
        // The full URL, with its player and order values, goes to the debug log.
        Logger.debug(url);
        return url;
    }

    private void initLayout() {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);  //设置加载进来的页面自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // The payment page is always fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        this.webView.requestFocus();
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setWebViewClient(new WebViewClient() {
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                super.doUpdateVisitedHistory(webView, url, isReload);
                Logger.debug("doUpdateVisitedHistory");
            }

            // A form resubmission is always re-sent rather than refused, so reloading or going
            // back to a posted page repeats the request without asking the user.
            public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
                super.onFormResubmission(webView, dontResend, resend);
                Logger.debug("onFormResubmission");
                resend.sendToTarget();
            }

            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The spinner is hidden once loading ends.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    ActivityPayWeb.this.webView.setClickable(false);
                    progressBar.setVisibility(View.GONE);
                }

                Logger.debug("onPageFinished");
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Shows the spinner at every navigation start, including the one caused by the
                // back key's goBack.
                if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                    ActivityPayWeb.this.webView.setClickable(true);
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Any URL containing this text counts as a completed purchase. The check runs on
                // page start, so each time such a page starts loading the toast and the event fire
                // again.
                if (url.contains("gamepaysuccess")) {
                    // Only the loginType "ge" gets the extra toast.
                    if ("ge".equals(getIntent().getStringExtra("loginType"))) {
                        ToastManager.getInstance(ActivityPayWeb.this).makeCommonToast(ResourceUtils.getString(ActivityPayWeb.this, "ea_pay_ge_hint_text"));
                    }
                    // The event is recorded only when a tracker is set. Its values are the raw
                    // extras, so a missing extra is stored as null.
                    if(AdStatisticsManager.getInstance().getEventTracker()!=null) {
                        HashMap<String, Object> eventValues = new HashMap<>();
                        eventValues.put("goodsType", getIntent().getStringExtra("goodsType"));
                        eventValues.put("orderNum", getIntent().getStringExtra("orderNum"));
                        eventValues.put("productId", getIntent().getStringExtra("productId"));
                        eventValues.put("user", getIntent().getStringExtra("playerId"));
                        eventValues.put("from", "client");
                        eventValues.put("channel", DeviceInfo.getChannelId(ActivityPayWeb.this));
                        AdStatisticsManager.getInstance().getEventTracker().trackEvent("Third_Purchase", eventValues);
                        Logger.debug("recordEvent");
                    }
                }

                Logger.debug("onPageStarted url = " + url);
            }

            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Logger.debug("onReceivedError");
            }

            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // On API 24 and above, http and https URLs stay in the WebView (return false) and
                // any other scheme is passed to handleUrl and consumed (return true). Below 24, or
                // when the request has no URL, the default decision applies.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && webResourceRequest != null && webResourceRequest.getUrl() != null) {
                    String url = webResourceRequest.getUrl().toString();

                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        handleUrl(url);
                        return true;
                    }
                    return false;
                } else {
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }
            }

            // String overload that WebView calls on older platform versions; it uses the same
            // scheme split as above.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    handleUrl(url);
                    return true;
                }
                return false;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // newProgress runs from 0 to 100 and is copied straight into the bar.
                progressBar.setProgress(newProgress);
            }
        });
        // The listeners are registered after loadUrl returns.
        this.webView.loadUrl(buildPayUrl());
        initListeners();
    }

    private void initListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityPayWeb.this.finish();
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handled on key down. If the spinner is showing, the first back press only hides
                // it and is consumed. Otherwise the WebView goes back in its history with the
                // spinner shown. With no history the activity finishes and the key is left
                // unconsumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                            webView.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                            return true;
                        } else if (webView.canGoBack()) {
                            if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                                webView.setClickable(false);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            webView.goBack();
                            return true;
                        } else {
                            finish();
                        }
                    }
                }
                return false;
            }
        });
    }

    private void handleUrl(String url) {
        String appPackage = null;
        try {
            Intent intent;
            if (url.startsWith("intent://")) {
                // 使用 URI 解析 Intent URL
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The browsable category limits matches to activities that accept links from a
                // browser. Clearing component and selector leaves only action, data and package to
                // decide which app opens.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                appPackage = intent.getPackage();
            } else {
                // 其他 scheme 使用默认方式打开
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // NEW_TASK starts the target app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Logger.error("------ActivityPayWeb------ handleIntent exception : " + e.getMessage());
            fallbackToStore(appPackage);
        }
    }

    private void fallbackToStore(String appPackage) {
        // With a package name the store listing for that app is opened; plain schemes and
        // unparsable intents only get an error toast.
        if (appPackage != null) {
            openPlayStore(appPackage);
        } else {
            ToastManager.getInstance(this).makeCommonToast(ResourceUtils.getString(this, "ea_lib_official_pay_error_hint"));
        }
    }

    private void openPlayStore(String appPackage) {
        try {
            // The market: scheme is tried first. If no app handles it, the same listing is opened
            // as an https page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

}
