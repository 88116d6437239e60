/*
 * Receives Firebase Cloud Messaging callbacks. Incoming messages are only logged. Each new
 * registration token is saved to app preferences and handed to the AppsFlyer SDK as its
 * uninstall-tracking token.
 */
package com.tortatix.easdk_lib.push;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.app.AppPreferences;

public class EASdkFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "EASdkFirebaseMessagingService---";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.log(TAG + "onMessageReceived: " + remoteMessage.getData());

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.log(TAG + "onTokenRefresh: " + token);
        // PushHelper reads this saved token when it registers push or reports a notification
        // click.
        AppPreferences.setFcmToken(this, token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }


}
