/*
 * Turns the server's confirmation of a Google purchase into ad-attribution events. Each log entry
 * with isLog 1 and a log value produces a payment report. It also produces a first-payment report
 * when firstConfirm is 1. Errors are ignored.
 */
package com.tortatix.easdk_lib.observer;

import android.content.Context;

import com.tortatix.easdk_lib.analytics.AdEventReporter;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.GoogleConfirmOrderBean;
import com.tortatix.easdk_lib.bean.LogDataBean;
import com.tortatix.easdk_lib.bean.LogValueBean;

public class GooglePurchaseObserver extends UiObserver<GoogleConfirmOrderBean> {

    public GooglePurchaseObserver(Context context) {
        super(context);
    }

    @Override
    protected String setTag() {
        return context.toString();
    }

    @Override
    protected void onSuccess(GoogleConfirmOrderBean bean) {
        reportGooglePurchases(bean);
    }

    @Override
    protected void onError(int code, String errorMsg) {
    }


    protected void reportGooglePurchases(GoogleConfirmOrderBean bean) {
        // A null list reports nothing, and null items are skipped one by one.
        if(bean.getLogData() != null){
            for(LogDataBean item : bean.getLogData()){
                if(item == null){
                    continue;
                }
                // The price stays -1 when revenue is unparsable or the log value is null, because
                // the catch absorbs both. For example, "4.99" gives 4.99 and "abc" gives -1.
                double pricePay = -1;
                try {
                    pricePay = Double.parseDouble(item.getLogValue().getRevenue());
                }catch (Exception e){

                }

                // Entries whose log value is null are excluded here even though the loop reached
                // them.
                if(item.getIsLog() == 1 && item.getLogValue() != null){
                    AdEventReporter.reportPay(context, item.getLogValue().getUid(), item.getLogValue().getRoleId(),
                            item.getLogValue().getServerId(), pricePay, item.getLogValue().getCurrency(),
                            item.getLogValue().getContentId(), "google");
                }

                LogValueBean logValueBean = item.getLogValue();
                // A first confirmed purchase triggers both events. Note that reportFirstPay takes
                // the content id before the currency, the reverse order of reportPay.
                if(item.getIsLog()==1 && logValueBean != null && logValueBean.getFirstConfirm() == 1){
                    AdEventReporter.reportFirstPay(context, logValueBean.getUid(), logValueBean.getRoleId(),
                            logValueBean.getServerId(), pricePay,
                            logValueBean.getContentId(), logValueBean.getCurrency());

                }
            }
        }
    }
}
