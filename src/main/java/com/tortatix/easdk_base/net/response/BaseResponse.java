/*
 * A plain holder that Gson fills from the envelope. The two-argument constructor builds the
 * client's own failure response, which leaves message_type and data null.
 */
package com.tortatix.easdk_base.net.response;

/**
 * Server envelope {"code":0,"message":"","message_type":"alert|toast","data":{...}}.
 * code 0 = success; -1 is the client's own network/empty-result code.
 */
public class BaseResponse<T> {
    /**
     * Gson maps JSON keys to these field names, for example message_type, so renaming a field
     * stops that key from being read.
     */
    private int code;
    private String message;
    private String message_type;
    private T data;

    public BaseResponse() {
    }

    public BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return message_type;
    }

    public T getResult() {
        return data;
    }
}
