package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Host of the customer-service page and of the user-center pages (account info, password, phone,
 * guest, web pages).
 */
public class ActivitySetting extends ActivityLogin {

    /**
     * With a null bundle the fragment receives an empty Bundle.
     */
    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return getIntent(context, fragmentClass, null);
    }

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        // FragmentUserCenter starts this with request code 10011, so results reach
        // ActivityUserCenterTab.
        return hostIntent(context, ActivitySetting.class, fragmentClass, bundle);
    }
}
