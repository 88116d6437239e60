/*
 * Base class for phone-number pages. It inflates the shared phone layout, lets subclasses style
 * the title, labels and buttons through abstract hooks, and lets them report page-show and
 * prefix-tap events. It also provides number validation and a 60-second resend countdown. The
 * country prefix list is fetched in initData and cached into two index-aligned arrays of names and
 * codes. Tapping the prefix area shows that list in a dropdown popup, or fetches it again if
 * nothing is cached, and picking a row writes the chosen code into phoneCodeView.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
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
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ColorUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.PhoneUtils;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.adapter.PhonePrefixAdapter;
import com.tortatix.easdk_lib.bean.LocationBean;
import com.tortatix.easdk_lib.bean.LocationListBean;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer2.UiObserver;

import java.util.List;

/**
 * 手机相关页面基类
 */

public abstract class BasePhoneFragment extends BaseFragment {

    /**
     * Created once in setupPrefixPicker and reused for every showing; its recycler gets a new
     * adapter each time.
     */
    private PopupWindow locationPopup;
    /**
     * Seconds left, as shown on the resend button; onTick lowers it by one and onFinish resets it
     * to 60.
     */
    private int second = 60;
    @ViewMapping(str_ID = "ea_phone_registered_title_view", type = "id")
    private SdkHeadTitleView titleView;
    @ViewMapping(str_ID = "ea_phone_top_text", type = "id")
    private TextView topText;
    @ViewMapping(str_ID = "ea_get_phone_layout", type = "id")
    private LinearLayout phoneLayout;
    @ViewMapping(str_ID = "ea_get_phone_code", type = "id")
    protected TextView phoneCodeView;
    @ViewMapping(str_ID = "ea_input_phone_num", type = "id")
    protected EditText phoneInput;
    @ViewMapping(str_ID = "ea_get_password", type = "id")
    private Button passwordButton;
    @ViewMapping(str_ID = "ea_input_password", type = "id")
    protected EditText passwordInput;
    @ViewMapping(str_ID = "ea_phone_login_post", type = "id")
    private Button loginButton;
    @ViewMapping(str_ID = "ea_phone_forget_pass", type = "id")
    private TextView forgetPassView;
    private RecyclerView phonePrefixRecycler;
    /**
     * Shares indexes with locationCodes: popup row i shows locationNames[i] and selects
     * locationCodes[i].
     */
    private String[] locationNames;

    /**
     * Runs for 60 s with 1 s ticks. The first tick shows '59 s' on a greyed, unclickable button;
     * onFinish restores the red get-again button and makes it clickable again.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // UI updates are skipped once the fragment has no activity, because the colors and
            // drawables are resolved through it.
            if (getActivity() != null) {
                second -= 1;
                passwordButton.setText((second + " s").toLowerCase());
                passwordButton.setTextColor(ColorUtils.getColor(getActivity(), ResourceUtils.getColorId(context, "ea_lib_light_gray_color")));
                passwordButton.setBackground(ColorUtils.getDrawable(getActivity(), ResourceUtils.getDrawableId(context, "ea_login_type_bg_normal")));
                passwordButton.setClickable(false);
            }

        }

        @Override
        public void onFinish() {
            if (getActivity() != null) {
                second = 60;
                passwordButton.setTextColor(ColorUtils.getColor(getActivity(), ResourceUtils.getColorId(context, "ea_lib_sdk_text_color_red")));
                passwordButton.setText(ResourceUtils.getString(context, "ea_lib_phone_get_pass_again_text"));
                passwordButton.setBackground(ColorUtils.getDrawable(getActivity(), ResourceUtils.getDrawableId(context, "ea_sdk_login_red_white_selector")));
                passwordButton.setClickable(true);
            }

        }
    };
    private String[] locationCodes;

    protected boolean isValidPhone(String phone) {
        // Empty numbers and lengths outside 3 to 15 characters fail before PhoneUtils.isValid is
        // reached, and any failure shows the error toast. For example, '12' fails on length, while
        // '5551234' goes on to PhoneUtils.isValid.
        if (TextUtils.isEmpty(phone) || phone.length() < 3 || phone.length() > 15 || !PhoneUtils.isValid(phone)) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_phone_error_text"));
            return false;
        }
        return true;
    }

    /**
     * trackPrefixClick runs on every prefix tap; trackPageShow runs each time the content view is
     * built.
     */
    protected abstract void trackPrefixClick(Context context);

    protected abstract void trackPageShow(Context context);

    /**
     * The arrays are sized anew whenever a list of another length arrives.
     */
    private void cacheLocations(List<LocationBean> locations) {
        if (locationNames == null || locationNames.length != locations.size()) {
            locationNames = new String[locations.size()];
        }
        if (locationCodes == null || locationCodes.length != locations.size()) {
            locationCodes = new String[locations.size()];
        }
        // Every slot is overwritten, so a same-length refresh replaces old entries in place. An
        // empty list leaves zero-length arrays, which showPrefixList treats as not yet loaded.
        for (int i = 0; i < locations.size(); i++) {
            locationNames[i] = locations.get(i).getName();
            locationCodes[i] = locations.get(i).getNum();
        }

    }

    @Override
    protected View createContentView(View parent) {
        // setupWindow runs before the layout is inflated.
        setupWindow();
        View contentView = context.getLayoutInflater().inflate(ResourceUtils.getLayoutId(context, "ea_fragment_phone"), null);
        ViewInjector.inject(this, contentView);
        bindViews(contentView);
        return contentView;
    }

    /**
     * 样式加载
     */
    private void bindViews(View contentView) {
        // Views are bound before any hook runs, so each style hook receives the views found in
        // this content view.
        findViews(contentView);
        // The page show is reported before the style hooks run.
        trackPageShow(context);
        styleTitleView(titleView);
        styleTextLabel(topText);
        // Not abstract: the default installs the popup and the tap handler on the phone layout,
        // and subclasses may override it.
        setupPrefixPicker(phoneLayout);
        styleActionButton(passwordButton);
        styleSecondaryButton(loginButton);
        styleLinkText(forgetPassView);
    }

    protected abstract void styleTitleView(SdkHeadTitleView titleView);

    protected abstract void styleTextLabel(TextView topText);

    protected abstract void styleActionButton(Button passwordButton);

    protected abstract void styleSecondaryButton(Button loginButton);

    protected abstract void styleLinkText(TextView forgetPassView);

    private void findViews(View contentView) {
        titleView = contentView.findViewById(ResourceUtils.getId(context, "ea_phone_registered_title_view"));
        topText = contentView.findViewById(ResourceUtils.getId(context, "ea_phone_top_text"));
        phoneLayout = contentView.findViewById(ResourceUtils.getId(context, "ea_get_phone_layout"));
        phoneCodeView = contentView.findViewById(ResourceUtils.getId(context, "ea_get_phone_code"));
        phoneInput = contentView.findViewById(ResourceUtils.getId(context, "ea_input_phone_num"));

        passwordButton = contentView.findViewById(ResourceUtils.getId(context, "ea_get_password"));
        passwordInput = contentView.findViewById(ResourceUtils.getId(context, "ea_input_password"));
        loginButton = contentView.findViewById(ResourceUtils.getId(context, "ea_phone_login_post"));
        forgetPassView = contentView.findViewById(ResourceUtils.getId(context, "ea_phone_forget_pass"));

    }

    @Override
    protected void initData() {
        // Prefetches the prefix list, so a tap after the response arrives finds it already cached.
        loadLocations();
    }

    /**
     * Subclasses call this after requesting a code; the resend button stays unclickable until
     * onFinish.
     */
    protected void startCountdown() {
        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the button after the fragment is destroyed.
        if (timer != null)
            timer.cancel();
    }

    protected void setupPrefixPicker(final View locationView) {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ea_lib_phone_prefix_list_view"), null);
        locationPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        phonePrefixRecycler = view.findViewById(ResourceUtils.getId(context, "ea_phone_prefix_recycler"));
        phonePrefixRecycler.setLayoutManager(new LinearLayoutManager(context));
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap on the prefix is reported, just before the list is shown.
                trackPrefixClick(context);
                showPrefixList();
            }
        });

    }

    private void showPrefixList() {
        // With nothing cached, the tap only starts a fetch and the popup does not open; the user
        // must tap again once the list arrives.
        if (locationNames == null || locationNames.length == 0) {
            loadLocations();
            return;
        }
        showPrefixPopup(locationCodes, locationNames);

    }

    private void loadLocations() {
        ApiRequests.getLocationList(context).subscribe(new UiObserver<LocationListBean>(context) {
            @Override
            protected void onSuccess(LocationListBean locationListBean) {
                handleResult(locationListBean);
            }

            protected void handleResult(LocationListBean locationListBean) {
                // A null list leaves whatever was cached before.
                if (locationListBean.getLocationList() != null)
                    cacheLocations(locationListBean.getLocationList());
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                // Errors are only logged; if the arrays are still empty, the next prefix tap tries
                // again.
                Logger.error("-BasePhoneFragment- code = " + errorCode + " errorMsg = " + errorMsg);
            }

            @Override
            protected String setTag() {
                return BasePhoneFragment.this.toString();
            }
        });
    }

    private void showPrefixPopup(String[] locationCodes, String[] locationNames) {
        // A new adapter for each showing reflects the latest cached arrays.
        PhonePrefixAdapter adapter = new PhonePrefixAdapter(context, locationCodes, locationNames);
        adapter.setItemClickListener(new PhonePrefixAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos indexes both cached arrays, so the code written to phoneCodeView matches the
                // name logged here.
                Logger.log("location chose: " + BasePhoneFragment.this.locationNames[pos]);
                phoneCodeView.setText(BasePhoneFragment.this.locationCodes[pos]);
                locationPopup.dismiss();
            }
        });
        phonePrefixRecycler.setAdapter(adapter);
        //设置可以获取集点
        locationPopup.setFocusable(true);
        //改变背景颜色
        locationPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f3f3f3")));
        // 设置好参数之后再show
        locationPopup.showAsDropDown(phoneLayout);
    }

}
