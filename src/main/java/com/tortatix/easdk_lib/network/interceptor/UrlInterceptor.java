/*
 * Routes requests to one of two servers chosen by a tag_group header. getTagUrl maps "node" to
 * ServerUrls.apiUrl and "java" to ServerUrls.mapiUrl, ignoring case. rewriteRequest swaps in that
 * server's scheme, host and port, keeping path and query, and strips the tag header.
 * NetworkEventListener also calls getTagUrl so that its logs show the same rewritten address.
 */
package com.tortatix.easdk_lib.network.interceptor;

import android.text.TextUtils;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.api.ServerUrls;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * dos：url拦截器，就两个node和java服务，所以就两个
 */
public class UrlInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(rewriteRequest(chain.request()));
    }

    public static HttpUrl getTagUrl(Request request){
        String tagGroup = request.header("tag_group");
        HttpUrl httpUrl = null;
        // Returns null for a missing or empty header, an unknown tag, or a base URL that
        // HttpUrl.parse cannot read.
        if (TextUtils.isEmpty(tagGroup)) return null;

        if (tagGroup.equalsIgnoreCase("node")) {
            httpUrl = HttpUrl.parse(ServerUrls.apiUrl);
        }

        if (tagGroup.equalsIgnoreCase("java")) {
            httpUrl = HttpUrl.parse(ServerUrls.mapiUrl);
        }
        return httpUrl;
    }

    private Request rewriteRequest(Request request) {
        String oldUrl = request.url().toString();

        Logger.debug("-UrlInterceptor-getNewUrlRequest start: oldUrl:" + oldUrl);

        HttpUrl newHttpUrl = getTagUrl(request);
        // With no target, the request passes through unchanged and its tag header is still
        // attached.
        if (newHttpUrl == null) {
            Logger.warn("-UrlInterceptor-parse error or no tag, originalUrl: " + oldUrl);
            return request;
        }
        HttpUrl newUrl = request.url().newBuilder()
                .scheme(newHttpUrl.scheme())
                .host(newHttpUrl.host())
                .port(newHttpUrl.port())
                .build();

        Logger.debug("-UrlInterceptor-getNewUrlRequest start: newUrl:" + newUrl.toString());

        Request.Builder newRequestBuilder = request.newBuilder();
        // Removed so the routing header is not sent on to the server.
        newRequestBuilder.removeHeader("tag_group");
        newRequestBuilder.url(newUrl);
        return newRequestBuilder.build();
    }
}
