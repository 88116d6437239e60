package com.tortatix.easdk_lib.bean;

/**
 * A player (game account) of a login account; is_new_user "1" marks a new one.
 */
public class PlayerBean {
    private String player_id;
    private String username;
    private String avatar;
    /**
     * Kept as text: compare with "1" rather than parse it.
     */
    private String is_new_user;
    private String recover_code;

    public PlayerBean() {
    }

    public String getPlayerId() {
        return player_id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIsNewUser() {
        return is_new_user;
    }

    public String getRecoverCode() {
        return recover_code;
    }
}
