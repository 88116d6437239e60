package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Host of the third-party bind page; the fragment and its arguments come in the intent.
 */
public class ActivityBind extends ActivityLogin {

    /**
     * A null bundle becomes an empty one, and a context that is not an Activity adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        return hostIntent(context, ActivityBind.class, fragmentClass, bundle);
    }
}
