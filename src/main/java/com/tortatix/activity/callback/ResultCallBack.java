package com.tortatix.activity.callback;

/**
 * Answers one message of the page; the result string is handed back to the page's script.
 */
public interface ResultCallBack {
    void onResult(String result);
}
