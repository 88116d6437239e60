/*
 * Reply object for the web page, turned into JSON by Gson.
 */
package com.tortatix.easdk_lib.activity.bean;

/**
 * Reply to the page: {"code":0,"msg":"","data":{...}}.
 */
public class JsResultBean {
    /**
     * Gson uses the field names as JSON keys, so renaming one changes the reply.
     */
    private int code;
    private String msg;
    private Object data;

    public JsResultBean(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
