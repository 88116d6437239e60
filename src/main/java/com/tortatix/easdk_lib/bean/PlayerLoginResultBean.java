package com.tortatix.easdk_lib.bean;

/**
 * Result of a player login: the id and token the game receives.
 */
public class PlayerLoginResultBean {
    /**
     * Gson sets only keys present in the reply; an absent one stays null.
     */
    private String player_id;
    private String token;

    public PlayerLoginResultBean() {
    }

    public String getPlayerId() {
        return player_id;
    }

    public String getToken() {
        return token;
    }
}
