/*
 * Contract for sending analytics events. Role events carry account, role, server, VIP and level,
 * plus the connection address or error details where relevant. Custom events take string values,
 * and the game's resource steps report a state. Ad events, and events recorded with AppsFlyer,
 * Facebook or Firebase, take Object values.
 */
package com.tortatix.easdk_lib.ea.delegate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Game and ad events: role events (the first string is replaced by the logged-in player id), the
 * game's resource events (state begin|error|success), custom events.
 */
public interface GameDelegate {
    void trackEventRoleLogin(Context context, String accountId, String roleId, String serverId, String vip,
                             String level, String ip, String port);

    void trackEventRoleCreate(Context context, String accountId, String roleId, String serverId, String vip,
                              String level, String ip, String port);

    void trackEventRoleLogout(Context context, String accountId, String roleId, String serverId, String vip,
                              String level);

    void trackEventRoleUpdate(Context context, String accountId, String roleId, String serverId, String vip,
                              String level);

    /**
     * The error code and message come on top of the login fields, for a role login that failed.
     */
    void trackEventRoleLoginError(Context context, String accountId, String roleId, String serverId, String vip,
                                  String level, String ip, String port, String errorCode, String errorMsg);

    void tortatixTrackEvent(Context context, String eventName, Map<String, String> eventValues);

    void tortatixGameGetServerListEvent(Context context, String state, String url, String errorCode, String errorMsg);

    void tortatixGameResReqEvent(Context context, String state, String url, String errorCode, String errorMsg);

    /**
     * Only the state is passed here; this step carries no URL or error detail.
     */
    void tortatixGameResDecEvent(Context context, String state);

    void tortatixGameUpdateAssetEvent(Context context, String state, String url, String errorCode, String errorMsg);

    /**
     * Unlike tortatixTrackEvent, the values are Object rather than String, and no Context is
     * passed.
     */
    void trackEventAD(String eventName, HashMap<String, Object> eventValues);

    void recordAppsflyerEvent(String eventName, HashMap<String, Object> eventValues);

    void recordFacebookEvent(String eventName, HashMap<String, Object> eventValues);

    void recordFirebaseEvent(String eventName, HashMap<String, Object> eventValues);
}
