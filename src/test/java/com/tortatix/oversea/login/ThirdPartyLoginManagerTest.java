/*
 * Checks ThirdPartyLoginManager against ProviderSignIn. Each test sets the account ProviderSignIn
 * signs in as, runs login, and reads what the callback appended to seen. login plays the round
 * trip by hand: the manager starts sign-in for a result, the test builds ProviderSignInActivity
 * from that intent, and hands its result back through receiveResult.
 */
package com.tortatix.oversea.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.standin.signin.ProviderSignIn;
import com.standin.signin.ProviderSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginManagerTest {
    /**
     * JUnit creates a new test instance for each test, so entries never carry over between tests.
     */
    private final List<String> seen = new ArrayList<>();

    /** Logs in and plays the provider's sign-in screen; nothing forwards the activity result. */
    private void login(LoginType type) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPartyLoginManager.getInstance().login(activity, type, new ThirdPartyLoginCallback() {
            @Override
            public void onCancel() {
                seen.add("cancel");
            }

            @Override
            public void onSuccess(ThirdPartyLoginResult r) {
                // Joining userId, token, email and userName lets one string comparison cover all
                // four fields; the avatar is not included.
                seen.add(r.getUserId() + "/" + r.getToken() + "/" + r.getEmail() + "/" + r.getUserName());
            }

            @Override
            public void onError(Throwable throwable) {
                seen.add("error");
            }
        });
        // Idling first means any start the manager posted to the main looper has happened before
        // the intent is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(ProviderSignInActivity.class, request.intent).create().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signedInAccountIsReported() {
        ProviderSignIn.setAccount(ProviderSignIn.GOOGLE,
                new ProviderSignIn.Account("g-42", "tok", "a@example.com", "", "Ann"));
        login(LoginType.Google);
        assertEquals("g-42/tok/a@example.com/Ann", seen.get(0));
    }

    @Test
    public void providerWithoutAccountCancels() {
        ProviderSignIn.setAccount(ProviderSignIn.GOOGLE,
                new ProviderSignIn.Account("g-42", "tok", "a@example.com", "", "Ann"));
        // Google has an account but Facebook has none, so an FB login must cancel. Comparing the
        // whole list shows that neither success nor error was reported.
        ProviderSignIn.setAccount(ProviderSignIn.FACEBOOK, null);
        login(LoginType.FB);
        assertEquals("[cancel]", seen.toString());
    }
}
