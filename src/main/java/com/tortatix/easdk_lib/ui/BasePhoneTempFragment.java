/*
 * Adds SMS-code and submit behaviour on top of BasePhoneFragment's phone form, and leaves tracking
 * and the final submit to subclasses. The action button tracks the request and asks the server to
 * send a code. When that succeeds, a countdown starts and smsSent becomes true. The secondary
 * button tracks the click, checks the phone number and then the password, and only after both pass
 * hands locale, number and password to doSubmit. The title's back arrow calls goBack, and the link
 * text only shows a hint toast.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.PhoneUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.SMSBean;

public abstract class BasePhoneTempFragment extends BasePhoneFragment {
    /**
     * Starts false and is set to true only after a send-code request succeeds; nothing in this
     * class reads it or resets it.
     */
    protected boolean smsSent;

    protected abstract void trackSmsRequest(Context context);

    protected abstract void trackSubmit(Context context);

    @Override
    protected void styleActionButton(Button button) {
        // Tracking runs before the request, so a click is tracked even when the number fails
        // validation and nothing is sent.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackSmsRequest(activity);
                BasePhoneTempFragment.this.requestSmsCode();
            }
        });
    }

    @Override
    protected void styleTitleView(SdkHeadTitleView titleView) {
        titleView.setLeftVisibility(View.VISIBLE);
        titleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {
            }

            @Override
            public void clickNavBack() {
                goBack();
            }
        });
    }

    // Requests an SMS code for the entered phone number.
    private void requestSmsCode() {
        // Both the number and the code view text are trimmed; an invalid number stops here, before
        // the log line and before any request.
        String phoneNumber = this.phoneInput.getText().toString().trim();
        String locale = this.phoneCodeView.getText().toString().trim();
        if (!isValidPhone(phoneNumber)) {
            return;
        }
        Logger.debug("-BasePhoneTempFragmentnumber = " + phoneNumber + "   locale = " + locale);
        ApiRequests.sendSmsCode(this.activity, locale, phoneNumber).subscribe(new UiObserver(this.activity) {
            protected void handleResult(SMSBean bean) {
                // A returned sms value is shown as a toast unless it is null or the literal "-1";
                // the countdown and smsSent still follow in every success case.
                if (bean.getSms() != null && !bean.getSms().equals("-1")) {
                    ToastManager.getInstance(context).makeCommonToast("" + bean.getSms());
                }
                BasePhoneTempFragment.this.startCountdown();
                BasePhoneTempFragment.this.smsSent = true;
            }

            @Override
            protected String setTag() {
                return BasePhoneTempFragment.this.toString();
            }

            @Override
            protected void onError(int code, String message) {
                // Only code -1 shows the fetch-failure toast; other codes show nothing from this
                // method, and no error path starts the countdown.
                if (code == -1) {
                    ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_get_temp_fail_text"));
                }
            }

            @Override
            protected void onSuccess(Object o) {
                handleResult((SMSBean) o);
            }
        });
    }

    @Override
    protected void styleSecondaryButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackSubmit(activity);
                BasePhoneTempFragment.this.validateAndSubmit();
            }
        });
    }

    protected abstract void doSubmit(String locale, String phoneNumber, String password);

    // Validates the phone number and password, then submits them.
    private void validateAndSubmit() {
        // The phone is checked before the password, so when both are wrong only the phone check
        // runs and the password toast never appears.
        String locale = this.phoneCodeView.getText().toString().trim();
        String phoneNumber = this.phoneInput.getText().toString().trim();
        String password = this.passwordInput.getText().toString().trim();
        if (!isValidPhone(phoneNumber)) {
            return;
        }
        if (!isValidPassword(password)) {
            return;
        }
        doSubmit(locale, phoneNumber, password);
    }

    @Override
    protected void styleLinkText(TextView linkText) {
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastManager.getInstance(BasePhoneTempFragment.this.activity).makeCommonToast(ResourceUtils.getString(BasePhoneTempFragment.this.activity, "ea_lib_phone_forget_hint_text"));
            }
        });
    }

    /**
     * Accepts 5 to 16 characters that also pass PhoneUtils.isValidPasswordText; for example "abcd"
     * fails on length alone. Any failure shows the password-error toast and returns false, so
     * callers only need to return.
     */
    private boolean isValidPassword(String password) {
        if (!TextUtils.isEmpty(password) && password.length() >= 5 && password.length() <= 16 && PhoneUtils.isValidPasswordText(password)) {
            return true;
        }
        ToastManager.getInstance(this.activity).makeCommonToast(ResourceUtils.getString(this.activity, "ea_lib_password_error_text"));
        return false;
    }
}
