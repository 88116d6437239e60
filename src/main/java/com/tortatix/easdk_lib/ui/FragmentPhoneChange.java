/*
 * Runs a two-step phone number change with one fragment class. In the first step (no bind flag),
 * the user enters the current number, area code and SMS code. After a format check, these become
 * the arguments of a new instance with the bind flag set; no server call is made except the code
 * request. That second instance takes the new number and code and sends both old and new values,
 * with the player id and token, to the server. Both instances load the area code list in initData,
 * share the code-request countdown, and pick their texts and analytics events by isBindView.
 */
package com.tortatix.easdk_lib.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ColorUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.PhoneUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.adapter.PhonePrefixAdapter;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.LocationBean;
import com.tortatix.easdk_lib.bean.LocationListBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.VerificationCodeBean;

import java.util.List;

/**
 * 修改手机号/新绑定手机号
 */
public class FragmentPhoneChange extends BaseFragment {
    /**
     * 是否是新绑定手机号的页面
     */
    private boolean isBindView = false;

    /**
     * 旧手机号
     */
    private String oldPhoneNumber;

    /**
     * 旧地区代码
     */
    private String oldPhonePrefix;

    /**
     * 旧验证码
     */
    private String oldPhoneCode;

    /**
     * 倒计时秒数
     */
    private int countdownSeconds = 60;

    /**
     * 当前登录的用户信息
     */
    private CommonLoginBean currentUser;

    /**
     * Built in createContentView and not set by ViewInjector; the annotated fields below are filled from
     * it.
     */
    private LinearLayout layoutRoot;

    /**
     * Title bar: in initViews its back arrow is wired to onBack and its close action does nothing.
     */
    @ViewMapping(str_ID = "ea_phone_registered_title_view", type = "id")
    private SdkHeadTitleView titleView;

    /**
     * 顶部绑定提示文字
     */
    @ViewMapping(str_ID = "ea_phone_top_text", type = "id")
    private TextView topTipText;

    /**
     * 点击区号填充弹出框
     */
    @ViewMapping(str_ID = "ea_get_phone_layout", type = "id")
    private LinearLayout phoneLayout;

    /**
     * 区号
     */
    @ViewMapping(str_ID = "ea_get_phone_code", type = "id")
    private TextView prefixText;

    /**
     * 手机号输入框
     */
    @ViewMapping(str_ID = "ea_input_phone_num", type = "id")
    private EditText phoneNumberInput;

    /**
     * 点击获取验证码
     */
    @ViewMapping(str_ID = "ea_get_password", type = "id")
    private Button getCodeButton;
    /**
     * 验证码输入框
     */
    @ViewMapping(str_ID = "ea_input_password", type = "id")
    private EditText passwordInput;

    /**
     * 提交按钮
     */
    @ViewMapping(str_ID = "ea_phone_login_post", type = "id")
    private Button postButton;

    /**
     * 忘记密码
     */
    @ViewMapping(str_ID = "ea_phone_forget_pass", type = "id")
    private TextView forgetPassText;

    /**
     * 区号弹出框的视图
     */
    private View prefixPopupView;

    /**
     * 区号弹出框
     */
    private PopupWindow prefixPopup;

    /**
     * 国家地区列表
     */
    private String[] prefixNames;

    /**
     * 国家区号列表
     */
    private String[] prefixNumbers;

    /**
     * 国家区号recyclerView
     */
    private RecyclerView prefixRecycler;

    /**
     * 是否发送验证码
     */
    private boolean codeSent;

    /**
     * 存储地区列表
     *
     * @param list 地区列表
     */
    private void storePrefixList(List<LocationBean> list) {
        // The arrays are sized anew whenever a list of another length arrives.
        if (prefixNames == null || prefixNames.length != list.size()) {
            prefixNames = new String[list.size()];
        }

        if (prefixNumbers == null || prefixNumbers.length != list.size()) {
            prefixNumbers = new String[list.size()];
        }

        // Each name and its code are written at the same index from one LocationBean, so a list
        // position picks a matching pair. An empty list leaves two empty arrays, which
        // onPrefixClicked treats as not loaded.
        for (int i = 0; i < list.size(); i++) {
            prefixNames[i] = list.get(i).getName();
            prefixNumbers[i] = list.get(i).getNum();
        }
    }

    /**
     * 显示国家区号列表
     *
     * @param prefixList <p>国家区号列表
     * @param names      <p>国家列表
     */
    private void displayPrefixList(String[] prefixList, String[] names) {
        // The adapter gets codes first and names second. The click handler indexes the stored
        // fields, not these parameters, so the position must match the order storePrefixList
        // wrote.
        PhonePrefixAdapter adapter = new PhonePrefixAdapter(activity, prefixList, names);
        adapter.setItemClickListener(new PhonePrefixAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger.debug("FragmentPhoneLogin---location choonsed: " + prefixNames[position]);
                // Only the code is shown: picking position 2 writes prefixNumbers[2] into the area
                // code label, whose text is later sent as the locale of each request.
                prefixText.setText(prefixNumbers[position]);
                prefixPopup.dismiss();
            }
        });

        prefixRecycler.setAdapter(adapter);
        prefixPopup.setFocusable(true);
        prefixPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f3f3f3")));
        // The popup opens as a drop-down anchored under the area code row.
        prefixPopup.showAsDropDown(phoneLayout);
    }

    /**
     * 校验验证码是否合法
     *
     * @param code 验证码
     * @return 是否合法
     */
    private boolean validateCode(String code) {
        // Accepts 6 to 16 characters that PhoneUtils.isNumeric also accepts. For example, "12345"
        // fails on length, and "1234567" passes if numeric. A failure shows a toast and returns
        // false, and the callers then stop.
        if (TextUtils.isEmpty(code) || code.length() < 6 || code.length() > 16 || !PhoneUtils.isNumeric(code)) {
            ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, "ea_lib_change_phone_code_format_error_text"));
            return false;
        }

        return true;
    }

    /**
     * 校验手机号码是否合法
     *
     * @return 是否合法
     */
    private boolean validatePhone(String number) {
        // Same pattern with 3 to 15 characters: "12" fails on length, while "12345678" passes if
        // numeric.
        if (TextUtils.isEmpty(number) || number.length() < 3 || number.length() > 15 || !PhoneUtils.isNumeric(number)) {
            ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, "ea_lib_phone_error_text"));
            return false;
        }

        return true;
    }

    /**
     * 默认为修改号码的视图，通过bundle参数fragment_phone_change_bind_view来标识是否是新绑定手机号的视图，
     * 两个步骤复用同一个FragmentPhoneChange
     */
    private void initViews() {
        // Both steps share this fragment, so the analytics and the texts depend on isBindView,
        // which initData sets first.
        logStepView();

        //需要首先隐藏手机找回密码提示
        forgetPassText.setVisibility(View.GONE);
        // The back arrow is shown on both steps.
        titleView.setLeftVisibility(View.VISIBLE);
        if (isBindView) {
            titleView.setTitleText(ResourceUtils.getString(activity, "ea_lib_change_phone_bind_new_title"));
            topTipText.setText(ResourceUtils.getString(activity, "ea_lib_change_phone_bind_new_hint"));
        } else {
            titleView.setTitleText(ResourceUtils.getString(activity, "ea_lib_change_phone_input_old_title"));
            topTipText.setText(ResourceUtils.getString(activity, "ea_lib_change_phone_input_old_hint"));
        }
        titleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                onBack();
            }

            @Override
            public void clickNavClose() {

            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrefixClicked();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPhoneChange();
            }
        });

        // set page resources
        passwordInput.setHint(ResourceUtils.getString(activity, "ea_lib_please_input_message_code_text"));
        // The number input type brings up a numeric keyboard for the SMS code.
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton.setText(ResourceUtils.getString(activity, "ea_lib_get_message_code_text"));
        // The popup and its list are built once here and reused for every later area code click;
        // displayPrefixList only swaps in a new adapter.
        prefixPopupView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "ea_lib_phone_prefix_list_view"), null);
        prefixPopup = new PopupWindow(prefixPopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        prefixRecycler = prefixPopupView.findViewById(ResourceUtils.getId(activity, "ea_phone_prefix_recycler"));
        prefixRecycler.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * When no list is stored yet, this click only starts a load. The popup appears on a later
     * click, once storePrefixList has filled the arrays.
     */
    private void onPrefixClicked() {
        logPrefixClick();
        if (null == prefixNames || prefixNames.length == 0) {
            loadLocations();
        } else {
            displayPrefixList(prefixNumbers, prefixNames);
        }
    }

    /**
     * 加载区号地区列表
     */
    private void loadLocations() {
        // Failures are only logged, so the arrays keep their earlier state; while they are still
        // null or empty, the next area code click loads again.
        ApiRequests.getLocationList(activity).subscribe(new UiObserver<LocationListBean>(activity) {
            @Override
            protected void onSuccess(LocationListBean data) {
                handleLocationList(data);
            }

            @Override
            protected void onError(int code, String msg) {
                Logger.info("FragmentPhoneLogin---" + " code = " + code + " errorMsg = " + msg);
            }

            @Override
            protected String setTag() {
                return FragmentPhoneChange.this.toString();
            }

            protected void handleLocationList(LocationListBean data) {
                // A reply without a list leaves any earlier list in place.
                if (data.getLocationList() != null) {
                    // 记录下地区列表
                    storePrefixList(data.getLocationList());
                }
            }
        });
    }

    /**
     * 请求验证码
     */
    private void requestVerificationCode() {
        logGetCodeClick();

        // Both values are trimmed; the locale is simply the text of the area code label.
        String phone = phoneNumberInput.getText().toString().trim();
        String locale = prefixText.getText().toString().trim();

        // A bad number stops here after validatePhone's toast; the click has already been reported
        // above either way.
        if (!validatePhone(phone)) return;

        Logger.debug("FragmentPhoneLogin---number = " + phone + "   locale = " + locale);

        ApiRequests.getVerificationCode(activity, locale, phone).subscribe(new UiObserver<VerificationCodeBean>(activity) {
            @Override
            protected void onSuccess(VerificationCodeBean data) {
                handleVerificationCode(data);
            }

            @Override
            protected void onError(int code, String msg) {
                // Only code -1 gets a toast in this observer; other error codes are not handled
                // here.
                if (code == -1) {
                    ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_change_phone_get_code_error_text"));
                }
            }

            @Override
            protected String setTag() {
                return FragmentPhoneChange.this.toString();
            }

            protected void handleVerificationCode(VerificationCodeBean data) {
                Logger.info("FragmentPhoneLogin--- VerificationCode received");
                // The countdown starts only after the server accepts the request, and it keeps the
                // button unclickable until onFinish.
                countDownTimer.start();
                codeSent = true;
            }
        });
    }

    /**
     * 提交手机号修改/绑定
     */
    private void submitPhoneChange() {
        logSubmitClick();

        String newPhoneLocale = prefixText.getText().toString().trim();
        String newPhoneNumber = phoneNumberInput.getText().toString().trim();
        String newPhoneCode = passwordInput.getText().toString().trim();
        // The number is checked before the code, so if both are wrong the user sees only the phone
        // toast.
        if (!validatePhone(newPhoneNumber)) return;
        if (!validateCode(newPhoneCode)) return;

        // 检查当前登录信息
        if (currentUser == null) {
            // With no login in the session, the submit ends without any message.
            return;
        }

        // First step: the values just entered are stored as the old number, area code and code of
        // a new bind-step instance, which reads them back in initData. Nothing is sent to the
        // server here.
        if (!isBindView) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("fragment_phone_change_bind_view", true);
            bundle.putString("fragment_phone_change_old_phone_prefix", newPhoneLocale);
            bundle.putString("fragment_phone_change_old_phone_number", newPhoneNumber);
            bundle.putString("fragment_phone_change_old_phone_code", newPhoneCode);
            startFragment(FragmentPhoneChange.class, bundle);
            return;
        }

        Logger.info("FragmentPhoneLogin---oldPhone : " + oldPhoneNumber + "\r\noldPhoneLocale : "
                + oldPhonePrefix + "\r\nnewPhone : "
                + newPhoneNumber + "\r\nnewPhoneLocale : " + newPhoneLocale);

        // The change call needs the player id and token from the player login, not the account
        // login checked above; without a player login the submit ends silently.
        PlayerLoginResultBean user = UserSession.getInstance().getPlayerLoginResult();
        if (user == null) {
            return;
        }

        // Old values come from this instance's arguments and new values from the inputs. For
        // example, if step one stored number A with code X, step two sends A, its area code and X,
        // then B with its area code and code Y.
        ApiRequests.changePhone(activity, oldPhoneNumber, oldPhonePrefix, oldPhoneCode, newPhoneNumber, newPhoneLocale,
                newPhoneCode, user.getPlayerId(), user.getToken()).subscribe(new UiObserver<Object>(activity) {
            @Override
            protected void onSuccess(Object data) {
                // The activity finishes before the toast, so the toast uses the activity as
                // context after finish has been called. Result 10015 has the user center reload the
                // account with the new phone bound.
                activity.setResult(10015);
                activity.finish();
                ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, "ea_lib_change_phone_success_text"));
            }

            @Override
            protected void onError(int code, String msg) {
                // Code -1 keeps the screen open and shows a network toast. Any other code goes
                // back with the server alert flag, which handleServerAlert checks for.
                if (code == -1) {
                    ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_change_phone_net_error_text"));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fragment_phone_change_from_server_alert", true);
                    backWithResult(bundle);
                }
            }

            @Override
            protected String setTag() {
                return FragmentPhoneChange.this.toString();
            }
        });
    }

    /**
     * 更新提示信息
     */
    private void updateCountdown() {
        // Shows the remaining seconds, such as "59 s" after the first tick, and switches the
        // button to the grey, unclickable style.
        getCodeButton.setText(String.valueOf(countdownSeconds + " s").toLowerCase());
        getCodeButton.setTextColor(ColorUtils.getColor(getActivity(),
                ResourceUtils.getColorId(activity, "ea_lib_light_gray_color")));
        getCodeButton.setBackground(ColorUtils.getDrawable(getActivity(),
                ResourceUtils.getDrawableId(activity, "ea_login_type_bg_normal")));
        getCodeButton.setClickable(false);
    }

    /**
     * 重置获取验证码按钮，让它可用
     */
    private void resetGetCodeButton() {
        // Restores the counter so the next countdown starts again from 60, and shows the "get code
        // again" label in the red, clickable style.
        countdownSeconds = 60;

        getCodeButton.setTextColor(ColorUtils.getColor(getActivity(),
                ResourceUtils.getColorId(activity, "ea_lib_sdk_text_color_red")));
        getCodeButton.setText(ResourceUtils.getString(activity, "ea_lib_phone_get_pass_again_text"));
        getCodeButton.setBackground(ColorUtils.getDrawable(getActivity(),
                ResourceUtils.getDrawableId(activity, "ea_sdk_login_red_white_selector")));
        getCodeButton.setClickable(true);
    }

    /**
     * These four helpers pick the bind-step or change-step event by isBindView, so the same click
     * is reported under the page the user is on.
     */
    private void logStepView() {
        if (isBindView) {
            DfgaReporter.reportShowBindNewPhoneView(activity);
        } else {
            DfgaReporter.reportShowChangePhoneView(activity);
        }
    }

    private void logGetCodeClick() {
        if (isBindView) {
            DfgaReporter.reportClickSendButtonOnBindNewPhoneView(activity);
        } else {
            DfgaReporter.reportClickSendButtonOnChangePhoneView(activity);
        }
    }

    private void logSubmitClick() {
        if (isBindView) {
            DfgaReporter.reportClickConfirmButtonOnBindNewPhoneView(activity);
        } else {
            DfgaReporter.reportClickConfirmButtonOnChangePhoneView(activity);
        }
    }

    private void logPrefixClick() {
        if (isBindView) {
            DfgaReporter.reportClickAreaButtonOnBindNewPhoneView(activity);
        } else {
            DfgaReporter.reportClickAreaButtonOnChangePhoneView(activity);
        }
    }

    @Override
    protected View createContentView(View contentView) {
        setupWindow();
        layoutRoot = (LinearLayout) activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(activity, "ea_fragment_phone_change_old_new"), null);
        // 拦截根布局的点击事件
        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Injection must come before initViews, because initViews reads the injected views.
        ViewInjector.inject(this, layoutRoot);

        // 初始化视图文字及事件
        initViews();

        return layoutRoot;
    }

    @Override
    protected void initData() {
        // Without arguments, the fragment stays in the first step and the old values stay null.
        // With arguments, a missing key yields false or an empty string.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // 判断是否2个视图，一个是首次修改手机，另一个是新绑定手机号视图
            isBindView = arguments.getBoolean("fragment_phone_change_bind_view", false);
            oldPhonePrefix = arguments.getString("fragment_phone_change_old_phone_prefix", "");
            oldPhoneNumber = arguments.getString("fragment_phone_change_old_phone_number", "");
            oldPhoneCode = arguments.getString("fragment_phone_change_old_phone_code", "");
        }

        // 检查用户登录信息
        currentUser = UserSession.getInstance().getLoginBean();

        // 加载地区列表
        loadLocations();
    }

    @Override
    protected void handleServerAlert(Bundle arguments) {
        super.handleServerAlert(arguments);
        // Acts only on the flag set by the change call's error path; clearing both inputs and
        // stopping the countdown lets the user start over.
        if (null != arguments && arguments.getBoolean("fragment_phone_change_from_server_alert")) {

            //清空输入框文本
            passwordInput.setText("");
            phoneNumberInput.setText("");
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // resetGetCodeButton sets the "again" label, which the next line replaces with the
            // first-time label.
            resetGetCodeButton();
            getCodeButton.setText(ResourceUtils.getString(activity, "ea_lib_get_message_code_text"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Field initialisers run when the instance is built, so the timer exists before any method
     * uses it. It fires about once a second for 60 seconds.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // After the fragment has left its activity, a tick neither decrements the counter nor
            // touches the views.
            if (getActivity() != null) {
                countdownSeconds--;
                updateCountdown();
            }

        }

        @Override
        public void onFinish() {
            if (getActivity() != null) {
                countdownSeconds = 60;
                resetGetCodeButton();
            }

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // While paused, neither input can take focus; onResume gives focus back to both.
        passwordInput.setFocusable(false);
        passwordInput.setFocusableInTouchMode(false);
        phoneNumberInput.setFocusable(false);
        phoneNumberInput.setFocusableInTouchMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        phoneNumberInput.setFocusable(true);
        phoneNumberInput.setFocusableInTouchMode(true);
    }
}
