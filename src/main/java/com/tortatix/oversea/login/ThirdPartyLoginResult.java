/*
 * Holds what a successful sign-in returned. The manager only builds it with a non-empty user id
 * and token; email, avatar and name may be empty.
 */
package com.tortatix.oversea.login;

/**
 * 第三方账号登录结果
 */
public class ThirdPartyLoginResult {
    private final String userId;
    private final String token;
    private final String email;
    private final String avatar;
    private final String userName;

    /**
     * The parameter order is id, token, email, avatar and then name. The manager passes the
     * account's getName() last, as userName.
     */
    public ThirdPartyLoginResult(String userId, String token, String email, String avatar, String userName) {
        this.userId = userId;
        this.token = token;
        this.email = email;
        this.avatar = avatar;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }
}
