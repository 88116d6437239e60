// Stand-in for the payment gateway SDK (billing; no registry here serves it). It answers unpaid:
// doSdkPay ends in cancel, or in failure for a product nobody registered, unless a test's or the
// run's own call set a purchase (setNextPurchase). Products are only those registered
// (registerProduct); nothing is asked of a real store or gateway.
package com.wellevia.gateway.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.wellevia.gateway.core.bean.GWAndroidDeviceInfo;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.gateway.core.bean.param.InitParam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GWSdkPlatform {
    private static final String TAG = "GWSdkStandIn";
    /** Billing response code for a product the store does not list. */
    public static final int ITEM_UNAVAILABLE = 4;
    private static GWSdkPlatform instance;

    private final Map<String, Product> products = new LinkedHashMap<>();
    private PurchaseInfo nextPurchase;
    private InitParam initParam;

    private GWSdkPlatform() {
    }

    public static synchronized GWSdkPlatform getInstance() {
        if (instance == null) {
            instance = new GWSdkPlatform();
        }
        return instance;
    }

    /** Lists a product in the stand-in store. */
    public synchronized void registerProduct(Product product) {
        products.put(product.getProductId(), product);
    }

    /** The next doSdkPay is paid with this purchase; null goes back to unpaid. */
    public synchronized void setNextPurchase(PurchaseInfo purchase) {
        nextPurchase = purchase;
    }

    public synchronized void clear() {
        products.clear();
        nextPurchase = null;
    }

    public void init(Activity activity, InitParam param) {
        initParam = param;
        Log.i(TAG, "init appId=" + param.getAppId() + " domain=" + param.getDomain());
    }

    public void onDestroy(Context context) {
        Log.i(TAG, "onDestroy");
    }

    public void loginSuccessConsume(Context context, String playerId) {
        // Nothing is pending in the stand-in store, so there is nothing to consume.
        Log.i(TAG, "loginSuccessConsume " + playerId);
    }

    public void consumeBeforePay(Activity activity, String productId, String playerId,
                                 IGWSdkAPICallback.ISdkConsumeCallback callback) {
        callback.onConsumeFinish(0);
    }

    public void getPurchaseProducts(Context context, ArrayList<String> productIds, boolean inApp,
                                    IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        List<Product> found = new ArrayList<>();
        synchronized (this) {
            for (String id : productIds) {
                Product p = products.get(id);
                if (p != null) {
                    found.add(p);
                }
            }
        }
        callback.onQuerySuccess(found);
    }

    public void doSdkPay(Activity activity, String productId, String playerId, String orderResultStr,
                         IGWSdkAPICallback.ISdkPayCallback callback) {
        PurchaseInfo purchase;
        boolean listed;
        synchronized (this) {
            listed = products.containsKey(productId);
            purchase = nextPurchase;
            nextPurchase = null;
        }
        if (!listed) {
            callback.onPayFailure(ITEM_UNAVAILABLE);
        } else if (purchase == null) {
            callback.onPayCancel();
        } else {
            callback.onPaySuccess("GW" + UUID.randomUUID().toString().replace("-", ""), purchase);
        }
    }

    public GWAndroidDeviceInfo getGWAndroidDeviceInfo(Context context) {
        return new GWAndroidDeviceInfo(context);
    }
}
