/*
 * Builds JSON replies for the web page through JsResultBean.
 */
package com.tortatix.easdk_lib.activity;

import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.activity.bean.JsResultBean;

/**
 * Replies to the page; code 0 is success.
 */
public final class JsResultUtils {
    /**
     * Negative code used for every error reply built here.
     */
    public static final int CODE_ERROR = -1;

    private JsResultUtils() {
    }

    /**
     * Produces {"code":-1,"msg":message} and leaves data out, since Gson drops null fields by
     * default.
     */
    public static String error(String message) {
        return JsonUtils.toJson(new JsResultBean(CODE_ERROR, message, null));
    }
}
