/*
 * Answers a web page's user-info request with a JSON result built from the current UserSession.
 * The app id is always set; player id, login type and role fields are set only when the matching
 * session object exists. The result is wrapped with code 0 and an empty message and handed to the
 * callback once. The data and webCloseCallback arguments are not read.
 */
package com.tortatix.easdk_lib.activity.action;

import android.content.Context;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.activity.ActivityApi;
import com.tortatix.easdk_lib.activity.bean.JsResultBean;
import com.tortatix.easdk_lib.activity.bean.JsUserInfo;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;

public class UserInfoAction implements JsAction {
    @Override
    public void execute(Context context, String data, ResultCallBack resultCallBack, ActivityApi.WebCloseCallback webCloseCallback) {
        JsUserInfo userInfo = new JsUserInfo();
        userInfo.setAppId(String.valueOf(UserSession.getInstance().getGameId()));
        PlayerLoginResultBean playerLoginResultBean = UserSession.getInstance().getPlayerLoginResult();
        // Each session part is checked on its own, so a logged-in player with no role yet still
        // gets uid and login type, while the role fields keep JsUserInfo's defaults.
        if (playerLoginResultBean != null) {
            userInfo.setUid(playerLoginResultBean.getPlayerId());
        }
        CommonLoginBean loginBean = UserSession.getInstance().getLoginBean();
        if (loginBean != null) {
            userInfo.setLoginType(loginBean.getLoginType());
        }
        RoleInfoBean roleInfoBean = UserSession.getInstance().getRoleInfo();
        if (roleInfoBean != null) {
            userInfo.setRoleId(roleInfoBean.getGameRoleId());
            userInfo.setServerId(roleInfoBean.getGameServerId());
            userInfo.setVip(roleInfoBean.getVip());
            userInfo.setLevel(roleInfoBean.getLevel());
        }
        // The result goes out as JSON with code 0 and an empty message around the user info.
        String json = JsonUtils.toJson(new JsResultBean(0, "", userInfo));
        Logger.debug("-Action- result json = " + json);
        resultCallBack.onResult(json);
    }
}
