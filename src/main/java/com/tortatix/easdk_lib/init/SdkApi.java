/*
 * Declares the SDK's public entry points as one interface, extending the archive, game, service
 * and push delegates so a single implementing object also exposes their operations alongside init,
 * login, payment, account, push, web page and display settings. Most operations report their
 * outcome through IEASdkAPICallback listener types rather than return values; only a few getters
 * return directly.
 */
package com.tortatix.easdk_lib.init;

import android.app.Activity;
import android.content.Context;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.UserInfoBean;
import com.tortatix.easdk_lib.ea.delegate.ArchiveDelegate;
import com.tortatix.easdk_lib.ea.delegate.GameDelegate;
import com.tortatix.easdk_lib.ea.delegate.PushDelegate;
import com.tortatix.easdk_lib.ea.delegate.ServiceDelegate;

import java.util.ArrayList;

/**
 * sdk对外api。
 */
public interface SdkApi extends ArchiveDelegate, GameDelegate, ServiceDelegate, PushDelegate {
    String getSdkVersion();

    /**
     * Initialization finishes asynchronously; the outcome arrives through callback, not as a
     * return value.
     */
    void initEASdk(Context context, int gameId, String gameCode, IEASdkAPICallback.ISdkInitCallback callback);


    void startCustomService(Context context);

    void startBindAccount(Context c, IEASdkAPICallback.ISdkBindCallback callback);


    String getNDID(Context context);
    int getMediaId(Context context);

    /**
     * Answers through a Boolean ValueCallback rather than returning, like the other purchase
     * queries.
     */
    void getPurchaseInfo(Context context, IEASdkAPICallback.ValueCallback<Boolean> callback);
    void getPurchaseProducts(Context context, String productCodes, IEASdkAPICallback.ISdkGetPurchaseProductCallback callback);
    /**
     * Takes the product codes as a list; the overload above takes them as one string.
     */
    void getPurchaseProducts(Context context, ArrayList<String> productCodeList, IEASdkAPICallback.ISdkGetPurchaseProductCallback callback);

    void setNavigationBarVisibility(boolean show);

    void switchAccount(Context context);

    boolean getLoginStatus();

    UserInfoBean getUserInfo();

    void submitGameInfo(Context c, String serverId, String serverName, String roleId,
                        String roleName, String roleLevel, String roleVipLevel);

    /**
     * Both listeners are supplied together at login, so the logout listener must exist before
     * login starts.
     */
    void sdkLogin(Context context, IEASdkAPICallback.ISdkLoginCallback iSdkLoginCallback, IEASdkAPICallback.ISdkLogoutCallback iSdkLogoutCallback);

    void sdkLogout(Context context);

    /**
     * The amount is passed as a String, and the result is reported through iSdkPayCallback.
     */
    void sdkPay(Activity activity, String productId, String orderId, String serverId, String roleId, String productName, String amount, String extraInfo, IEASdkAPICallback.ISdkPayCallback iSdkPayCallback);

    /**
     * 注册push token
     */
    void registerPush(final Context c, String roleId, String serverId, IEASdkAPICallback.ValueCallback<Boolean> callback);

    /**
     *
     * @param c this method must be called with activity context
     */
    void openUrlByGame(final Activity c, String url, boolean needActionBar);
    /**
     * Same as the three-argument form plus an ActivityConfig; the Activity requirement noted above
     * applies to every overload.
     */
    void openUrlByGame(final Activity c, String url, boolean needActionBar, ActivityConfig config);
    /**
     * Variant that reports back through an IActivityCallback instead of taking a config.
     */
    void openUrlByGame(final Activity c, String url, boolean needActionBar, IEASdkAPICallback.IActivityCallback callback);

    String getUDID(Context context);

    void showLogEnable();


    void setCheckTheme(boolean checkTheme);
    void startPersonHome(Context context, boolean enabled);

    void getExternalFilesStatus(Activity activity, String fileName, IEASdkAPICallback.ISdkGetExternalFilesCallback callback);

    void setFullScreenMode(boolean fullScreenMode);
}
