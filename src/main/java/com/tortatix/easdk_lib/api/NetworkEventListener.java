/*
 * Logs the end or failure of each OkHttp call and reports errors through DfgaReporter. The factory
 * creates one listener per call with an increasing id. responseHeadersEnd and callFailed store the
 * response or the exception, and logEvent reads them to decide whether to report.
 */
package com.tortatix.easdk_lib.api;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.analytics.DfgaReporter;
import com.tortatix.easdk_lib.network.interceptor.UrlInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * okhttp请求过程监听
 */
public class NetworkEventListener extends EventListener {

    /**
     * Set only when response headers arrive, so it stays null for calls that fail before any
     * response.
     */
    private Response response;
    private IOException exception;

    private long callId;

    private NetworkEventListener(long callId) {
        super();
        this.callId = callId;
    }

    /**
     * If the request has a tag_group header, the logged URL keeps its path and query but takes
     * scheme, host and port from the server UrlInterceptor routes to. call.request() still holds
     * the tag header because it is the request as it was before interceptors ran.
     */
    private void logEvent(String method, Call call) {
        HttpUrl taggedUrl = UrlInterceptor.getTagUrl(call.request());
        HttpUrl httpUrl = call.request().url();
        String requestUrl;
        if(taggedUrl == null) {
            requestUrl = httpUrl.toString();
        } else {
            requestUrl = httpUrl.newBuilder().scheme(taggedUrl.scheme()).host(taggedUrl.host()).port(taggedUrl.port()).toString();
        }
        Logger.debug("-NetworkEventListener-" +
                "\ncallId       = " + callId +
                "\nrequestUrl   = " + requestUrl +
                "\nmethod       = " + method);

        // isSuccessful is false outside 200–299, so a call that completes with a 404 is reported
        // with code "404". A failed call never reaches this branch, because OkHttp calls
        // callFailed instead of callEnd.
        if("callEnd".equals(method) && response != null && !response.isSuccessful()) {
            // 请求失败，通常为未返回2xx的状态码
            DfgaReporter.reportNetErrorBasic(AppContext.getContext(), requestUrl, String.valueOf(response.code()));
            DfgaReporter.reportSdkNetworkError(AppContext.getContext(), requestUrl, String.valueOf(response.code()), response.message());
        }

        if("callFailed".equals(method) && exception != null) {
            // 请求失败，通常为网络错误
            Map<String, String> customData = new HashMap<>(3);
            // A null message becomes "" here and "error is null" in the SDK report below.
            customData.put("errorMsg", exception.getMessage() == null ? "" : exception.getMessage());
            customData.put("comment", "network error(connect error) or other error(exception)");
            DfgaReporter.reportNetError(AppContext.getContext(), requestUrl, "", customData);
            DfgaReporter.reportSdkNetworkError(AppContext.getContext(), requestUrl, "", exception.getMessage() == null ? "error is null" : exception.getMessage());
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        logEvent("callEnd", call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // Stored before logEvent runs, because logEvent only reports when this field is non-null.
        this.exception = ioe;
        logEvent("callFailed", call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        this.response = response;
    }

    public static class NetworkEventListenerFactory implements Factory {
        /**
         * Belongs to one factory, so ids start at 0 for each client, and getAndIncrement hands out
         * distinct ids across threads.
         */
        private final AtomicLong callIdCounter = new AtomicLong(0);

        @Override
        public EventListener create(final Call call) {
            return new NetworkEventListener(callIdCounter.getAndIncrement());
        }
    }
}
