/*
 * Data holder for the list of unreported events the server returns. Each UnLoggedEvent carries the
 * event name, its string parameters, and the player, role and server it belongs to, plus money
 * fields for a payment. Fields have getters only, so nothing in these classes sets them.
 */
package com.tortatix.easdk_lib.bean;

import java.util.List;
import java.util.Map;

/**
 * Server-side events of the player that this device has not reported yet.
 */
public class UserEventGetBean {
    /**
     * No default list is created, so this stays null if it is never set; check it before
     * iterating.
     */
    private List<UnLoggedEvent> events_unlogged;

    public UserEventGetBean() {
    }

    public List<UnLoggedEvent> getEventsUnLogged() {
        return events_unlogged;
    }

    /**
     * One event; an event named "thirdpay" is a payment (money, currency, product_id).
     */
    public static class UnLoggedEvent {
        private String event_name;
        private Map<String, String> event_value;
        private String player_id;
        private String role_id;
        private String server_id;
        /**
         * Only a payment event uses this value; for any other event it stays 0.0 unless it is
         * filled in.
         */
        private double money;
        private String currency;
        private String product_id;

        public UnLoggedEvent() {
        }

        public String getEventName() {
            return event_name;
        }

        public Map<String, String> getEventValue() {
            return event_value;
        }

        public String getPlayerId() {
            return player_id;
        }

        public String getRoleId() {
            return role_id;
        }

        public String getServerId() {
            return server_id;
        }

        public double getMoney() {
            return money;
        }

        public String getCurrency() {
            return currency;
        }

        public String getProductId() {
            return product_id;
        }
    }
}
