// Stand-in for the Google and Facebook sign-in screens (a sign-in service): answers at once with
// the account set through ProviderSignIn.setAccount, or cancels when none is set.
package com.standin.signin;

import android.app.Activity;
import android.os.Bundle;

public class ProviderSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProviderSignIn.Account account = ProviderSignIn.getAccount(getIntent().getStringExtra(ProviderSignIn.EXTRA_PROVIDER));
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, ProviderSignIn.toResult(account));
        }
        finish();
    }
}
