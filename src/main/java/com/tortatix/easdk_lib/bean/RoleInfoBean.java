/*
 * Holds the game's last submitted role and server as snake_case fields, so Gson reads and writes
 * the same keys. Server and role names can only be set, never read through a getter, so they leave
 * the object only through serialisation.
 */
package com.tortatix.easdk_lib.bean;

/**
 * The role the game last submitted (submitGameInfo).
 */
public class RoleInfoBean {
    /**
     * Unset fields stay null and Gson leaves them out of the JSON.
     */
    private String game_server_id;
    private String game_server_name;
    private String game_role_id;
    private String game_role_name;
    private String vip;
    private String level;

    /**
     * Gson and callers build an empty instance and fill it through the setters.
     */
    public RoleInfoBean() {
    }

    public String getGameServerId() {
        return game_server_id;
    }

    public void setGameServerId(String game_server_id) {
        this.game_server_id = game_server_id;
    }

    /**
     * There is no getter for the server name, so this value is only visible in serialised output.
     */
    public void setGameServerName(String game_server_name) {
        this.game_server_name = game_server_name;
    }

    public String getGameRoleId() {
        return game_role_id;
    }

    public void setGameRoleId(String game_role_id) {
        this.game_role_id = game_role_id;
    }

    /**
     * Likewise, the role name has no getter and is carried only through serialisation.
     */
    public void setGameRoleName(String game_role_name) {
        this.game_role_name = game_role_name;
    }

    /**
     * vip and level are kept as strings exactly as the game passed them.
     */
    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
