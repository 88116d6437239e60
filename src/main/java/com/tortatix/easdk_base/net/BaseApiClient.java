package com.tortatix.easdk_base.net;

import com.tortatix.easdk_base.net.logging.LogInterceptor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit over the subclass's base URL and client. Built on each call, so a base URL changed at
 * runtime is used by the next request.
 */
public abstract class BaseApiClient {

    protected BaseApiClient() {
    }

    protected abstract String getBaseUrl();

    protected abstract OkHttpClient.Builder getClientBuilder();

    /**
     * The client and Retrofit are rebuilt on every call. Retrofit rejects a base URL that does not
     * end in "/".
     */
    protected <S> S createService(Class<S> service) {
        // LogInterceptor goes after the subclass's own interceptors. The returned builder should
        // be fresh each time, because a shared builder gains another LogInterceptor per service.
        OkHttpClient client = getClientBuilder().addInterceptor(new LogInterceptor()).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(service);
    }
}
