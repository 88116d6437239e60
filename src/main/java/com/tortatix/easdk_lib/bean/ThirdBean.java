package com.tortatix.easdk_lib.bean;

/**
 * A third-party account bound to the login account (third_type "fb" or "google").
 */
public class ThirdBean {
    private String third_type;
    private String third_id;
    private String third_username;

    public ThirdBean() {
    }

    /**
     * FragmentUserBind compares this only with "google" and "fb"; any other value hides no button.
     */
    public String getThirdType() {
        return third_type;
    }

    public String getThirdId() {
        return third_id;
    }

    public String getThirdUsername() {
        return third_username;
    }
}
