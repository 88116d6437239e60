/*
 * Runs an in-app purchase as a chain of asynchronous steps: consume an earlier purchase of the
 * product, query the product through the gateway, create an order on the game server, open the
 * store payment sheet, then confirm the receipt with the server. Each step starts the next only
 * from its own success callback, so the callbacks fix the order. The caller's pay callback sits in
 * a static field that every step and the singleton share. A second pay call therefore replaces the
 * callback that an earlier flow will report to, and clearPayCallback silences any result still in
 * flight. A separate query path converts gateway products into SkuDetailsBean lists.
 */
package com.tortatix.easdk_lib.pay.google;

import android.app.Activity;
import android.content.Context;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer.GooglePurchaseObserver;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.CreateOrderBean;
import com.tortatix.easdk_lib.bean.SkuDetailsBean;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {

    private static GooglePayManager             instance;
    /**
     * Set by each pay call and read by every later step's callbacks; while null, results are
     * dropped without notice.
     */
    private static IEASdkAPICallback.ISdkPayCallback payCallback;

    private GooglePayManager() {
    }

    /**
     * Maps a gateway Product onto the bean shape callers expect, with type always "inapp". A null
     * item yields a bean with every field unset. getPrice is parsed as a whole number into
     * priceAmountMicros. A non-numeric value such as "1.99" throws, the exception is swallowed,
     * and that one field keeps its default while the others are still filled.
     */
    private SkuDetailsBean toSkuDetails(Product wpItem) {
        SkuDetailsBean detailsBean = new SkuDetailsBean();
        if (wpItem != null) {
            detailsBean.setSku(wpItem.getProductId());
            detailsBean.setType("inapp");
            detailsBean.setTitle(wpItem.getTitle());
            detailsBean.setPrice(wpItem.getSymbolPrice());
            detailsBean.setDescription(wpItem.getDesc());
            try {
                detailsBean.setPriceAmountMicros(Long.parseLong(wpItem.getPrice()));
            } catch (Exception ignore) {

            }
            detailsBean.setPriceCurrencyCode(wpItem.getCurrency());
        }
        return detailsBean;
    }

    /**
     * Lazily created singleton; synchronized so that concurrent first calls cannot build two
     * instances.
     */
    public static synchronized GooglePayManager getInstance() {
        if (null == instance) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    public void pay(final Activity activity, final String playerId, final String token, final String productId, final String orderNumber, final String serverId, final String roleId, final String amount, final String extraInfo, IEASdkAPICallback.ISdkPayCallback callback) {
        // Stored before any async work so that every step below reports to this caller.
        payCallback = callback;
        final ArrayList<String> productIds = new ArrayList<>();
        productIds.add(productId);
        // Step one: the gateway is asked to consume an earlier purchase of this product for this
        // player, and only result code 0 continues the flow.
        GWSdkPlatform.getInstance().consumeBeforePay(activity, productId, playerId, new IGWSdkAPICallback.ISdkConsumeCallback() {
            @Override
            public void onConsumeFinish(int resultCode) {
                switch (resultCode) {
                    // Codes -1 and 1 show a retry toast and fail the payment; any other code
                    // matches no case, so no callback is called.
                    case -1:
                    case 1:
                        ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, "ea_lib_bug_again"));
                        if (payCallback != null) {
                            payCallback.onPayFail();
                        }
                        break;
                    case 0:
                        queryProductsAndPay(activity, productIds, playerId, token, serverId, roleId, orderNumber, amount, extraInfo);
                        break;
                }
            }
        });
    }

    /**
     * 第二步，从谷歌后台查询并购买此商品
     */
    private void queryProductsAndPay(final Activity activity, ArrayList<String> productIds, final String playerId, final String token, final String serverId, final String roleId, final String orderNumber, final String amount, final String extraInfo) {
        // Queries the one-element list built in pay. Only the first returned Product is used, and
        // a null or empty result counts as failure.
        GWSdkPlatform.getInstance().getPurchaseProducts(activity, productIds, true, new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQueryFailure(int code) {
                if (payCallback != null) {
                    payCallback.onPayFail();
                }
                Logger.error("---GooglePayManager---pay :onQueryFailure");
            }

            @Override
            public void onQuerySuccess(List<Product> skuDetails) {
                if (skuDetails != null && !skuDetails.isEmpty()) {
                    Product sku = skuDetails.get(0);
                    createOrderAndPay(sku, activity, playerId, token, serverId, roleId, orderNumber, amount, extraInfo);
                } else {
                    if (payCallback != null) {
                        payCallback.onPayFail();
                    }
                    Logger.error("---GooglePayManager---pay :QueryProducts is null or empty");
                }
            }
        });
    }

    /**
     * 第三步，在我方服务器创建订单，并且拿到订单号进行购买
     */
    private void createOrderAndPay(final Product sku, final Activity activity, final String playerId, final String token, final String serverId, final String roleId, final String orderNumber, final String amount, final String extraInfo) {
        // orderNumber and amount come from the caller. The server's CreateOrderBean supplies the
        // string passed to the payment sheet and the order id reported on success.
        ApiRequests.createOrder(activity, playerId, token, serverId, roleId, orderNumber, sku, amount, extraInfo, new UiObserver(activity) {
            @Override
            protected String setTag() {
                return activity.toString();
            }

            protected void handleResult(CreateOrderBean createOrderResult) {
                launchPurchase(activity, playerId, token, roleId, serverId, sku, createOrderResult);
            }

            @Override
            protected void onSuccess(Object result) {
                // The cast expects the request to deliver a CreateOrderBean; any other type throws
                // ClassCastException here.
                handleResult((CreateOrderBean) result);
            }

            @Override
            protected void onError(int errorCode, String message) {
                if (payCallback != null) {
                    payCallback.onPayFail();
                }
            }
        });
    }

    /**
     * 第四步：通知google弹出支付界面
     */
    private static void launchPurchase(final Activity activity, final String playerId, final String token, final String roleId, final String serverId, Product sku, final CreateOrderBean createOrderResult) {
        // Static, so it can reach only the static payCallback and no instance state. The created
        // order's result string is handed to the gateway along with the product id.
        GWSdkPlatform.getInstance().doSdkPay(activity, sku.getProductId(), playerId, createOrderResult.getResultStr(), new IGWSdkAPICallback.ISdkPayCallback() {
            @Override
            public void onPayCancel() {
                if (payCallback != null) {
                    payCallback.onPayCancel();
                }
                Logger.error("支付取消");
            }

            @Override
            public void onPayFailure(int code) {
                if (payCallback != null) {
                    payCallback.onPayFail();
                }
                Logger.error("支付失败");
            }

            @Override
            public void onPaySuccess(String gw_orderId, PurchaseInfo purchaseInfo) {
                if (payCallback != null) {
                    // Success is reported before the server confirmation below is sent, and it
                    // carries the created order's id rather than the gateway's gw_orderId.
                    payCallback.onPaySuccess(createOrderResult.getOrderId());
                }
                Logger.debug("支付成功: GW_OrderId= " + gw_orderId);
                // The currency sent for confirmation is the fixed "TWD" unless the session reports
                // its dialog as shown; in that case the product's own currency is sent.
                String currency = "TWD";
                if (UserSession.getInstance().isDialogShown()) {
                    currency = sku.getCurrency();
                }
                // The confirmation result goes to a GooglePurchaseObserver rather than to
                // payCallback, which is private to this class, so its outcome never reaches the
                // pay callback.
                ApiRequests.confirmGoogleOrder(activity, playerId, token, createOrderResult.getOrderId(), roleId, serverId,
                        purchaseInfo.getReceiptSignature(), currency, new GooglePurchaseObserver(activity));
            }
        });
    }


    /**
     * 查询产品
     */
    public void queryPurchaseProducts(Context context, ArrayList<String> cosIds, final IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        // callback is called without a null check, so it must not be null. A null or empty list is
        // reported as failure; otherwise each Product is converted in list order.
        GWSdkPlatform.getInstance().getPurchaseProducts(context, cosIds, true, new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQueryFailure(int code) {
                callback.onGetFailed();
            }

            @Override
            public void onQuerySuccess(List<Product> list) {
                if (list == null || list.size() == 0) {
                    callback.onGetFailed();
                } else {
                    List<SkuDetailsBean> skuDetailsBeanList = new ArrayList<>();
                    for (Product wpItem : list) {
                        skuDetailsBeanList.add(toSkuDetails(wpItem));
                    }
                    callback.onGetSuccess(skuDetailsBeanList);
                }
            }
        });
    }

    /**
     * Nulls the shared callback so that results of a purchase still in flight are dropped; the
     * next pay call sets it again.
     */
    public synchronized void clearPayCallback() {
        payCallback = null;
    }

}
