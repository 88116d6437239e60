package com.tortatix.easdk_lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tortatix.easdk_base.ui.BaseActivity;

/**
 * Login host: the start screen and the legal terms, plus the pages they push (phone login, player
 * choice, guest recovery).
 */
public class ActivityLogin extends BaseActivity {

    /**
     * The fragment class and its arguments travel under the keys BaseActivity saves its state
     * with. A context that is not an Activity needs a new task to start one.
     */
    static Intent hostIntent(Context context, Class<? extends Activity> host,
                             Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(context, host);
        intent.putExtra("fragmentClazz", fragmentClass);
        // For intents built here the bundle is never null, so handleIntent always reads back a
        // Bundle.
        intent.putExtra("fragmentBundle", bundle == null ? new Bundle() : bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass) {
        // No arguments are given, so the fragment receives an empty Bundle.
        return hostIntent(context, ActivityLogin.class, fragmentClass, null);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The cast is unchecked. It yields null for an intent without the extra, and that null
        // then finishes the activity in initViews.
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        fragmentBundle = intent.getBundleExtra("fragmentBundle");
    }

    @Override
    protected void initViews() {
        // A missing fragment class finishes the activity (BaseActivity.startFragment).
        startFragment(fragmentClass, fragmentBundle);
    }
}
