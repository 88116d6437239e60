/*
 * Lazily builds one shared API client whose base URL is ServerUrls.mapiUrl. Its OkHttp client adds
 * the headerdata header and the aid query parameter to every request, and attaches a separate
 * event listener to each call for logging and error reporting.
 */
package com.tortatix.easdk_lib.api;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.net.BaseApiClient;
import com.tortatix.easdk_lib.network.interceptor.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求client，用于新建请求Api客户端，主要用于service动态代理和事件监听等。
 */
public class NetworkClient extends BaseApiClient {
    /**
     * volatile makes other threads see the fully constructed instance once it is assigned, which
     * the double-checked lock in getInstance depends on.
     */
    private static volatile NetworkClient instance;
    private NetworkClient() {
    }
    public static NetworkClient getInstance() {
        if (instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    instance = new NetworkClient();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return ServerUrls.mapiUrl;
    }

    @Override
    protected OkHttpClient.Builder getClientBuilder() {
        return new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(AppContext.getContext()))
                .eventListenerFactory(new NetworkEventListener.NetworkEventListenerFactory())
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS);

    }

    public ApiService getApi() {
        return createService(ApiService.class);
    }
}
