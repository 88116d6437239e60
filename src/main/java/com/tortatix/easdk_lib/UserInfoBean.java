/*
 * Builds a read-only snapshot of the signed-in account from the UserSession singleton at
 * construction. Login fields and bound third-party accounts come from the stored login bean, and
 * player fields come from the session's current player. Nothing is refreshed afterwards, so a new
 * instance is needed after the session changes. A field stays null when its source is missing, and
 * the getters only return the captured values.
 */
package com.tortatix.easdk_lib;

import android.content.Context;

import com.tortatix.easdk_base.common.Proguard;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.ThirdBean;

/*
 * UserInfoBean
 *
 * Snapshot of the logged-in account, its bound third-party accounts and the current player.
 */
public class UserInfoBean implements Proguard {
    private String loginType;
    private String loginID;
    private String username;
    private String avatar;

    private String fbID;
    private String fbUsername;
    private String googleID;
    private String googleUsername;

    private String currentPlayerId;
    private String currentPlayerName;
    private String currentPlayerAvatar;
    private String onePlayerId;

    public UserInfoBean() {
        init();
    }

    private void init() {
        CommonLoginBean commonLoginBean = UserSession.getInstance().getLoginBean();
        // With no login bean stored, the login and third-party fields all stay null, but the
        // player fields below are still filled.
        if (null != commonLoginBean) {
            loginType = commonLoginBean.getLoginType();
            loginID = commonLoginBean.getLoginId();
            username = commonLoginBean.getUsername();
            avatar = commonLoginBean.getAvatar();

            if (null != commonLoginBean.getThirds()) {
                // Entries are matched on the exact thirdType. If several entries share a type, the
                // last one in the list wins, because each match overwrites the fields. Types other
                // than "fb" and "google" are ignored.
                for (ThirdBean thirdBean : commonLoginBean.getThirds()) {
                    if ("fb".equals(thirdBean.getThirdType())) {
                        fbID = thirdBean.getThirdId();
                        fbUsername = thirdBean.getThirdUsername();
                    }
                    if ("google".equals(thirdBean.getThirdType())) {
                        googleID = thirdBean.getThirdId();
                        googleUsername = thirdBean.getThirdUsername();
                    }
                }
            }
        }

        // getCurrentPlayer returns null unless both the login bean and the player login result are
        // stored and the result's player id appears in the login bean's player list.
        PlayerBean playerBean = UserSession.getInstance().getCurrentPlayer();
        if (null != playerBean) {
            currentPlayerId = playerBean.getPlayerId();
            currentPlayerName = playerBean.getUsername();
            currentPlayerAvatar = playerBean.getAvatar();
            // Set only when a current player exists: a player id of "123" becomes "5_123".
            onePlayerId = "5_" + currentPlayerId;
        }
    }

    /**
     * The Context argument is not read by this getter or the other login getters; each returns the
     * value captured in init.
     */
    public String getLoginType(Context context) {
        return loginType;
    }

    public String getLoginID(Context context) {
        return loginID;
    }

    public String getUsername(Context context) {
        return username;
    }

    public String getAvatar(Context context) {
        return avatar;
    }

    public String getFbID(Context context) {
        return fbID;
    }

    public String getFbUsername(Context context) {
        return fbUsername;
    }

    public String getGoogleID(Context context) {
        return googleID;
    }

    public String getGoogleUsername(Context context) {
        return googleUsername;
    }

    public String getCurrentPlayerId() {
        return currentPlayerId;
    }

    public String getCurrentPlayerName() {
        return currentPlayerName;
    }

    public String getCurrentPlayerAvatar() {
        return currentPlayerAvatar;
    }

    public String getOnePlayerId() {
        return onePlayerId;
    }

    @Override
    public String toString() {
        return "UserInfoBean{" +
                "loginType='" + loginType + '\'' +
                ", loginID='" + loginID + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", fbID='" + fbID + '\'' +
                ", fbUsername='" + fbUsername + '\'' +
                ", googleID='" + googleID + '\'' +
                ", googleUsername='" + googleUsername + '\'' +
                ", currentPlayerId='" + currentPlayerId + '\'' +
                ", currentPlayerName='" + currentPlayerName + '\'' +
                ", currentPlayerAvatar='" + currentPlayerAvatar + '\'' +
                ", onePlayerId='" + onePlayerId + '\'' +
                '}';
    }
}
