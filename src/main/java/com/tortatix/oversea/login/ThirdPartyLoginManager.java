/*
 * Runs a Facebook or Google sign-in without help from the host activity. login adds a view-less
 * SignInFragment that carries the provider and the callback. In onCreate the fragment starts the
 * sign-in intent from ProviderSignIn for a result. Its onActivityResult turns the answer into a
 * cancel, an error or a success, then removes the fragment. Apart from the singleton, the manager
 * holds no state; each login call gets its own fragment.
 */
package com.tortatix.oversea.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.standin.signin.ProviderSignIn;

/**
 * 第三方登录 (Facebook / Google). The provider's sign-in screen is started for a result from a
 * headless fragment added to the activity, so the answer comes back here without the host
 * forwarding onActivityResult.
 */
public final class ThirdPartyLoginManager {
    private static final String FRAGMENT_TAG = "ThirdPartyLoginFragment";
    private static final ThirdPartyLoginManager instance = new ThirdPartyLoginManager();

    private ThirdPartyLoginManager() {
    }

    public static ThirdPartyLoginManager getInstance() {
        return instance;
    }

    public void login(Activity activity, LoginType loginType, ThirdPartyLoginCallback callback) {
        SignInFragment fragment = new SignInFragment();
        // Any type other than FB selects Google.
        fragment.provider = loginType == LoginType.FB ? ProviderSignIn.FACEBOOK : ProviderSignIn.GOOGLE;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state. The fragment has no view and is found only by its tag.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Starts the sign-in once and reports its answer; retained, so a configuration change keeps the
     * callback.
     */
    public static class SignInFragment extends Fragment {
        private static final int REQUEST_SIGN_IN = 0x5117;
        String provider;
        ThirdPartyLoginCallback callback;
        private boolean started;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The retained instance keeps provider, callback and started across a configuration
            // change while the sign-in screen is open.
            setRetainInstance(true);
            if (callback == null) {
                // Recreated by the system after the process died: nobody waits for the answer.
                finish();
                return;
            }
            // started ensures this instance starts the sign-in intent at most once.
            if (!started) {
                started = true;
                try {
                    startActivityForResult(ProviderSignIn.getSignInIntent(getActivity(), provider), REQUEST_SIGN_IN);
                } catch (Exception e) {
                    finish();
                    callback.onError(e);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_SIGN_IN) {
                return;
            }
            // The callback is copied before finish clears the field, so it can still be called
            // below.
            ThirdPartyLoginCallback cb = callback;
            finish();
            ProviderSignIn.Account account = ProviderSignIn.getAccountFromResult(resultCode, data);
            // A null account counts as a cancel. An account with no user id or no token counts as
            // an error, so onSuccess always gets both.
            if (account == null) {
                cb.onCancel();
            } else if (TextUtils.isEmpty(account.getUserId()) || TextUtils.isEmpty(account.getToken())) {
                cb.onError(new IllegalStateException(provider + " sign-in returned no account id or token"));
            } else {
                cb.onSuccess(new ThirdPartyLoginResult(account.getUserId(), account.getToken(),
                        account.getEmail(), account.getAvatar(), account.getName()));
            }
        }

        private void finish() {
            // Clearing the field drops the reference to the caller. When the fragment is no longer
            // attached, getFragmentManager returns null and the removal is skipped.
            callback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
