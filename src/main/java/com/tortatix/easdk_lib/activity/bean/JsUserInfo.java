/*
 * Write-only holder serialised by Gson for the page. The snake_case field names are the JSON keys
 * the page sees, and the camelCase setters fill them.
 */
package com.tortatix.easdk_lib.activity.bean;

/**
 * The user data the page gets from getUserMes.
 */
public class JsUserInfo {
    /**
     * With no getters, this data is only read through JSON serialisation; unset fields are null
     * and Gson leaves them out.
     */
    private String app_id;
    private String uid;
    private String login_type;
    private String role_id;
    private String server_id;
    private String vip;
    private String level;

    public void setAppId(String appId) {
        this.app_id = appId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLoginType(String loginType) {
        this.login_type = loginType;
    }

    public void setRoleId(String roleId) {
        this.role_id = roleId;
    }

    public void setServerId(String serverId) {
        this.server_id = serverId;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
