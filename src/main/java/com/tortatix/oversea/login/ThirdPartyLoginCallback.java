/*
 * Reports how one third-party sign-in ended: cancelled, signed in with a result, or failed.
 */
package com.tortatix.oversea.login;

public interface ThirdPartyLoginCallback {
    void onCancel();

    void onSuccess(ThirdPartyLoginResult result);

    void onError(Throwable throwable);
}
