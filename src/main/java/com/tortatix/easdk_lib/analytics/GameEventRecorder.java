/*
 * Sends game lifecycle events to two sinks: the DFGA platform, always under task id 3, and the
 * ad-statistics event tracker. Most public record methods build parameter maps and fan out to both
 * sinks. They use reportAdEventDirect for the ad tracker and dfgaUploadEventForGame for DFGA, and
 * each of these adds a versionCode entry to the map it is given. Resource, update-asset and
 * server-list calls map a short state ("begin", "error" or "success") to a full event name and
 * must pass a ConfigChecker gate first. Role creation is deduplicated through a set of
 * account/role/server keys kept in AppPreferences, the only state the class carries between calls.
 */
package com.tortatix.easdk_lib.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.pwrd.framework.base.device.MiitSDKListener;
import com.tortatix.ad_statistics.AdStatisticsManager;
import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.utils.AppInfoUtil;
import com.tortatix.easdk_base.utils.InetAddressValidator;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ServerUrls;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.init.SdkInitHelper;
import com.tortatix.easdk_lib.utils.ConfigChecker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 事件记录管理类 : Dfga SDK 事件上报; 广告平台事件上报
 */
public final class GameEventRecorder {
    /**
     * versionCode is turned into text because the DFGA maps are Map<String,String>; the ad-tracker
     * maps in this class use the same text form.
     */
    private static String getVersionCodeText(Context context) {
        return String.valueOf(AppInfoUtil.getVersionCode(context));
    }

    /**
     * Used only on the url handed to gameUpdateError; the params maps keep a null url as it is.
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * 拼接DFGA上报所需的IP地址 : ip:port , 或 [ip]:port(IPv6)
     *
     * @param ip   ip地址
     * @param port 端口号
     * @return 拼接后的 ip:port
     */
    private static String formatIpPort(String ip, String port) {
        // Any ip the validator does not accept as IPv6, including IPv4 and malformed values, takes
        // the plain ip:port path. For example, an IPv6 value A with port "443" gives "[A]:443",
        // while an IPv4 value B gives "B:443". The brackets keep the colons inside an IPv6 address
        // apart from the port separator.
        StringBuilder sb = new StringBuilder();
        if (InetAddressValidator.getInstance().isValidInet6Address(ip)) {
            sb.append("[");
            sb.append(ip);
            sb.append("]:");
        } else {
            Logger.debug("---Recorder---ipv4 : " + ip);
            sb.append(ip);
            sb.append(":");
        }
        sb.append(port);
        return sb.toString();
    }

    /**
     * 初始化 Dfga SDK
     *
     * @param context 上下文
     */
    public static void initDfga(final Context context, final SdkInitHelper.InitStep initStep) {
        // Task id 3 here matches the id passed to every other DfgaPlatform call in this class; app
        // id and one-app id both come from the session game id.
        DfgaConfig.Builder builder = new DfgaConfig.Builder()
                .setTaskId(3)
                .setAppId(UserSession.getInstance().getGameId())
                .setChannelId(LoginChannelUtil.getChannelType(context))
                .setTaskVersion(AppInfoUtil.getVersionName(context))
                .setAccessType(AccessType.OVERSEA)
                .setDebugMode(Logger.isDebug())
                .setMediaId(LoginChannelUtil.getChannelType(context))
                .setPlatform(LoginChannelUtil.getPlatformId(context))
                .setOneAppId(UserSession.getInstance().getGameId())
                .setAdId(AppPreferences.getAdvertisingId(context))
                .setAfId(AppPreferences.getAppsflyerId(context))
                .setClientLogDomain(ServerUrls.clientLogUrl)
                .setLogxDomain(ServerUrls.logUrls)
                .setMiitSDKListener(new MiitSDKListener() {
                    // The init step is signalled ready only from this callback, so initialisation
                    // does not complete until DFGA invokes this listener.
                    @Override
                    public void onMiitSDKFinishValidation(String message) {
                        initStep.onReady();
                    }
                });

        // builder.builder() produces the DfgaConfig. Channel id and media id both receive
        // getChannelType, and platform receives getPlatformId.
        DfgaPlatform.getInstance().initAppInfo(context, builder.builder());
    }

    /**
     * gameResDecBegin, gameResDecError, gameResDecSuccess
     *
     * @param context 上下文
     * @param eventName 事件类型
     */
    public static void recordGameResDec(final Context context, final String eventName) {
        sendGameResDecState(context, eventName);
    }

    /**
     * gameResReqBegin, gameResReqError, gameResReqSuccess
     *
     * @param context 上下文
     * @param eventName 事件类型
     */
    public static void recordGameResReq(final Context context, final String eventName, final String url,
                                        final String errorCode, final String errorMsg) {
        sendGameResReq(context, eventName, url, errorCode, errorMsg);
    }

    /**
     * 角色登出
     *
     * @param context     上下文
     * @param accountId   账户id
     * @param characterId 角色id
     * @param serverId    服务器id
     * @param vipLevel    vip
     * @param characterLevel 等级
     */
    public static void recordRoleLogout(final Context context,
                                        final String accountId, final String characterId, final String serverId,
                                        final String vipLevel, final String characterLevel) {
        // 上报到AD平台
        uploadRoleLogout(accountId, characterId, serverId, vipLevel, characterLevel);
        // 上报到DFGA平台
        uploadRoleLogoutSdk(context, accountId, characterId, serverId, vipLevel, characterLevel);
    }

    private static void uploadRoleLogout(String accountId, String characterId, String serverId,
                                         String vipId, String characterLevel) {
        // Ad-tracker twin of uploadRoleLogoutSdk: it uses the same five keys but sends event
        // "RoleLogout" instead of "roleLogoutSDK".
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("uid", accountId);
        map.put("roleid", characterId);
        map.put("serverid", serverId);
        map.put("vip", vipId);
        map.put("level", characterLevel);
        reportAdEventDirect("RoleLogout", map);
    }

    /**
     * 升级
     *
     * @param context     上下文
     * @param accountId   账户id
     * @param characterId 角色id
     * @param serverId    服务器id
     * @param vipId       vip
     * @param characterLevel 等级
     */
    private static void recordLevelEvent(final Context context,
                                         final String accountId, final String characterId,
                                         final String serverId, final String vipId,
                                         final String characterLevel,
                                         final String levelName) {
        // The event name is "Level" followed by the padded levelName, while the level key keeps
        // the raw characterLevel. For example, level "7" is sent as event "Level07" with level
        // "7".
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", accountId);
        params.put("roleid", characterId);
        params.put("serverid", serverId);
        params.put("vip", vipId);
        params.put("level", characterLevel);
        String eventName = "Level";
        eventName += levelName;
        dfgaUploadEventForGame(context, eventName, params);
    }

    /**
     * 角色升级
     *
     * @param context        上下文
     * @param accountId      账户id
     * @param characterId    角色id
     * @param serverId       服务器id
     * @param vipId          vip
     * @param characterLevel 等级
     */
    public static void recordRoleLevel(final Context context,
                                       final String accountId,
                                       final String characterId,
                                       final String serverId,
                                       final String vipId, final String characterLevel) {
        // levelName pads a single character to two: "7" becomes "07", "15" and "120" stay as they
        // are, and null or empty becomes "00". Only the event name uses this padded form.
        String levelName;
        if (!TextUtils.isEmpty(characterLevel)) {
            if (characterLevel.length() < 2) {
                levelName = "0" + characterLevel;
            } else {
                levelName = characterLevel;
            }
        } else {
            levelName = "00";
        }
        // 上报到AD平台
        uploadLevelEvent(accountId, characterId, serverId, vipId, characterLevel, levelName);
        // Both sinks get the same event name, the ad tracker first and then DFGA.
        recordLevelEvent(context, accountId, characterId, serverId, vipId, characterLevel, levelName);
    }

    private static void uploadLevelEvent(String accountId, String characterId, String serverId,
                                         String vipId, String characterLevel, String levelName) {
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("uid", accountId);
        map.put("roleid", characterId);
        map.put("serverid", serverId);
        map.put("vip", vipId);
        map.put("level", characterLevel);
        String eventName = "Level";
        eventName += levelName;
        reportAdEventDirect(eventName, map);
    }

    /**
     * 选择角色
     *
     * @param context        上下文
     * @param accountId      账户id
     * @param characterId    角色id
     * @param serverId       服务器id
     * @param vipId          vip
     * @param characterLevel 等级
     * @param ip             ip/ipv6地址
     * @param port           端口号
     */
    public static void recordRoleLogin(final Context context,
                                       final String accountId, final String characterId,
                                       final String serverId, final String vipId, final String characterLevel,
                                       final String ip, final String port) {
        // 上报到AD平台
        uploadRoleLogin(accountId, characterId, serverId, vipId, characterLevel, ip, port);
        // 上报到DFGA平台
        uploadRoleLoginSdk(context, accountId, characterId, serverId, vipId,
                characterLevel, ip, port);
        // 上报连接游戏服务器成功
        final String ipPort = formatIpPort(ip, port);
        // Sent after the role-login events on every call, including when recordRoleCreate chains
        // here. Unlike recordRoleLoginError, there is no empty ip or port check, so a null ip
        // becomes the text "null" in ipPort.
        DfgaPlatform.getInstance().gameLoginCorrect(context, 3, ipPort);
    }

    private static void uploadRoleLogin(String accountId, String characterId,
                                        String serverId, String vipId, String characterLevel,
                                        String ip, String port) {
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("uid", accountId);
        map.put("roleid", characterId);
        map.put("serverid", serverId);
        map.put("vip", vipId);
        map.put("level", characterLevel);
        map.put("ip", ip);
        map.put("port", port);
        reportAdEventDirect("RoleLogin", map);
    }

    /**
     * 连接游戏服务器异常
     *
     * @param context        上下文
     * @param accountId      账户id
     * @param characterId    角色id
     * @param serverId       服务器id
     * @param vipId          vip
     * @param characterLevel 等级
     * @param ip             ip/ipv6地址
     * @param port           端口号
     * @param errorCode 错误码
     * @param errorMsg 错误提示
     */
    public static void recordRoleLoginError(final Context context,
                                            final String accountId, final String characterId,
                                            final String serverId, final String vipId, final String characterLevel,
                                            final String ip, final String port,
                                            final String errorCode, final String errorMsg) {
        // An empty ip or port stops the whole call, so neither sink and not gameLoginError is
        // reached.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            Logger.warn("---Recorder---ip or port is null/empty, not record");
            return;
        }
        // 上报到AD平台
        uploadRoleLoginError(accountId, characterId, serverId, vipId, characterLevel, ip, port);
        // 上报到DFGA
        uploadRoleLoginErrorSdk(context, accountId, characterId, serverId, vipId, characterLevel, ip, port);
        // 上报连接游戏服务器失败
        DfgaPlatform.getInstance().gameLoginError(context, 3, formatIpPort(ip, port), errorCode, errorMsg);
    }

    private static void uploadRoleLoginError(String accountId, String characterId,
                                             String serverId, String vipId, String characterLevel,
                                             String ip, String port) {
        // Ad-tracker form of the login failure; its event name "roleLoginErrorSDK" is the same one
        // the DFGA variant uses.
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("uid", accountId);
        map.put("roleid", characterId);
        map.put("serverid", serverId);
        map.put("vip", vipId);
        map.put("level", characterLevel);
        map.put("ip", ip);
        map.put("port", port);
        reportAdEventDirect("roleLoginErrorSDK", map);
    }

    /**
     * 创建角色
     * <p>
     * 同一角色(账户id, 角色id, 服务器id)只上报一次, 同时上报选择角色
     *
     * @param context        上下文
     * @param accountId      账户id
     * @param characterId    角色id
     * @param serverId       服务器id
     * @param vipId          vip
     * @param characterLevel 等级
     * @param ip             ip/ipv6地址
     * @param port           端口号
     */
    public static void recordRoleCreate(final Context context,
                                        final String accountId, final String characterId,
                                        final String serverId, final String vipId, final String characterLevel,
                                        final String ip, final String port) {
        // The check also records the role, so a second call with the same account, role and server
        // skips everything, including the chained recordRoleLogin. A role with any of the three
        // ids empty is never stored, so it reports on every call.
        if (!isRoleCreateReported(context, accountId, characterId, serverId)) {
            // 上报到AD平台
            uploadCreateRoleAd(accountId, characterId, serverId, vipId, characterLevel, ip, port);
            // 上报到DFGA平台
            uploadCreateRole(context, accountId, characterId, serverId, vipId, characterLevel, ip, port);
            // A first creation therefore also produces RoleLogin, roleLoginSDK and
            // gameLoginCorrect.
            recordRoleLogin(context, accountId, characterId, serverId, vipId, characterLevel, ip, port);
        }
    }

    private static void uploadCreateRoleAd(String accountId, String characterId,
                                           String serverId, String vipId, String characterLevel,
                                           String ip, String port) {
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("uid", accountId);
        map.put("roleid", characterId);
        map.put("serverid", serverId);
        map.put("vip", vipId);
        map.put("level", characterLevel);
        map.put("ip", ip);
        map.put("port", port);
        reportAdEventDirect("Create_role", map);
    }

    /**
     * 上报DFGA事件, 已登录时附带 uid
     *
     * @param eventName 事件名
     * @param params    事件内容参数
     */
    public static void recordDfgaEvent(final Context context, final String eventName, Map<String, String> params) {
        // When a player is logged in, uid is written into the caller's own map, or into a new one
        // if null, and overwrites any uid already there. When no player is logged in, the map
        // passes through untouched. The event then goes through reportEventIfUnfiltered rather
        // than straight to DFGA.
        if (UserSession.getInstance().getPlayerLoginResult() != null) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("uid", UserSession.getInstance().getPlayerLoginResult().getPlayerId());
        }
        reportEventIfUnfiltered(context, eventName, params);
    }

    /**
     * 上报事件至广告平台, 已登录时附带 uid
     * @param eventName 事件名
     * @param params    事件内容参数
     */
    public static void reportEvent(final String eventName, HashMap<String, Object> params) {
        // Same uid handling as recordDfgaEvent, but the map goes to the ad tracker with no
        // ConfigChecker filtering.
        if (UserSession.getInstance().getPlayerLoginResult() != null) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("uid", UserSession.getInstance().getPlayerLoginResult().getPlayerId());
        }
        reportAdEventDirect(eventName, params);
    }

    /**
     * 判断角色信息是否已经记录; 未记录且信息完整时写入记录
     *
     * @param context     上下文
     * @param accountId   账户id
     * @param characterId 角色id
     * @param serverId    服务器id
     * @return true:已记录过, false:首次记录或角色信息不全
     */
    @SuppressWarnings("unchecked")
    private static boolean isRoleCreateReported(Context context, String accountId, String characterId, String serverId) {
        // The stored set is copied so that the additions and the clear below change only the copy
        // until it is written back with setRoleCreateMsg.
        Set<String> rawSet = AppPreferences.getRoleCreateMsg(context);
        Set<String> createSet = rawSet == null ? null : new HashSet<>(rawSet);

        boolean hasCalledRoleCreate;

        // With nothing stored, a complete role is saved as the first entry, and the result is
        // false either way.
        if (createSet == null) {
            if (isRoleInfoComplete(accountId, characterId, serverId)) {
                // 没有存储 -> 创建新的, 记录
                Set<String> newSet = new HashSet<>(1);
                newSet.add(buildRoleKey(accountId, characterId, serverId));
                AppPreferences.setRoleCreateMsg(context, newSet);
            }
            hasCalledRoleCreate = false;
        } else {
            if (isRoleInfoComplete(accountId, characterId, serverId)) {
                String roleKey = buildRoleKey(accountId, characterId, serverId);
                hasCalledRoleCreate = createSet.contains(roleKey);
                // 有存储, 但是角色是首次记录 -> 添加并记录
                if (!hasCalledRoleCreate) {
                    // Size is checked before adding, so the set is emptied only once it holds 41
                    // or more keys. For example, 41 stored keys plus a new role leave a set of
                    // one, and every earlier role counts as unreported again.
                    if (createSet.size() > 40) {
                        // 记录超过40条则重置
                        createSet.clear();
                    }
                    roleKey = buildRoleKey(accountId, characterId, serverId);
                    createSet.add(roleKey); // 添加并记录
                    AppPreferences.setRoleCreateMsg(context, createSet);
                }
            } else {
                // Incomplete role info is neither looked up nor stored.
                hasCalledRoleCreate = false;
            }
        }
        Logger.debug("---Recorder---hasCalledRoleCreate : " + hasCalledRoleCreate);
        return hasCalledRoleCreate;
    }

    private static boolean isRoleInfoComplete(String accountId, String characterId, String serverId) {
        return !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(characterId) &&
                !TextUtils.isEmpty(serverId);
    }

    /**
     * Joins the three ids with commas: ids "a", "r" and "s" give "a,r,s".
     */
    private static String buildRoleKey(String accountId, String characterId, String serverId) {
        StringBuilder builder = new StringBuilder();
        builder.append(accountId);
        builder.append(",");
        builder.append(characterId);
        builder.append(",");
        builder.append(serverId);
        return builder.toString();
    }

    /**
     * A null or empty state is dropped. "begin", "error" and "success" become gameResDec names;
     * any other value is logged and uploaded under its own name. Unlike the other three senders,
     * this one has no ConfigChecker gate and no extra params, so the DFGA map holds only
     * versionCode.
     */
    private static void sendGameResDecState(Context context, String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        switch (eventName) {
            case "begin":
                eventName = "gameResDecBegin";
                break;
            case "error":
                eventName = "gameResDecError";
                break;
            case "success":
                eventName = "gameResDecSuccess";
                break;
            default:
                Logger.warn("dfgaGameResDecEvent unknown state : " + eventName);
                break;
        }
        dfgaUploadEventForGame(context, eventName, null);
    }

    /**
     * 上报获取更新信息
     *
     * @param context 上下文
     * @param eventName 事件类型(开始、成功、失败)
     * @param url     url地址
     * @param errorCode 错误码
     * @param errorMsg 错误提示
     */
    public static void recordGameUpdateAsset(final Context context, final String eventName, final String url,
                                             final String errorCode, final String errorMsg) {
        sendGameUpdateAsset(context, eventName, url, errorCode, errorMsg);
    }

    /**
     * 上报获取服务器列表
     *
     * @param context 上下文
     * @param eventName 事件类型(开始、成功、失败)
     * @param url     url地址
     * @param errorCode 错误码
     * @param errorMsg 错误提示
     */
    public static void recordGameGetServerList(final Context context, final String eventName, final String url,
                                               final String errorCode, final String errorMsg) {
        sendGameGetServerList(context, eventName, url, errorCode, errorMsg);
    }

    /**
     * 角色登出
     *
     * @param context     上下文
     * @param accountId   账户id
     * @param roleId 角色id
     * @param serverId    服务器id
     * @param vip         vip
     * @param level       等级
     */
    private static void uploadRoleLogoutSdk(final Context context,
                                            final String accountId, final String roleId, final String serverId,
                                            final String vip, final String level) {
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", accountId);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        params.put("vip", vip);
        params.put("level", level);
        dfgaUploadEventForGame(context, "roleLogoutSDK", params);
    }

    /**
     * 选择角色
     *
     * @param context        上下文
     * @param accountId      账户id
     * @param roleId    角色id
     * @param serverId       服务器id
     * @param vip            vip
     * @param level 等级
     * @param ip             ip/ipv6地址
     * @param port           端口号
     */
    public static void uploadRoleLoginSdk(final Context context,
                                          final String accountId, final String roleId, final String serverId,
                                          final String vip, final String level, final String ip, final String port) {
        Map<String, String> params = new HashMap<>(8);
        params.put("uid", accountId);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        params.put("vip", vip);
        params.put("level", level);
        params.put("ip", ip);
        params.put("port", port);
        dfgaUploadEventForGame(context, "roleLoginSDK", params);
    }

    /**
     * 创建角色
     *
     * @param context        上下文
     * @param accountId      账户id
     * @param roleId    角色id
     * @param serverId       服务器id
     * @param vip            vip
     * @param level 等级
     * @param ip             ip/ipv6地址
     * @param port           端口号
     */
    private static void uploadCreateRole(final Context context,
                                         final String accountId, final String roleId,
                                         final String serverId, final String vip, final String level, final String ip,
                                         final String port) {
        Map<String, String> params = new HashMap<>(8);
        params.put("uid", accountId);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        params.put("vip", vip);
        params.put("level", level);
        params.put("ip", ip);
        params.put("port", port);
        dfgaUploadEventForGame(context, "Create_role", params);
    }

    /**
     * 连接游戏服务器异常
     *
     * @param context        上下文
     * @param accountId      账户id
     * @param roleId    角色id
     * @param serverId       服务器id
     * @param vip            vip
     * @param level 等级
     * @param ip             ip/ipv6地址
     * @param port           端口号
     */
    private static void uploadRoleLoginErrorSdk(final Context context,
                                                final String accountId, final String roleId, final String serverId,
                                                final String vip, final String level, final String ip, final String port) {
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", accountId);
        params.put("roleid", roleId);
        params.put("serverid", serverId);
        params.put("vip", vip);
        params.put("level", level);
        params.put("ip", ip);
        params.put("port", port);
        dfgaUploadEventForGame(context, "roleLoginErrorSDK", params);
    }

    private static void sendGameResReq(final Context context, String eventName, final String url,
                                       final String errorCode, final String errorMsg) {
        // The state maps to a gameResReq name. An unknown state is logged and continues under its
        // own name, so checkEventUrl sees the raw value.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        switch (eventName) {
            case "begin":
                eventName = "gameResReqBegin";
                break;
            case "error":
                eventName = "gameResReqError";
                break;
            case "success":
                eventName = "gameResReqSuccess";
                break;
            default:
                Logger.warn("tortatixGameResReqEvent unknown state : " + eventName);
                break;
        }

        // A false result drops the event entirely, including the gameUpdateError call below.
        if (!ConfigChecker.checkEventUrl(context, eventName, url)) return;

        if ("gameResReqError".equals(eventName)) {
            // An error state also reports gameUpdateError on task 3, with a null url passed as an
            // empty string; the generic event follows in every case.
            DfgaPlatform.getInstance().gameUpdateError(context, 3, nullToEmpty(url), errorCode, errorMsg);
        }

        // url, errorCode and errorMsg are stored even when null, since HashMap allows null values;
        // versionCode is added later in dfgaUploadEventForGame.
        Map<String, String> params = new HashMap<>(4);
        params.put("url", url);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        dfgaUploadEventForGame(context, eventName, params);
    }

    /**
     * Same flow as sendGameResReq, with gameUpdateAsset names and checkUpdateAssetEventUrl as the
     * gate; its error state also goes to gameUpdateError.
     */
    private static void sendGameUpdateAsset(final Context context, String eventName, final String url,
                                            final String errorCode, final String errorMsg) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        switch (eventName) {
            case "begin":
                eventName = "gameUpdateAssetBegin";
                break;
            case "error":
                eventName = "gameUpdateAssetError";
                break;
            case "success":
                eventName = "gameUpdateAssetSuccess";
                break;
            default:
                Logger.warn("dfgaGameUpdateAssetEvent unknown state : " + eventName);
                break;
        }

        if (!ConfigChecker.checkUpdateAssetEventUrl(context, eventName, url)) return;

        if ("gameUpdateAssetError".equals(eventName)) {
            DfgaPlatform.getInstance().gameUpdateError(context, 3, nullToEmpty(url), errorCode, errorMsg);
        }

        Map<String, String> params = new HashMap<>(4);
        params.put("url", url);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        dfgaUploadEventForGame(context, eventName, params);
    }

    /**
     * Same flow again, with gameGetServerList names and checkServerListEventUrl; its error also
     * reports through gameUpdateError.
     */
    private static void sendGameGetServerList(final Context context, String eventName, final String url,
                                              final String errorCode, final String errorMsg) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        switch (eventName) {
            case "begin":
                eventName = "gameGetServerListBegin";
                break;
            case "error":
                eventName = "gameGetServerListError";
                break;
            case "success":
                eventName = "gameGetServerListSuccess";
                break;
            default:
                Logger.warn("dfgaGameGetServerListEvent unknown state : " + eventName);
                break;
        }

        if (!ConfigChecker.checkServerListEventUrl(context, eventName, url)) return;

        if ("gameGetServerListError".equals(eventName)) {
            DfgaPlatform.getInstance().gameUpdateError(context, 3, nullToEmpty(url), errorCode, errorMsg);
        }

        Map<String, String> params = new HashMap<>(4);
        params.put("url", url);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        dfgaUploadEventForGame(context, eventName, params);
    }

    /**
     * Every DFGA event in this class ends here. versionCode is put into the map received, which
     * changes the caller's map and replaces any versionCode already in it, and the upload always
     * uses task id 3.
     */
    private static void dfgaUploadEventForGame(final Context context, final String eventName, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>(1);
        }
        params.put("versionCode", getVersionCodeText(context));
        Logger.debug("---Recorder---dfgaUPloadEventForGame   eventKey : " + eventName + " params : " + params);
        DfgaPlatform.getInstance().uploadEvent(context, 3, eventName, params);
    }

    /**
     * 上报事件数据至广告平台
     *
     * @param eventName 事件名
     * @param params    参数
     */
    public static void reportAdEvent(final String eventName, HashMap<String, Object> params) {
        // While the ad tracker is unavailable, nothing is sent and params is left unchanged.
        // reportAdEventDirect, by contrast, adds versionCode before making that check.
        if (AdStatisticsManager.getInstance().getEventTracker() != null) {
            if (params == null) {
                params = new HashMap<>(1);
            }
            params.put("versionCode", getVersionCodeText(AppContext.getContext()));
            AdStatisticsManager.getInstance().getEventTracker().trackAppsFlyerEvent(eventName, params);
        }
    }

    /**
     * 上报事件数据至广告平台
     *
     * @param eventName 事件名
     * @param params    参数
     */
    public static void reportFacebookEvent(String eventName, HashMap<String, Object> params) {
        // Same as reportAdEvent, but sent to Facebook only.
        if (AdStatisticsManager.getInstance().getEventTracker() != null) {
            if (params == null) {
                params = new HashMap<>(1);
            }
            params.put("versionCode", getVersionCodeText(AppContext.getContext()));
            AdStatisticsManager.getInstance().getEventTracker().trackFacebookEvent(eventName, params);
        }
    }

    /**
     * 上报事件数据至广告平台
     *
     * @param eventName 事件名
     * @param params    参数
     */
    public static void reportFirebaseEvent(String eventName, HashMap<String, Object> params) {
        // Same as reportAdEvent, but sent to Firebase only.
        if (AdStatisticsManager.getInstance().getEventTracker() != null) {
            if (params == null) {
                params = new HashMap<>(1);
            }
            params.put("versionCode", getVersionCodeText(AppContext.getContext()));
            AdStatisticsManager.getInstance().getEventTracker().trackFirebaseEvent(eventName, params);
        }
    }

    /**
     * If any one of the four ConfigChecker checks returns true for the name, the event is dropped;
     * only when all four return false does it reach DFGA.
     */
    private static void reportEventIfUnfiltered(Context context, String eventName, Map<String, String> params) {
        if (ConfigChecker.checkGameResDecEvent(context, eventName))
            return;
        if (ConfigChecker.checkGameResReqEvent(context, eventName))
            return;
        if (ConfigChecker.checkGameServerListEvent(context, eventName))
            return;
        if (ConfigChecker.checkGameUpdateAssetEvent(context, eventName))
            return;
        dfgaUploadEventForGame(context, eventName, params);
    }

    /**
     * Shared ad-tracker path for the role, level and reportEvent methods. It calls the tracker's
     * generic trackEvent, while reportAdEvent, reportFacebookEvent and reportFirebaseEvent call
     * platform-specific methods.
     */
    private static void reportAdEventDirect(final String eventName, HashMap<String, Object> params) {
        if (params == null) {
            params = new HashMap<>(1);
        }
        params.put("versionCode", getVersionCodeText(AppContext.getContext()));
        if (AdStatisticsManager.getInstance().getEventTracker() != null) {
            AdStatisticsManager.getInstance().getEventTracker().trackEvent(eventName, params);
        }
    }
}
