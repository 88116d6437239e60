/*
 * Runs the login start screen. It shows the cached account state (avatar, name, login-type icon)
 * and sends each button to a phone, Google, Facebook, guest, find-guest or quick-login flow.
 * initData reads the cached CommonLoginBean from UserSession into loginBean and currentPlayer, and
 * the click handlers read those fields later. When the cached login type is "ge", the phone,
 * Google and Facebook buttons first offer a bind dialog. The isBinding flag set in that dialog
 * decides whether a later third-party sign-in merges into the guest account or logs in fresh. The
 * server paths end in bindAndLogin or loginWithPlayer, which pass the player result to
 * LoginHelper.onLoginResult and finish the activity.
 */
package com.tortatix.easdk_lib.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.utils.ClickUtil;
import com.tortatix.easdk_base.utils.FileSaver;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ToastUtil;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.analytics.AdEventReporter;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.analytics.LoginChannelUtil;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer.BaseCommonLoginObserver;
import com.tortatix.easdk_lib.observer.BasePlayerLoginObserver;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.app.AppPreferences;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.init.LoginHelper;
import com.tortatix.easdk_lib.utils.ConvertUtil;
import com.tortatix.easdk_lib.utils.DeviceInfo;
import com.tortatix.easdk_lib.utils.XmlConfig;
import com.tortatix.oversea.login.LoginType;
import com.tortatix.oversea.login.ThirdPartyLoginCallback;
import com.tortatix.oversea.login.ThirdPartyLoginManager;
import com.tortatix.oversea.login.ThirdPartyLoginResult;
import com.tortatix.permission.newapi.PermissionUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class FragmentStartLogin extends BaseFragment {

    @ViewMapping(type = "id", str_ID = "ea_login_view_avatar")
    private ImageView avatarView;

    @ViewMapping(type = "id", str_ID = "ea_user_name")
    private TextView userNameView;

    @ViewMapping(type = "id", str_ID = "ea_user_type")
    private ImageView loginTypeIcon;

    @ViewMapping(type = "id", str_ID = "ea_login_text")
    private TextView loginTextView;

    @ViewMapping(type = "id", str_ID = "ea_user_login_phone")
    private ConstraintLayout phoneLoginButton;

    @ViewMapping(type = "id", str_ID = "ea_user_login_google")
    private ConstraintLayout googleLoginButton;

    @ViewMapping(type = "id", str_ID = "ea_user_login_facebook")
    private ConstraintLayout fbLoginButton;

    @ViewMapping(type = "id", str_ID = "ea_find_guest")
    private TextView findGuestButton;

    @ViewMapping(type = "id", str_ID = "ea_guest_login")
    private TextView guestLoginButton;

    @ViewMapping(type = "id", str_ID = "ea_login_copy_ndid")
    private View copyNdidView;

    /**
     * Cached login taken from UserSession in initData. A login type of "ge" marks the current
     * account as a guest, which turns the phone, Google and Facebook buttons into bind prompts.
     */
    private CommonLoginBean loginBean;

    /**
     * First player of the cached login's player list, or null when that list is missing or empty.
     * Its id is the guest player sent to mergeAccounts when binding a third-party account.
     */
    private PlayerBean currentPlayer;

    /**
     * Written only by the bind dialog buttons and read when a third-party sign-in succeeds. True
     * sends the result to bindThirdParty and false to loginWithThirdParty. It keeps its last value
     * until the dialog sets it again.
     */
    private boolean isBinding = false;

    private void saveRecoverCode(CommonLoginBean loginBean) {
        // Acts only when the first player is flagged new with "1"; returning players and a null or
        // empty list do nothing. The recover code is then stored in preferences, shown in a toast,
        // written to a file keyed by the player id, and a second toast confirms the save.
        if (loginBean.getPlayerList() != null && !loginBean.getPlayerList().isEmpty() &&
                "1".equals(loginBean.getPlayerList().get(0).getIsNewUser())) {
            AppPreferences.setRecoverCode(activity, loginBean.getPlayerList().get(0).getRecoverCode());
            ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, "ea_recover_code_num_text") + ": " + loginBean.getPlayerList().get(0).getRecoverCode());
            FileSaver.saveRecoverCode(activity, loginBean.getPlayerList().get(0).getPlayerId(), loginBean.getPlayerList().get(0).getRecoverCode());
            ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity, "ea_base_code_saved"));
        }

    }

    private void showGuestLoginConfirm(final CommonLoginBean loginBean, final PlayerLoginResultBean result) {
        // The dialog cannot be cancelled, so its OK button is the only way forward. The result
        // reaches LoginHelper and the activity closes only after the user confirms, with the
        // recover code saved first.
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "ea_lib_alert_title"))
                .setMessage(ResourceUtils.getString(activity, "ea_lib_guest_login_hint_text"))
                .setPositiveButton(ResourceUtils.getString(activity, "ea_lib_alert_ok_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveRecoverCode(loginBean);
                                LoginHelper.onLoginResult(result);
                                activity.finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Player login with account type "user" whose success opens the guest confirm dialog instead
     * of finishing at once. In this class only loginAsGuest calls it, with the first player of a
     * fresh device-bind response.
     */
    private void loginWithPlayer(final CommonLoginBean loginBean, String playerId) {
        ApiRequests.loginPlayer(activity, loginBean.getLoginId(), loginBean.getLoginType()
                , playerId, loginBean.getToken(), "user")
                .subscribe(new BasePlayerLoginObserver(activity) {
                    @Override
                    protected void handleLoginResult(PlayerLoginResultBean result) {
                        // The base observer's handling runs before the confirm dialog is shown.
                        super.handleLoginResult(result);
                        showGuestLoginConfirm(loginBean, result);
                    }

                    @Override
                    protected void onSuccess(PlayerLoginResultBean data) {
                        // Success goes through handleLoginResult, so the overridden version above
                        // is the one that runs.
                        handleLoginResult(data);
                    }

                    @Override
                    protected String setTag() {
                        // The tag is this fragment's toString, so every request made by one
                        // instance carries the same tag.
                        return FragmentStartLogin.this.toString();
                    }
                });
    }

    /**
     * Same player-login request, but with a caller-chosen account type and no dialog. Fresh logins
     * and binds pass "user", and quickLogin passes "token" to reuse the cached token. On success
     * the result is reported and the login activity closes.
     */
    private void bindAndLogin(final CommonLoginBean loginBean, String playerId, String accountType) {
        ApiRequests.loginPlayer(activity, loginBean.getLoginId(), loginBean.getLoginType()
                , playerId, loginBean.getToken(), accountType)
                .subscribe(new BasePlayerLoginObserver(activity) {
                    @Override
                    protected void handleLoginResult(PlayerLoginResultBean result) {
                        super.handleLoginResult(result);
                        LoginHelper.onLoginResult(result);
                        FragmentStartLogin.this.activity.finish();
                    }

                    @Override
                    protected void onSuccess(PlayerLoginResultBean data) {
                        handleLoginResult(data);
                    }

                    @Override
                    protected String setTag() {
                        return FragmentStartLogin.this.toString();
                    }
                });
    }

    private void startThirdPartyLogin(final LoginType loginType) {
        // Each callback makes the avatar clickable again, which undoes the disable done by the
        // Facebook button. Cancel and error show a type-specific toast and report a failure; error
        // reports the throwable's message and cancel reports a fixed text.
        ThirdPartyLoginManager.getInstance().login(activity, loginType, new ThirdPartyLoginCallback() {
            @Override
            public void onCancel() {
                avatarView.setClickable(true);
                ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity,
                        ConvertUtil.getCancelTipKey(loginType)));
                DfgaReporter.reportLoginFail(activity, ConvertUtil.toReportType(loginType), "login canceled");
            }

            @Override
            public void onSuccess(ThirdPartyLoginResult loginResult) {
                avatarView.setClickable(true);
                // isBinding is read here, after the asynchronous sign-in returns, so the dialog
                // must set it before the sign-in starts.
                if (isBinding) {
                    // A bind needs both the guest player and the cached token. If either is null,
                    // the sign-in result is not used further.
                    if (currentPlayer != null && loginBean != null) {
                        bindThirdParty(currentPlayer.getPlayerId(),
                                loginBean.getToken(),
                                ConvertUtil.toChannel(loginType),
                                loginResult);
                    }
                } else {
                    loginWithThirdParty(ConvertUtil.toChannel(loginType), loginResult);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                avatarView.setClickable(true);
                ToastManager.getInstance(activity).makeCommonToast(ResourceUtils.getString(activity,
                        ConvertUtil.getErrorTipKey(loginType)));
                DfgaReporter.reportLoginFail(activity, ConvertUtil.toReportType(loginType), throwable.getMessage());
            }
        });
    }

    private void showBindDialog(final String channel) {
        // channel is "au", "fb" or "google"; any other value only changes isBinding. The negative
        // button logs in fresh and the positive button binds to the guest account. Dismissing the
        // dialog without a button leaves isBinding at its previous value.
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "ea_lib_alert_title"))
                .setMessage(ResourceUtils.getString(activity, "ea_lib_guide_to_bind_text"))
                .setNegativeButton(ResourceUtils.getString(activity, "ea_lib_alert_login_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleared before starting, so a third-party success takes the
                                // plain login path even after an earlier bind choice.
                                isBinding = false;
                                if (channel.equals("au")) {
                                    switchFragment(FragmentPhoneLogin.class, new Bundle());
                                } else if (channel.equals("fb")) {
                                    startThirdPartyLogin(LoginType.FB);
                                } else if (channel.equals("google")) {
                                    startThirdPartyLogin(LoginType.Google);
                                }
                            }
                        })
                .setPositiveButton(ResourceUtils.getString(activity, "ea_lib_alert_bind_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set before the sign-in starts, so a Google or Facebook success
                                // goes to bindThirdParty. Phone binding uses its own listener and
                                // does not read this flag.
                                isBinding = true;
                                if (channel.equals("au")) {
                                    startPhoneBind();
                                } else if (channel.equals("fb")) {
                                    startThirdPartyLogin(LoginType.FB);
                                } else if (channel.equals("google")) {
                                    startThirdPartyLogin(LoginType.Google);
                                }

                            }
                        })
                .show();
    }

    private void loginWithThirdParty(final String channel, final ThirdPartyLoginResult loginResult) {
        // Sends the third-party user id, channel, token, email, avatar and name to the server; the
        // two fields in between are sent as empty strings.
        ApiRequests.loginByThirdParty(activity, loginResult.getUserId(), channel, loginResult.getToken(),
                "", "", loginResult.getEmail(), loginResult.getAvatar(), loginResult.getUserName())
                .subscribe(new UiObserver<CommonLoginBean>(activity) {
                    protected void handleResult(CommonLoginBean loginBean) {
                        // The response is stored in the session even when it has no players, so
                        // later screens see the new login.
                        UserSession.getInstance().setLoginBean(loginBean);
                        if (loginBean.getPlayerList() != null && !loginBean.getPlayerList().isEmpty()) {
                            UserSession.getInstance().setAccountName(channel);
                            // With several players the user picks one on FragmentSelectPlayer.
                            // With exactly one, for example a single new player, that player logs
                            // in directly with type "user".
                            if (loginBean.getPlayerList().size() > 1) {
                                FragmentStartLogin.this.switchFragment(FragmentSelectPlayer.class, null);
                            } else {
                                bindAndLogin(loginBean,
                                        loginBean.getPlayerList().get(0).getPlayerId(),
                                        "user");
                            }
                            // Checks the first player in both branches, so a new first player is
                            // reported even when the select screen was opened.
                            if ("1".equals(loginBean.getPlayerList().get(0).getIsNewUser())) {
                                AdEventReporter.reportNewLogin(FragmentStartLogin.this.activity,
                                        loginBean.getPlayerList().get(0).getPlayerId(),
                                        LoginChannelUtil.toLoginTypeCode(channel));
                                DfgaReporter.reportNewLogin(context, loginBean.getPlayerList().get(0).getPlayerId());
                            }
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // Only code -1 shows the network toast. Every error is reported as
                        // "code:message", so code 5 with message "x" becomes "5:x".
                        if (errorCode == -1) {
                            ToastManager.getInstance(context).makeCommonToast(
                                    ResourceUtils.getString(context, "ea_lib_login_net_error_text"));
                        }
                        DfgaReporter.reportLoginFail(context, LoginChannelUtil.normalizeThirdType(channel), errorCode + ":" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(CommonLoginBean data) {
                        handleResult(data);
                    }

                    @Override
                    protected String setTag() {
                        return FragmentStartLogin.this.toString();
                    }
                });
    }

    private void bindThirdParty(String guestPlayerId, String guestToken, final String channel,
                                final ThirdPartyLoginResult loginResult) {
        // Merges the guest player, sent with type "ge" and the guest token, into the third-party
        // identity. One field between email and avatar is sent as an empty string.
        ApiRequests.mergeAccounts(activity, guestPlayerId, "ge", guestToken,
                loginResult.getUserId(), channel, loginResult.getToken(),
                loginResult.getUserName(), loginResult.getEmail(), "", loginResult.getAvatar())
                .subscribe(new UiObserver<CommonLoginBean>(activity) {
                    protected void handleResult(CommonLoginBean loginBean) {
                        if (loginBean.getPlayerList() != null && !loginBean.getPlayerList().isEmpty()) {
                            // The pre-merge session bean is read before the session is overwritten
                            // below. The player that logs in is therefore the old session bean's
                            // first player, not the merged bean's.
                            CommonLoginBean commonLoginBean = UserSession.getInstance().getLoginBean();
                            // Without players in the session bean, the merge response changes
                            // nothing locally and no login follows.
                            if (commonLoginBean != null && commonLoginBean.getPlayerList() != null
                                    && !commonLoginBean.getPlayerList().isEmpty()) {
                                LoginHelper.updateLoginCache(loginBean);
                                UserSession.getInstance().setLoginBean(loginBean);
                                UserSession.getInstance().setAccountName(channel);
                                bindAndLogin(loginBean,
                                        commonLoginBean.getPlayerList().get(0).getPlayerId(),
                                        "user");
                            }
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // Bind errors are logged and toasted only for code -1; unlike
                        // loginWithThirdParty, no failure is reported to DfgaReporter.
                        Logger.log("FragmentStartLogin--- code = " + errorCode + " errorMsg = " + errorMsg);
                        if (errorCode == -1) {
                            ToastManager.getInstance(context).makeCommonToast(
                                    ResourceUtils.getString(context, "ea_lib_bind_net_error_text"));
                        }
                    }

                    @Override
                    protected void onSuccess(CommonLoginBean data) {
                        handleResult(data);
                    }

                    @Override
                    protected String setTag() {
                        return FragmentStartLogin.this.toString();
                    }
                });
    }

    /**
     * 设置登录视图
     */
    private void setupLoginView() {
        // 上报用户登录画面访问
        DfgaReporter.reportShowLoginView(activity);
        // 刷新登录状态视图
        refreshLoginState();
        // 清空账号名称
        UserSession.getInstance().setAccountName("");
        // 更新游客相关按钮（根据渠道配置显示或隐藏）
        updateGuestButtons();
        // 绑定各按钮的点击事件
        bindClickListeners();
    }


    /**
     * 根据登录状态刷新视图
     */
    private void refreshLoginState() {
        // An error state hides the account info and a logged-in state shows it. Any other state
        // gets the logged-out view.
        LoginHelper.LoginState loginState = LoginHelper.getLoginState();

        // 根据不同登录状态，分别进行相应的视图切换
        switch (loginState) {
            case error:
                // 显示异常状态
                hideLoginInfo();
                break;
            case login:
                // 显示已登录视图
                showLoggedInState();
                break;
            default:
                // 显示未登录视图
                showLoggedOutState();
                break;
        }
    }

    /**
     * 绑定各按钮的点击事件
     */
    private void bindClickListeners() {
        // 复制 NDID 按钮：短时间内连续点击后触发
        copyNdidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copyNdid runs only when ClickUtil reports a continuous-click run for these
                // arguments; other taps do nothing.
                if (ClickUtil.isContinuousClick(10, 5000L)) {
                    copyNdid();
                }
            }
        });

        // Google 登录按钮
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DfgaReporter.reportClickGoogleLoginButton(activity);
                // The same guest check is used by the Google, Facebook and phone buttons. A guest
                // is offered a bind, and a null or non-guest login starts a plain sign-in.
                if (loginBean != null && "ge".equals(loginBean.getLoginType())) {
                    // 显示绑定对话框
                    showBindDialog("google");
                } else {
                    // 启动 Google 登录流程
                    startThirdPartyLogin(LoginType.Google);
                }
            }
        });

        // Facebook 登录按钮
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DfgaReporter.reportClickFbLoginButton(activity);
                if (loginBean != null && "ge".equals(loginBean.getLoginType())) {
                    // 显示绑定对话框
                    showBindDialog("fb");
                } else {
                    // 启动 Facebook 登录流程
                    avatarView.setClickable(false);
                    // Only the Facebook path disables the avatar before starting; every sign-in
                    // callback turns it back on.
                    startThirdPartyLogin(LoginType.FB);
                }
            }
        });

        // 点击头像触发登录操作
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上报快速登录按钮点击
                DfgaReporter.reportClickGuestLoginText(activity);
                // The avatar acts as the main login button, and its effect depends on the
                // LoginHelper state read at click time.
                onLoginButtonClick();
            }
        });

        // 手机登录按钮
        phoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上报电话登录按钮点击事件
                DfgaReporter.reportClickPhoneLoginButton(activity);
                // 当前为游客账号时，显示绑定对话框
                if (loginBean != null && "ge".equals(loginBean.getLoginType())) {
                    // "au" in the dialog leads to phone login or startPhoneBind, depending on
                    // which button is pressed.
                    showBindDialog("au");
                } else {
                    // 启动手机登录页面
                    switchFragment(FragmentPhoneLogin.class, new Bundle());
                }
            }
        });

        // 查找游客按钮
        findGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button may be invisible on non-Google channels (see updateGuestButtons).
                onFindGuestClick();
            }
        });

        // 游客登录按钮
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            // Guest login always goes through the permission request, which calls loginAsGuest
            // when it allows.
            @Override
            public void onClick(View v) {
                // 上报游客登录按钮点击事件
                DfgaReporter.reportClickGuestButton(activity);
                // 请求存储权限后进行游客登录
                requestStoragePermission();
            }
        });
    }

    /**
     * 复制 NDID 到剪切板
     */
    private void copyNdid() {
        // 获取剪切板管理器
        ClipboardManager clipboard = (ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // 获取设备的 NDID
        String ndId = DeviceInfo.getUuid(activity);

        // 将 NDID 复制到剪切板
        ClipData clip = ClipData.newPlainText("ndid", ndId);

        // getSystemService can return null. In that case nothing is copied and no toast appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            // 显示复制成功的提示
            ToastUtil.showShortToast(
                    ResourceUtils.getString(activity, "ea_lib_login_copy_ndid"));
        }
    }


    /**
     * 处理头像点击
     */
    private void onLoginButtonClick() {
        // 获取当前的登录状态
        LoginHelper.LoginState loginState = LoginHelper.getLoginState();

        // 根据不同的登录状态，执行不同的操作
        switch (loginState) {
            case error:
                // The same dialog covers an error state and a missing cached login.
                showLoginStateError(); // 显示登录状态错误提示
                break;
            // A logged-in state reuses the last player through quickLogin. Any other state starts
            // guest login on the Google channel and shows the error dialog elsewhere.
            case login:
                // 处理已登录状态
                quickLogin(); // 快速登录
                break;
            default:
                // 处理未登录状态（默认点击）
                handleDefaultLogin();
                break;
        }
    }

    /**
     * 处理默认点击状态
     */
    private void handleDefaultLogin() {
        // 判断当前渠道是否为 Google 渠道
        if (XmlConfig.isGoogle(activity)) {
            // 请求存储权限
            requestStoragePermission();
        } else {
            // 显示登录状态错误提示
            showLoginStateError();
        }
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        // 请求权限的提示信息
        String[] rationale = {
                ResourceUtils.getString(activity, "ea_lib_permission_tip_first"),
                ResourceUtils.getString(activity, "ea_lib_permission_tip_second"),
                ResourceUtils.getString(activity, "ea_lib_permission_tip_third")
        };

        // 权限及其名称
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        // WRITE_EXTERNAL_STORAGE is the only permission asked, mapped to its display name. The
        // LinkedHashMap keeps entries in insertion order.
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ResourceUtils.getString(activity, "ea_lib_write_permission_text"));

        // 请求存储权限，处理权限回调
        PermissionUtil.requestPermission(activity, false, rationale, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> allGranted, List<String> refused, List<String> allRefused) {
                // One granted permission is enough, since only WRITE_EXTERNAL_STORAGE is
                // requested. Guest login needs it because the recover code is written to a file;
                // from Android R an app writes its own file there without it, and from Android 13
                // the system denies it outright.
                if ((allGranted != null && allGranted.size() > 0) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // 如果权限已经授予，进行游客登录
                    loginAsGuest();
                } else {
                    // 如果权限未授予，显示未授予权限提示
                    ToastManager.getInstance(activity).makeCommonToast(
                            ResourceUtils.getString(activity, "ea_lib_not_granted_hint_text"));
                }
            }
        });
    }


    /**
     * 查找游客按钮点击事件
     */
    private void onFindGuestClick() {
        // 上报找回 GUEST 按钮点击事件
        DfgaReporter.reportClickRetrieveGuestButton(activity);

        // A current guest is warned first and can cancel before opening FragmentFindGuest with an
        // empty Bundle. Other users go straight there with a null argument.
        if (loginBean != null && "ge".equals(loginBean.getLoginType())) {
            // 显示提示对话框
            new AlertDialog.Builder(activity)
                    .setTitle(ResourceUtils.getString(activity, "ea_lib_alert_title"))
                    .setMessage(ResourceUtils.getString(activity, "ea_lib_recover_code_ge_mind"))
                    .setPositiveButton(ResourceUtils.getString(activity, "ea_lib_alert_ok_text"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchFragment(FragmentFindGuest.class, new Bundle());
                                }
                            }).setNegativeButton(ResourceUtils.getString(activity, "ea_lib_alert_cancel_text"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 不做任何操作
                        }
                    }).show();
        } else {
            // 跳转到找回游客页面
            switchFragment(FragmentFindGuest.class, null);
        }
    }

    /**
     * 启动电话绑定页面
     */
    private void startPhoneBind() {
        // 设置绑定监听器
        FragmentPhoneBind.setBindListener(new FragmentPhoneBind.BindListener() {
            // The listener is static on FragmentPhoneBind and is set before the activity starts,
            // so the bind screen can call back into this instance.
            @Override
            public void onBindCancel() {
                // The static phone bind listener is cleared on cancel, on success, and when this
                // fragment is destroyed.
                FragmentPhoneBind.clearBindListener();
            }

            @Override
            public void onBindSuccess(CommonLoginBean commonLoginBean) {
                // Cleared before any other work, so the static reference is released even when the
                // response has no players.
                FragmentPhoneBind.clearBindListener();
                // 设置账户名称为手机号
                UserSession.getInstance().setAccountName("au");
                // 检查绑定成功后的返回结果
                if (commonLoginBean.getPlayerList() != null && !commonLoginBean.getPlayerList().isEmpty()) {
                    // 更新登录缓存
                    LoginHelper.updateLoginCache(commonLoginBean);
                    // 执行绑定并登录
                    bindAndLogin(commonLoginBean,
                            commonLoginBean.getPlayerList().get(0).getPlayerId(), "user");
                }
            }
        });
        // 启动电话绑定页面
        startActivity(ActivityPhone.createIntent(activity, FragmentPhoneBind.class, null));
    }

    /**
     * 设备绑定（游客登录）
     */
    private void loginAsGuest() {
        // 请求设备绑定API
        ApiRequests.deviceBind(activity)
                .subscribe(new BaseCommonLoginObserver(activity) {
                    @Override
                    protected void handleLoginSuccess(CommonLoginBean data) {
                        // The base observer's success handling runs before the guest-specific
                        // steps.
                        super.handleLoginSuccess(data);
                        // 设备绑定成功处理登录信息

                        // 如果玩家列表不为空，则更新用户信息
                        if (data.getPlayerList() != null && !data.getPlayerList().isEmpty()) {
                            // 设置账号名称为GUEST
                            UserSession.getInstance().setAccountName("ge");
                            // 新用户上报
                            if ("1".equals(data.getPlayerList().get(0).getIsNewUser())) {
                                AdEventReporter.reportNewLogin(FragmentStartLogin.this.activity,
                                        data.getPlayerList().get(0).getPlayerId(),
                                        LoginChannelUtil.toLoginTypeCode("ge"));
                                DfgaReporter.reportNewLogin(context, data.getPlayerList().get(0).getPlayerId());
                            }
                            // 处理设备绑定登录后的信息
                            loginWithPlayer(data, data.getPlayerList().get(0).getPlayerId());
                        }
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {
                        // Base error handling runs first, then the failure is reported under type
                        // "ge" as "code:message".
                        super.onError(code, errorMsg);
                        // 上报登录异常事件
                        DfgaReporter.reportLoginFail(context, "ge", code + ":" + errorMsg);
                    }

                    // Success goes through handleLoginSuccess, so the override above runs.
                    @Override
                    protected void onSuccess(CommonLoginBean data) {
                        // 在成功回调中处理登录成功逻辑
                        handleLoginSuccess(data);
                    }

                    @Override
                    protected String setTag() {
                        return FragmentStartLogin.this.toString();
                    }
                });
    }

    /**
     * 快速登录
     */
    private void quickLogin() {
        // 检查登录信息是否存在
        if (loginBean == null) {
            // 登录信息为空，显示登录状态错误提示
            showLoginStateError();
            // Quick login needs the cached bean for its token and last player id.
            return;
        }

        // 使用上次登录的角色进行快速登录
        bindAndLogin(loginBean, loginBean.getLastLoginPlayerId(), "token");
    }


    /**
     * 显示登录状态错误提示
     */
    private void showLoginStateError() {
        // 显示登录状态错误提示对话框
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "ea_lib_alert_title"))
                .setMessage(ResourceUtils.getString(activity, "ea_lib_login_state_error_tip"))
                .setPositiveButton(ResourceUtils.getString(activity, "ea_lib_alert_ok_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击确定按钮后不执行任何操作
                            }
                        })
                .show();
    }

    /**
     * 更新游客按钮的显示/隐藏状态
     */
    private void updateGuestButtons() {
        // 检查当前渠道是否为 Google 渠道
        if (!XmlConfig.isGoogle(activity)) {
            // 如果不是 Google 渠道，则隐藏游客按钮
            findGuestButton.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the buttons' layout space. This method only hides them and never
            // makes them visible.
            guestLoginButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示未登录状态的视图
     */
    private void showLoggedOutState() {
        // 更改登录信息显示
        loginTypeIcon.setVisibility(View.INVISIBLE);
        // The icon and name are hidden but the avatar stays, so it can still be tapped.
        userNameView.setVisibility(View.INVISIBLE);
        // Google channel builds get the guest-login text; other channels hide the text, matching
        // the hidden guest buttons.
        if (XmlConfig.isGoogle(activity)) {
            // 如果是 Google 渠道，设置"登录游客"文本
            loginTextView.setText(
                    ResourceUtils.getString(activity, "ea_lib_login_guest_login_text"));
        } else {
            // 如果不是 Google 渠道，隐藏快速登录文本
            loginTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示已登录状态的视图
     */
    private void showLoggedInState() {
        // 检查登录信息是否存在
        if (loginBean == null) {
            // 隐藏登录信息
            hideLoginInfo();
            // With no cached bean the info is hidden, as in the error state.
            return;
        }

        // 获取登录类型、快速登录文本等信息
        String loginType = loginBean.getLoginType();
        String quickLoginText = ResourceUtils.getString(activity, "ea_lib_quick_login_text");
        // 显示用户类型图标和名称
        loginTypeIcon.setVisibility(View.VISIBLE);
        userNameView.setVisibility(View.VISIBLE);

        // 根据不同的登录类型，获取相应的资源 ID
        int resId = -1;
        // The login type picks the icon: "au", "google", "fb" or "ge". Any other type leaves resId
        // at -1 and keeps the layout's icon.
        if ("au".equals(loginType)) {
            // 手机登录
            resId = ResourceUtils.getDrawableId(activity, "ea_account_big_phone");
        } else if ("google".equals(loginType)) {
            // Google 登录
            resId = ResourceUtils.getDrawableId(activity, "ea_account_big_google");
        } else if ("fb".equals(loginType)) {
            // Facebook 登录
            resId = ResourceUtils.getDrawableId(activity, "ea_account_big_fb");
        } else if ("ge".equals(loginType)) {
            // 游客登录
            resId = ResourceUtils.getDrawableId(activity, "ea_account_big_guest");
        }

        // 如果成功获取了资源 ID，更新登录类型图标
        if (resId != -1) {
            loginTypeIcon.setImageResource(resId);
        }

        // 更新快速登录文本
        loginTextView.setText(quickLoginText);

        // 根据用户的 playerId，获取游戏角色信息
        PlayerBean player = loginBean.getPlayerById(loginBean.getLastLoginPlayerId());
        // The player is looked up by the last-login id. If it is not found, the name and avatar
        // keep their layout defaults.
        if (player != null) {
            // 设置游戏角色姓名
            if (!TextUtils.isEmpty(player.getUsername())) {
                // An empty username leaves the layout's name text unchanged.
                userNameView.setText(player.getUsername());
            }
            // 设置圆形角色头像
            Glide.with(activity)
                    .load(player.getAvatar())
                    .apply(RequestOptions.errorOf(ResourceUtils
                            .getDrawableId(activity, "ea_account_career_login")))
                    .apply(RequestOptions.placeholderOf(ResourceUtils
                            .getDrawableId(activity, "ea_account_career_login")))
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarView);
        }
    }

    /**
     * 隐藏登录信息
     */
    private void hideLoginInfo(){
        // Only the icon, name and login text are hidden; the avatar stays visible.
        loginTypeIcon.setVisibility(View.INVISIBLE);
        userNameView.setVisibility(View.INVISIBLE);
        loginTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * 创建视图
     */
    @Override
    protected View createContentView(View baseView) {
        // setupWindow runs before inflation, and injection must finish before setupLoginView,
        // because every listener and visibility change there writes to the injected view fields;
        // calling setupLoginView first would leave those fields null.
        setupWindow();
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException. It is
        // inflated without a parent.
        LinearLayout root = (LinearLayout) activity.getLayoutInflater().inflate(
                ResourceUtils.getLayoutId(activity, "ea_fragment_login_view"), null);
        ViewInjector.inject(this, root);
        setupLoginView();
        return root;
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // The login-begin event is reported each time data is initialised.
        AdEventReporter.reportLoginBegin(activity);
        loginBean = UserSession.getInstance().getLoginBean();
        // currentPlayer is set only when the cached login has at least one player; otherwise it
        // keeps its previous value, null at first.
        if (loginBean != null && loginBean.getPlayerList() != null && loginBean.getPlayerList().size() > 0) {
            currentPlayer = loginBean.getPlayerList().get(0);
        }
    }

    /**
     * 通知登录回调：用户取消登录
     */
    @Override
    public void onBackPressed() {
        // The cancel callback fires only when one is registered in UserSession.
        super.onBackPressed();
        if (UserSession.getInstance().getLoginCallback() != null) {
            UserSession.getInstance().getLoginCallback().onLoginCancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The phone bind listener is static and would outlive this fragment, so it is cleared here
        // too.
        FragmentPhoneBind.clearBindListener();
    }
}
