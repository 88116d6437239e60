// Stand-in for the payment gateway SDK's callbacks (billing; no registry here serves it).
package com.wellevia.gateway.core;

import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;

import java.util.List;

public interface IGWSdkAPICallback {

    interface ISdkConsumeCallback {
        /** 0: nothing left to consume, go on; -1 / 1: a pending purchase could not be consumed. */
        void onConsumeFinish(int code);
    }

    interface ISdkSkuDetailsCallback {
        void onQueryFailure(int code);

        void onQuerySuccess(List<Product> products);
    }

    interface ISdkPayCallback {
        void onPayCancel();

        void onPayFailure(int code);

        void onPaySuccess(String gwOrderId, PurchaseInfo purchaseInfo);
    }
}
