/*
 * A BaseFragment for BaseActivityTest. It records initData, createContentView and onBack in calls
 * and keeps the last bundle given to handleServerAlert. It exposes the title bar it builds, so the
 * test can click that bar's back button.
 */
package com.tortatix.easdk_base.ui;

import android.os.Bundle;
import android.view.View;

import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;

import java.util.ArrayList;
import java.util.List;

/** Test-only page: records its hooks; its view is a title bar whose back goes through goBack. */
public class TestPage extends BaseFragment {
    final List<String> calls = new ArrayList<>();
    Bundle result;
    SdkHeadTitleView title;

    @Override
    protected void initData() {
        calls.add("initData");
    }

    @Override
    protected View createContentView(View parent) {
        setupWindow();
        calls.add("createContentView");
        // The activity comes from BaseFragment. The view is kept in title so the test can find the
        // back button inside it.
        title = new SdkHeadTitleView(activity);
        title.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack();
            }

            @Override
            public void clickNavClose() {
            }
        });
        return title;
    }

    @Override
    protected void handleServerAlert(Bundle args) {
        result = args;
    }

    @Override
    public void onBack() {
        calls.add("onBack");
        // The superclass does the real pop or finish. Without this call the stack would not change
        // and the activity would not close.
        super.onBack();
    }
}
