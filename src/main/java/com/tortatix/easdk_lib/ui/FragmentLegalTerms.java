package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.observer.BackgroundObserver;
import com.tortatix.easdk_lib.webcallback.PpTipsCallback;
import com.tortatix.easdk_lib.webcallback.WebCallbackRegistry;

import java.util.List;

/**
 * The privacy terms the session's PrivacyStateBean lists (one row per contract page). Agreeing
 * records it on the server and lets the login continue through the session's listener.
 */
public class FragmentLegalTerms extends BaseFragment {

    /** Stored in the session; notifyLegalTerms calls onAction once the terms are settled. */
    public interface LegalTermsListener {
        void onAction();
    }

    @ViewMapping(str_ID = "ea_lib_terms_list", type = "id")
    private LinearLayout termsList;
    @ViewMapping(str_ID = "ea_lib_terms_agree", type = "id")
    private Button agreeButton;

    @Override
    protected View createContentView(View view) {
        View root = activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_lib_fragment_legal_terms"), null);
        ViewInjector.inject(this, root);
        PrivacyStateBean state = UserSession.getInstance().getPrivacyState();
        // Missing state or a missing list gives an empty list of rows; agreeing still works.
        List<String> pages = state == null ? null : state.getPrivacyContract();
        for (int i = 0; pages != null && i < pages.size(); i++) {
            final String url = pages.get(i);
            TextView row = (TextView) activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_lib_terms_item"), termsList, false);
            // Rows are numbered from 1 because the format gets i + 1, so the first page's row is
            // titled with 1.
            final String title = String.format(ResourceUtils.getString(activity, "ea_lib_terms_item_text"), i + 1);
            row.setText(title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registered under the page URL before the page opens, so the web page can
                    // look it up by that URL.
                    WebCallbackRegistry.getInstance().registerCallback(url, new PpTipsCallback());
                    // The row's numbered title becomes the web page's title.
                    startFragment(FragmentWebView.class, FragmentWebView.arguments(url, title));
                }
            });
            termsList.addView(row);
        }
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
        return root;
    }

    private void agree() {
        // Tagged with the application context: this activity ends now and would cancel a request
        // tagged with it.
        ApiRequests.readPrivacy(activity, new BackgroundObserver(activity.getApplicationContext()));
        // As when the server reports the terms read: later logins of this run skip them.
        UserSession.getInstance().setAutoLogin(true);
        // The page is asked to finish before the session's listener continues the login.
        activity.finish();
        UserSession.getInstance().notifyLegalTerms();
    }

    /** Leaving the terms without agreeing cancels the login. */
    @Override
    public void onBackPressed() {
        // The page closes first, then the login callback hears the cancel. With no callback the
        // back press only closes the page.
        super.onBackPressed();
        if (UserSession.getInstance().getLoginCallback() != null) {
            UserSession.getInstance().getLoginCallback().onLoginCancel();
        }
    }
}
