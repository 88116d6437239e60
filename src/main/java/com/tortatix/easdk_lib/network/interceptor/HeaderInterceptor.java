/*
 * Appends the aid query parameter, taken from the session's game id, and a URL-encoded headerdata
 * header to every request before passing it down the chain.
 */
package com.tortatix.easdk_lib.network.interceptor;

import android.content.Context;

import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.bean.Header;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * dos：拦截器，给接口拼头、拼aid
 */
public class HeaderInterceptor implements Interceptor {
    private Context context;

    public HeaderInterceptor(Context context) {
        // Keeps the application context so that an interceptor living as long as the client does
        // not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();

        // The parameter is appended, not replaced, so a request that already has aid ends up with
        // two.
        HttpUrl httpUrl = originRequest.url().newBuilder().addEncodedQueryParameter("aid", String.valueOf(UserSession.getInstance().getGameId())).build();

        Request.Builder builderRequest = originRequest.newBuilder()
                .addHeader("headerdata", URLEncoder.encode(Header.getHeaderJson(context), "UTF-8"))
                .url(httpUrl);

        return chain.proceed(builderRequest.build());
    }
}
