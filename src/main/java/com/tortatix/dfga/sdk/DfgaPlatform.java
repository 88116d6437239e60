package com.tortatix.dfga.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pwrd.framework.base.device.MiitSDKListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据分析平台: 按任务 id 保存 app 信息, 事件经 HTTP POST (JSON) 发往配置的地址.
 * 普通事件发往 logx 地址 (依次尝试, 第一个成功即止), 客户端错误与连接日志发往 client-log 地址.
 */
public final class DfgaPlatform {
    private static final String TAG = "DFGA";
    /** Path of the event collector on each logx domain. */
    public static final String EVENT_PATH = "/dfga/event";
    /** Path of the client log collector on the client-log domain. */
    public static final String CLIENT_LOG_PATH = "/dfga/clientlog";
    /** A restart after this much idle time starts a new session. */
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;
    private static final int TIMEOUT_MS = 10000;

    private static final DfgaPlatform instance = new DfgaPlatform();

    private final Map<Integer, DfgaConfig> configs = new ConcurrentHashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile String sessionId;
    private volatile long lastActive;

    private DfgaPlatform() {
    }

    public static DfgaPlatform getInstance() {
        return instance;
    }

    /**
     * Keeps the config under its task id, then reports the device validation through the config's
     * listener, on the calling thread. Abroad (AccessType.OVERSEA) there is no MIIT device-id
     * check, so the result is the device id the events carry.
     */
    public void initAppInfo(Context context, DfgaConfig config) {
        configs.put(config.getTaskId(), config);
        touchSession();
        MiitSDKListener listener = config.getMiitSDKListener();
        if (listener != null) {
            listener.onMiitSDKFinishValidation(deviceId(context, config));
        }
    }

    public void uploadEvent(Context context, int taskId, String eventKey, Map<String, String> params) {
        Map<String, Object> body = appInfo(context, taskId);
        if (body == null) {
            return;
        }
        body.put("event_key", eventKey);
        body.put("params", params);
        send(taskId, false, body);
    }

    public void uploadNetError(Context context, int taskId, String errorCode, String errorType, String api,
                               String httpLib, String httpLibVersion, Map<String, String> params) {
        Map<String, Object> body = appInfo(context, taskId);
        if (body == null) {
            return;
        }
        body.put("log_type", "netError");
        body.put("error_code", errorCode);
        body.put("error_type", errorType);
        body.put("api", api);
        body.put("http_lib", httpLib);
        body.put("http_lib_version", httpLibVersion);
        body.put("params", params);
        send(taskId, true, body);
    }

    /** 连接游戏服务器成功 */
    public void gameLoginCorrect(Context context, int taskId, String ipPort) {
        Map<String, Object> body = appInfo(context, taskId);
        if (body == null) {
            return;
        }
        body.put("log_type", "gameLoginCorrect");
        body.put("ip_port", ipPort);
        send(taskId, true, body);
    }

    /** 连接游戏服务器失败 */
    public void gameLoginError(Context context, int taskId, String ipPort, String errorCode, String errorMsg) {
        Map<String, Object> body = appInfo(context, taskId);
        if (body == null) {
            return;
        }
        body.put("log_type", "gameLoginError");
        body.put("ip_port", ipPort);
        body.put("error_code", errorCode);
        body.put("error_msg", errorMsg);
        send(taskId, true, body);
    }

    /** 游戏资源/更新请求失败 */
    public void gameUpdateError(Context context, int taskId, String url, String errorCode, String errorMsg) {
        Map<String, Object> body = appInfo(context, taskId);
        if (body == null) {
            return;
        }
        body.put("log_type", "gameUpdateError");
        body.put("url", url);
        body.put("error_code", errorCode);
        body.put("error_msg", errorMsg);
        send(taskId, true, body);
    }

    /**
     * The session resumes after a restart, or a new one starts if the app was idle longer than the
     * session timeout.
     */
    public void onRestart(Context context) {
        touchSession();
    }

    private synchronized void touchSession() {
        long now = System.currentTimeMillis();
        if (sessionId == null || now - lastActive > SESSION_TIMEOUT_MS) {
            sessionId = UUID.randomUUID().toString();
        }
        lastActive = now;
    }

    private String deviceId(Context context, DfgaConfig config) {
        if (!TextUtils.isEmpty(config.getAdId())) {
            return config.getAdId();
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The app info of a task, or null (the event is dropped) before initAppInfo ran for it.
     */
    private Map<String, Object> appInfo(Context context, int taskId) {
        DfgaConfig config = configs.get(taskId);
        if (config == null) {
            Log.w(TAG, "task " + taskId + " not initialised, event dropped");
            return null;
        }
        touchSession();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("task_id", taskId);
        body.put("app_id", config.getAppId());
        body.put("one_app_id", config.getOneAppId());
        body.put("channel_id", config.getChannelId());
        body.put("media_id", config.getMediaId());
        body.put("platform", config.getPlatform());
        body.put("task_version", config.getTaskVersion());
        body.put("access_type", String.valueOf(config.getAccessType()));
        body.put("ad_id", config.getAdId());
        body.put("af_id", config.getAfId());
        body.put("device_id", deviceId(context, config));
        body.put("session_id", sessionId);
        body.put("os", "android");
        body.put("os_version", Build.VERSION.RELEASE);
        body.put("model", Build.MODEL);
        body.put("package", context.getPackageName());
        body.put("time", System.currentTimeMillis());
        return body;
    }

    /**
     * Posts in the background: events to each logx domain in turn until one accepts, client logs to
     * the client-log domain. A debug config logs the body.
     */
    private void send(int taskId, boolean clientLog, Map<String, Object> body) {
        DfgaConfig config = configs.get(taskId);
        final String[] domains = clientLog ? new String[]{config.getClientLogDomain()} : config.getLogxDomain();
        final String path = clientLog ? CLIENT_LOG_PATH : EVENT_PATH;
        final String json = new Gson().toJson(body);
        if (config.isDebugMode()) {
            Log.d(TAG, path + " " + json);
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (domains != null) {
                    for (String domain : domains) {
                        if (!TextUtils.isEmpty(domain) && post(domain + path, json)) {
                            return;
                        }
                    }
                }
                Log.w(TAG, "upload failed " + path);
            }
        });
    }

    private boolean post(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(Charset.forName("UTF-8")));
            out.close();
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Log.w(TAG, "post " + url + " : " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
