package com.tortatix.easdk_lib.bean;

import java.util.List;

/**
 * A login account (login_type "ge", "au", "fb" or "google") with its players and bound
 * third-party accounts. Also kept in the local login cache, so every field is serialised.
 */
public class CommonLoginBean {
    /**
     * Field names are the JSON keys of both the server reply and the local cache; renaming one
     * loses the values already cached.
     */
    private String token;
    private String login_id;
    private String login_type;
    private String username;
    private String avatar;
    private List<ThirdBean> thirds;
    private List<PlayerBean> player_list;
    /** Set on the client only: the player chosen last. */
    private String last_login_player_id;

    public CommonLoginBean() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginId() {
        return login_id;
    }

    public String getLoginType() {
        return login_type;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<ThirdBean> getThirds() {
        return thirds;
    }

    public List<PlayerBean> getPlayerList() {
        return player_list;
    }

    /**
     * The player with that id, or null when the list does not hold it.
     */
    public PlayerBean getPlayerById(String playerId) {
        // A missing list or id gives null instead of throwing; null entries are skipped.
        if (player_list == null || playerId == null) {
            return null;
        }
        for (PlayerBean player : player_list) {
            // If an id appears twice, the first match wins.
            if (player != null && playerId.equals(player.getPlayerId())) {
                return player;
            }
        }
        return null;
    }

    public String getLastLoginPlayerId() {
        return last_login_player_id;
    }

    public void setLastLoginPlayerId(String last_login_player_id) {
        this.last_login_player_id = last_login_player_id;
    }
}
