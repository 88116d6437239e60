package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.webcallback.WebCallbackRegistry;

/**
 * A web page with a title bar. The presenter registered for its URL in WebCallbackRegistry is told
 * when the page is shown, when it fails to load and when the user retries.
 */
public class FragmentWebView extends BaseFragment {

    /**
     * The page's presenter hears about three things. recordUrl is called on a main-frame load
     * failure, reloadUrl when a tap on the error view retries, and attachContext after the first
     * load has started.
     */
    public interface WebViewPresenter {
        void recordUrl(String url);

        void reloadUrl(String url);

        void attachContext(Context context);
    }

    @ViewMapping(str_ID = "ea_lib_web_header", type = "id")
    private SdkHeadTitleView headerView;
    @ViewMapping(str_ID = "ea_lib_web_view", type = "id")
    protected WebView webView;
    @ViewMapping(str_ID = "ea_lib_web_error", type = "id")
    private TextView errorView;

    private String url;
    private WebViewPresenter presenter;

    /** Arguments of a page: its URL and the title shown above it. */
    public static Bundle arguments(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        return bundle;
    }

    protected String pageUrl() {
        return getArguments().getString("web_url");
    }

    protected String pageTitle() {
        return getArguments().getString("web_title");
    }

    @Override
    protected void initData() {
        url = pageUrl();
        // The registry is keyed by the page URL, so the presenter is found by the same string the
        // web view loads.
        presenter = WebCallbackRegistry.getInstance().getCallback(url);
    }

    @Override
    protected View createContentView(View view) {
        View root = activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_lib_fragment_web_view"), null);
        // This fills the @ViewMapping fields from root. They are null before this line, so all the
        // view setup below must follow it.
        ViewInjector.inject(this, root);
        headerView.setTitleText(pageTitle());
        headerView.setLeftVisibility(View.VISIBLE);
        headerView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {
            }

            @Override
            public void clickNavBack() {
                goBack();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // The newer overload calls this one for main-frame failures only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                presenter.recordUrl(url);
                // The error view takes the page's place and stays until the user taps it.
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On retry the presenter is told first, then the views swap back and the same URL
                // loads again. A new failure brings the error view back.
                presenter.reloadUrl(url);
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        });
        webView.loadUrl(url);
        // The presenter may show a dialog, so it gets the host activity.
        presenter.attachContext(activity);
        return root;
    }
}
