/*
 * Turns each BaseResponse into onSuccess or onError and shows the server's error message to the
 * user. With code 0, a null result becomes onError(-1, ...) unless allowNullResult() is true. A
 * non-zero code with message type "alert" shows a non-cancelable dialog and reports the error only
 * when OK is tapped. With "toast" it shows a toast and reports at once. A missing message or type,
 * or any other type, gives onError(-1, message) with no UI.
 */
package com.tortatix.easdk_lib.observer2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.net.observer.BaseObserver;
import com.tortatix.easdk_base.net.response.BaseResponse;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;

/**
 * UI观察者，会检查返回值，并弹窗等提示errormessage
 */
public abstract class UiObserver<T> extends BaseObserver<T> {

    /**
     * Used for the toast, the dialog and string lookup, so it must be able to host an AlertDialog.
     */
    protected Context context;

    protected UiObserver(Context context) {
        this.context = context;
    }

    /** 设置是否允许值为null */
    protected boolean allowNullResult() {
        return false;
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        handleResult(response);
    }

    /**
     * Public so the same handling can be applied to a response outside onNext.
     */
    public void handleResult(BaseResponse<T> response) {
        if (response.getCode() == 0) {
            // check data == null
            if (!allowNullResult() && response.getResult() == null) {
                onError(-1, "data.getResult return null");
            } else {
                onSuccess(response.getResult());
            }
            return;
        }

        // code != 0
        boolean hasMessage = !TextUtils.isEmpty(response.getMessageType()) && !TextUtils.isEmpty(response.getMessage());
        if (!hasMessage) {
            Logger.error("UiObservermessage or messageType is null");
            onError(-1, response.getMessage());
            return;
        }
        String messageType = response.getMessageType();
        // The match is case-sensitive, so a type such as "Alert" falls to the default branch.
        switch (messageType) {
            case "alert":
                // No onError here: the dialog cannot be dismissed except by OK, which reports the
                // error.
                showAlertDialog(response);
                break;
            case "toast":
                ToastManager.getInstance(context).makeCommonToast(response.getMessage());
                onError(response.getCode(), response.getMessage());
                break;
            default:
                Logger.error("UiObservermessageType not exist");
                onError(-1, response.getMessage());
        }
    }

    private void showAlertDialog(BaseResponse<T> response) {
        new AlertDialog.Builder(context)
                .setMessage(response.getMessage())
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString(context, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onError(response.getCode(), response.getMessage());
                    }
                })
                .show();
    }
}
