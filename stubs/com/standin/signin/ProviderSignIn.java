// Stand-in for the Google and Facebook sign-in SDKs (a sign-in service). Its shape follows the
// providers' intent flow: the app starts getSignInIntent for a result and reads the answer with
// getAccountFromResult. It signs in as the account a test's or the run's own call set with
// setAccount, and cancels when none is set; it contacts no real provider.
package com.standin.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class ProviderSignIn {
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
    static final String EXTRA_PROVIDER = "standin.signin.provider";
    private static final String EXTRA_USER_ID = "standin.signin.user_id";
    private static final String EXTRA_TOKEN = "standin.signin.token";
    private static final String EXTRA_EMAIL = "standin.signin.email";
    private static final String EXTRA_AVATAR = "standin.signin.avatar";
    private static final String EXTRA_NAME = "standin.signin.name";

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();

    private ProviderSignIn() {
    }

    /** The account the provider signs in as; null makes it cancel. */
    public static synchronized void setAccount(String provider, Account account) {
        ACCOUNTS.put(provider, account);
    }

    static synchronized Account getAccount(String provider) {
        return ACCOUNTS.get(provider);
    }

    public static Intent getSignInIntent(Context context, String provider) {
        return new Intent(context, ProviderSignInActivity.class).putExtra(EXTRA_PROVIDER, provider);
    }

    /** The signed-in account, or null when the sign-in was cancelled. */
    public static Account getAccountFromResult(int resultCode, Intent data) {
        // Any result other than RESULT_OK, or no data, reads as a cancel and gives null. Google's
        // sign-in instead fails its Task with an ApiException carrying a status code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return new Account(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_TOKEN),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_AVATAR),
                data.getStringExtra(EXTRA_NAME));
    }

    static Intent toResult(Account account) {
        return new Intent().putExtra(EXTRA_USER_ID, account.userId).putExtra(EXTRA_TOKEN, account.token)
                .putExtra(EXTRA_EMAIL, account.email).putExtra(EXTRA_AVATAR, account.avatar)
                .putExtra(EXTRA_NAME, account.name);
    }

    public static final class Account {
        final String userId;
        final String token;
        final String email;
        final String avatar;
        final String name;

        public Account(String userId, String token, String email, String avatar, String name) {
            this.userId = userId;
            this.token = token;
            this.email = email;
            this.avatar = avatar;
            this.name = name;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getEmail() {
            return email;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }
    }
}
