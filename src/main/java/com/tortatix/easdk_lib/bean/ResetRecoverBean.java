package com.tortatix.easdk_lib.bean;

/**
 * Payload of user/updateRecoverCode; nothing reads its contents.
 */
public class ResetRecoverBean {
    /**
     * No fields, so Gson accepts any payload without mapping anything.
     */
    public ResetRecoverBean() {
    }
}
