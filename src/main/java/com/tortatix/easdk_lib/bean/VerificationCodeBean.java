package com.tortatix.easdk_lib.bean;

/**
 * Payload of the verification-code request; callers only need it to be present.
 */
public class VerificationCodeBean {
    /**
     * There are no fields because the payload is never read; only a successful reply matters.
     */
    public VerificationCodeBean() {
    }
}
