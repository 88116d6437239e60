package com.tortatix.easdk_lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.deeplink.DeepLinks;

/**
 * Checks of the game's setup and of API calls. A failed check logs why and returns false (the
 * game event filters return true for an event they take out of the generic upload).
 */
public final class ConfigChecker {
    private static final String TAG = "-ConfigChecker- ";

    /** Whether checkTheme runs; the game turns it off with setCheckTheme(false). */
    public static boolean checkEnabled = true;

    private ConfigChecker() {
    }

    /**
     * With a Facebook app id set, the Facebook content provider of that id must be declared in the
     * manifest (Facebook sharing needs it). No id, no Facebook, nothing to check.
     */
    public static boolean checkFbProvider(Context context) {
        String fbAppId;
        try {
            // A missing facebook_app_id resource fails the check. An empty one passes below, since
            // it means no Facebook.
            fbAppId = XmlConfig.getFacebookAppId(context);
        } catch (Resources.NotFoundException e) {
            Logger.error(TAG + "missing xml key: " + XmlConfig.FACEBOOK_APP_ID);
            return false;
        }
        if (TextUtils.isEmpty(fbAppId)) {
            return true;
        }
        // The authority is the fixed prefix plus the id. For example, id 123 gives
        // com.facebook.app.FacebookContentProvider123.
        String authority = "com.facebook.app.FacebookContentProvider" + fbAppId;
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            Logger.error(TAG + "declare the provider com.facebook.FacebookContentProvider with authority "
                    + authority + " in AndroidManifest.xml");
            return false;
        }
        return true;
    }

    /**
     * The SDK builds AppCompat dialogs on the game's activity, so it needs a Theme.AppCompat theme.
     */
    public static boolean checkTheme(Activity activity) {
        if (!checkEnabled) {
            return true;
        }
        // windowActionBar has a value only when the activity's theme derives from Theme.AppCompat.
        TypedArray a = activity.obtainStyledAttributes(androidx.appcompat.R.styleable.AppCompatTheme);
        boolean appCompat = a.hasValue(androidx.appcompat.R.styleable.AppCompatTheme_windowActionBar);
        // The TypedArray is recycled here and must not be read after this line.
        a.recycle();
        if (!appCompat) {
            Logger.error(TAG + activity.getClass().getName() + " must use a Theme.AppCompat theme");
        }
        return appCompat;
    }

    /** Every required setting of XmlConfig must be in the game's resources. */
    public static boolean checkXmlKeys(Context context) {
        for (String[] key : XmlConfig.REQUIRED) {
            // getIdentifier returns 0 when the game's package has no resource with that name and
            // type. The first miss ends the loop, so one run logs one name.
            if (context.getResources().getIdentifier(key[0], key[1], context.getPackageName()) == 0) {
                Logger.error(TAG + "missing xml key: <" + key[1] + " name=\"" + key[0] + "\">");
                return false;
            }
        }
        return true;
    }

    /** Only warns: deep links work only if the game's activity handles the event scheme. */
    public static boolean checkDeepLink(Activity activity) {
        boolean supported = DeepLinks.isDeepLinkSupported(activity);
        // A missing handler is only logged as a warning, yet the result is still returned to the
        // caller.
        if (!supported) {
            Logger.warn(TAG + "no activity handles the deep link scheme examplegame"
                    + XmlConfig.getFacebookAppId(activity) + "://event");
        }
        return supported;
    }

    public static boolean checkInitialized(Context context, String apiName) {
        if (!UserSession.getInstance().isInited()) {
            Logger.error(TAG + apiName + " called before initEASdk has finished");
            return false;
        }
        return true;
    }

    public static boolean checkProductId(Context context, String productId) {
        // A product id made only of spaces, such as "  ", counts as empty.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productId.trim())) {
            Logger.error(TAG + "sdkPay: empty product id");
            return false;
        }
        return true;
    }

    /** The state must map to a gameResReq event and the event needs its URL. */
    public static boolean checkEventUrl(Context context, String eventName, String url) {
        // The event name must be gameResReqBegin, gameResReqError or gameResReqSuccess in any
        // letter case, and the url must be non-empty.
        return checkStateEvent("gameResReq", eventName, url);
    }

    public static boolean checkUpdateAssetEventUrl(Context context, String eventName, String url) {
        return checkStateEvent("gameUpdateAsset", eventName, url);
    }

    public static boolean checkServerListEventUrl(Context context, String eventName, String url) {
        return checkStateEvent("gameGetServerList", eventName, url);
    }

    // The reserved game events have their own API; the generic tortatixTrackEvent drops them.

    public static boolean checkGameResDecEvent(Context context, String eventName) {
        // True means the event is reserved and the caller takes it out of the generic upload.
        return isReserved("gameResDec", eventName);
    }

    public static boolean checkGameResReqEvent(Context context, String eventName) {
        return isReserved("gameResReq", eventName);
    }

    public static boolean checkGameServerListEvent(Context context, String eventName) {
        return isReserved("gameGetServerList", eventName);
    }

    public static boolean checkGameUpdateAssetEvent(Context context, String eventName) {
        return isReserved("gameUpdateAsset", eventName);
    }

    private static boolean checkStateEvent(String family, String eventName, String url) {
        // The name is checked before the URL, and only the first failure is logged.
        if (!isFamily(family, eventName)) {
            Logger.error(TAG + eventName + ": state must be begin, error or success");
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            Logger.error(TAG + eventName + ": url is empty");
            return false;
        }
        return true;
    }

    private static boolean isReserved(String family, String eventName) {
        if (isFamily(family, eventName)) {
            Logger.warn(TAG + eventName + " is reserved, report it through its own method");
            return true;
        }
        return false;
    }

    private static boolean isFamily(String family, String eventName) {
        // This matches family plus Begin, Error or Success, ignoring case. For example,
        // "GAMEUPDATEASSETSUCCESS" is in the gameUpdateAsset family, and a null name matches
        // nothing.
        return (family + "Begin").equalsIgnoreCase(eventName)
                || (family + "Error").equalsIgnoreCase(eventName)
                || (family + "Success").equalsIgnoreCase(eventName);
    }
}
