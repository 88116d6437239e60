/*
 * Base activity that hosts a stack of fragments in one container of an inflated root layout.
 * onCreate registers the activity with the tracker. If the saved state holds the recreation
 * marker, it finishes at once. Otherwise it passes the intent to handleIntent, restores the saved
 * fragment class and bundle, inflates the layout, calls initViews, and then applies cutout mode
 * and hides the system bars. Subclasses move between screens with startFragment and popFragment,
 * which hide the keyboard and hand off to the inner FragmentStack. The back key and child results
 * go to the top fragment.
 */
package com.tortatix.easdk_base.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tortatix.easdk_base.common.ActivityTracker;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.net.RequestManager;
import com.tortatix.easdk_base.ui.view.ResizeLayout;
import com.tortatix.easdk_base.utils.SystemBarUtil;

import java.util.Stack;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;

    /**
     * Created in initLayout, so getCurrentFragment, onBackPressed and the fragment methods need
     * onCreate to have run past the recreation check.
     */
    private FragmentStack fragmentStack;
    /**
     * Zero matches neither flag branch in pushFragment, so a default start just adds the new
     * fragment on top.
     */
    private final int defaultFlags = 0;
    private FragmentManager fragmentManager;
    protected ResizeLayout rootLayout;
    /**
     * Container id looked up by name; every pushed fragment is added into it.
     */
    protected int contentLayoutId;
    private InputMethodManager inputMethodManager;

    /**
     * Within this class these two are only written to and read back from the saved state, under
     * the keys fragmentClazz and fragmentBundle.
     */
    protected Bundle fragmentBundle = new Bundle();
    protected Class<? extends Fragment> fragmentClass;

    /**
     * handleIntent runs here, before initLayout, so rootLayout and fragmentStack are still null
     * inside it; the fragment and input managers are already set.
     */
    private void initFromIntent(Intent intent) {
        fragmentManager = getSupportFragmentManager();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        handleIntent(intent);
    }

    private void restoreFragmentState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Without the key, both fields keep their current values, including the empty default
            // bundle.
            if (savedInstanceState.containsKey("fragmentClazz") == true) {
                fragmentClass = (Class<? extends Fragment>) savedInstanceState
                        .getSerializable("fragmentClazz");
                fragmentBundle = savedInstanceState.getBundle("fragmentBundle");
            }
        }
    }

    protected abstract void handleIntent(Intent intent);

    private void initLayout() {
        //fragment栈
        fragmentStack = new FragmentStack(0);

        // Inflated with no parent and set as the whole content view; the layout must hold a view
        // named content_layout for contentLayoutId to resolve.
        rootLayout = (ResizeLayout) getLayoutInflater().inflate(
                ResourceUtils.getLayoutId(context, "ea_base_activity_base_layout"), null);
        setContentView(rootLayout);

        contentLayoutId = ResourceUtils.getId(context, "content_layout");

        // Runs last, so subclasses see rootLayout and contentLayoutId already set.
        initViews();
    }

    public void setTransparentBackground() {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    protected void setRootBackgroundColor(int color) {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(color);
        }
    }

    /**
     * 初始化视图
     */
    protected abstract void initViews();

    /**
     * 关闭软键盘
     */
    protected void hideKeyboard() {
        // Hides using the decor view's window token; HIDE_NOT_ALWAYS leaves a keyboard that was
        // shown with SHOW_FORCED on screen.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public BaseFragment getCurrentFragment() {
        // Stack.peek throws EmptyStackException on an empty stack, which is why onBackPressed and
        // onActivityResult check isEmpty first; the top fragment must be a BaseFragment.
        return (BaseFragment) fragmentStack.fragments.peek().fragment;
    }

    /**
     * 退出当前activity
     */
    public void finishActivity() {
        finish();
    }

    protected void startFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        startFragment(fragmentClass, bundle, defaultFlags);
    }

    /**
     * 子类调用当前方法最开始调用 清除软键盘{@link #hideKeyboard() hideKeyboard}
     *
     * @param fragmentClass Fragment名
     * @param bundle        Fragment参数
     * @param flags         Fragment操作方式
     */
    protected void startFragment(Class<? extends Fragment> fragmentClass, Bundle bundle, int flags) {
        // A null class finishes the activity instead of pushing; flag 1 replaces the top and flag
        // 2 unwinds to an earlier entry of the same class.
        hideKeyboard();
        if (fragmentClass == null) {
            finishActivity();
        } else {
            fragmentStack.pushFragment(fragmentClass, bundle, flags);
        }
    }

    /**
     * 子类调用当前方法最开始调用 清除软键盘{@link #hideKeyboard() hideKeyboard}
     *
     * @param bundle Fragment参数
     */
    protected void popFragment(Bundle bundle) {
        hideKeyboard();
        // With two or more entries the top is removed and the one below is resumed with the
        // bundle; with one or none the activity finishes.
        fragmentStack.popFragment(bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a started activity finishes this one with RESULT_OK too and never
        // reaches the fragment; other codes go to the top fragment.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finishActivity();
        } else {
            if (!fragmentStack.fragments.isEmpty()) {
                getCurrentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!fragmentStack.fragments.isEmpty()) {
            getCurrentFragment().onBackPressed();
        } else {
            finishActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which initLayout calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        context = this;

        // Registered before the early return, so even an instance that finishes at once is tracked
        // until onDestroy removes it.
        ActivityTracker.getInstance().addActivity(this);

        // onSaveInstanceState always stores this marker, so an instance rebuilt from saved state
        // finishes instead of restoring its fragments.
        if (savedInstanceState != null && "value_activity_recreated".equals(savedInstanceState.getString("flag_activity_recreated", null))) {
            finishActivity();
            return;
        }

        // The intent is handled first, then saved fields override what it set, then the layout is
        // built.
        initFromIntent(getIntent());
        restoreFragmentState(savedInstanceState);
        initLayout();

        SystemBarUtil.applyCutoutMode(getWindow());
        SystemBarUtil.hideSystemBar(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().removeActivity(this);
        // Only requests tagged with this activity's toString value are cancelled.
        RequestManager.getInstance().cancelByTag(this.toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreFragmentState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("fragmentClazz", fragmentClass);
        outState.putBundle("fragmentBundle", fragmentBundle);
        outState.putString("flag_activity_recreated", "value_activity_recreated");
    }

    /** Fragment入栈 */
    private class FragmentStack {
        /**
         * The top of the stack is the newest fragment added to the container; entries below stay
         * added, and entries are compared by class name.
         */
        private Stack<FragmentEntry> fragments = new Stack<FragmentEntry>();
        private int mode;

        private FragmentStack(int mode) {
            this.mode = mode;
        }

        private void removeTop() {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragments.pop().fragment);
            ft.commitAllowingStateLoss();
            // Applies the removal now so resumeTop sees the new top; commitAllowingStateLoss lets
            // it run even after state was saved.
            fragmentManager.executePendingTransactions();
        }

        /**
         * Example with stack A,B,C: pushing B with flag 2 pops C and then B, leaving A, and adds
         * the new B, giving A,B. Pushing D with flag 1 onto A,B gives A,D, and with flag 0 it
         * gives A,B,D.
         */
        private void pushFragment(Class<? extends Fragment> fragmentClass, Bundle arguments,
                                  int flags) {
            FragmentEntry newFragment = new FragmentEntry();
            newFragment.fragment = Fragment.instantiate(BaseActivity.this,
                    fragmentClass.getCanonicalName(), arguments);
            newFragment.className = fragmentClass.getCanonicalName();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            // 2: 清除该fragment及其之上的fragment
            if (flags == 2
                    && fragments.contains(newFragment)) {
                while (!fragments.empty() && !fragments.peek().equals(newFragment)) {
                    ft.remove(fragments.pop().fragment);
                }
                // Removes the matching entry itself, on which the loop stopped.
                ft.remove(fragments.pop().fragment);
            }
            // 1: 替换栈顶fragment
            if (flags == 1) {
                if (!fragments.empty()) {
                    ft.remove(fragments.pop().fragment);
                }
            }

            if (!fragments.empty()) {
                // The old top is neither hidden nor removed; it only gets a direct onPause call
                // and stays in the container under the new one.
                fragments.peek().fragment.onPause();
            }

            ft.add(contentLayoutId, newFragment.fragment);
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            // Pushed only after the transaction ran, so the stack matches what the manager holds.
            fragments.push(newFragment);
        }

        private boolean popFragment(Bundle bundle) {
            // Example: with A,B a pop leaves A and resumes it; with only A the activity finishes
            // and false is returned.
            if (fragments.size() > 1) {
                removeTop();
                resumeTop(bundle);
                return true;
            } else {
                finishActivity();
                return false;
            }
        }

        private void resumeTop(Bundle bundle) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment frag = fragments.peek().fragment;
            // A result bundle reaches only a BaseFragment, and only when it is not null, before
            // that fragment's onResume.
            if (frag instanceof BaseFragment && bundle != null) {
                ((BaseFragment) frag).onFragmentResult(bundle);
            }
            frag.onResume();
            ft.show(frag);
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        /**Fragment入栈实体*/
        private class FragmentEntry {
            private Fragment fragment;
            private String className;

            @Override
            public boolean equals(Object o) {
                // Two entries of the same fragment class are equal even when they hold different
                // instances.
                FragmentEntry entry = (FragmentEntry) o;
                return className.equals(entry.className);
            }
        }
    }
}
