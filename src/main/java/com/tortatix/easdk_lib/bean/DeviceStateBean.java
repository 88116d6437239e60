package com.tortatix.easdk_lib.bean;

/**
 * Device state of login/quick: an empty player id sends the user to the login screen.
 */
public class DeviceStateBean {
    private String player_id;

    public DeviceStateBean() {
    }

    /**
     * Null, not only empty, when the reply lacks player_id.
     */
    public String getPlayerId() {
        return player_id;
    }
}
