package com.tortatix.easdk_base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.tortatix.easdk_base.net.RequestManager;

/**
 * A page of BaseActivity's fragment stack. The page's view is built by initData, then
 * createContentView (which calls setupWindow first); navigation goes through the host's stack.
 */
public abstract class BaseFragment extends Fragment {
    /** The host activity. */
    protected Activity activity;
    /** The host activity, under the name some pages use. */
    protected Activity context;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Both fields stay null until attach; setupWindow and every navigation call rely on them.
        activity = getActivity();
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs first so createContentView can use what it read.
        initData();
        return createContentView(container);
    }

    /** Reads arguments and session data; runs before the view is built. */
    protected void initData() {
    }

    /** Builds and returns the page's view; parent is the container it goes into. */
    protected View createContentView(View parent) {
        // Returning null leaves the fragment without a view.
        return null;
    }

    /** Called first by createContentView: the window resizes for the soft keyboard. */
    protected void setupWindow() {
        // Adjust-resize lets the ResizeLayout root shrink when the keyboard opens; the keyboard
        // starts hidden.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** A result handed back by the page popped above this one. */
    void onFragmentResult(Bundle bundle) {
        // The result is passed straight to handleServerAlert; the default implementation ignores
        // it.
        handleServerAlert(bundle);
    }

    protected void handleServerAlert(Bundle args) {
    }

    /** Leaves this page: every back path (hardware back, title back, close) ends here. */
    public void onBack() {
        host().popFragment(null);
    }

    public void onBackPressed() {
        onBack();
    }

    protected void goBack() {
        onBack();
    }

    protected void closeFragment() {
        onBack();
    }

    /** Closes the whole host screen. */
    protected void exitPage() {
        host().finishActivity();
    }

    /** Closes the host screen, so a result set on it reaches its caller. */
    protected void finishPage() {
        host().finishActivity();
    }

    /** Pops this page and hands bundle to the previous page's handleServerAlert. */
    protected void backWithResult(Bundle bundle) {
        host().popFragment(bundle);
    }

    protected void startFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        host().startFragment(fragmentClass, bundle);
    }

    /** Goes to fragmentClass: back to its earlier instance if it is on the stack (dropping those above), else pushes it. */
    protected void switchFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        host().startFragment(fragmentClass, bundle, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests this page tagged with its own toString end with it.
        RequestManager.getInstance().cancelByTag(toString());
    }

    private BaseActivity host() {
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        return (BaseActivity) activity;
    }
}
