/*
 * Logs each GET or POST request that has a body, refuses to go on when the device has no network,
 * then logs the response status, elapsed time, headers and body, working as an OkHttp interceptor.
 * The response body is fully buffered and read only from copies, so the Response passed back up
 * the chain still has its body unread. Headers are also logged in decoded form through
 * HeaderDecoder.
 */
package com.tortatix.easdk_base.net.logging;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.net.exception.NetworkDisconnectedException;
import com.tortatix.easdk_base.utils.HeaderDecoder;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.NetworkUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class LogInterceptor implements Interceptor {

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    @Override
    public Response intercept(final Chain chain) throws IOException {
        long t1 = System.nanoTime();

        Request request = chain.request();
        // Only GET or POST requests that carry a body are logged, so a bodyless GET skips the
        // request log entirely.
        boolean postParamsFlag = ("POST".equalsIgnoreCase(request.method()) ||
                "GET".equalsIgnoreCase(request.method())) && request.body() != null;
        if (postParamsFlag) {
            Buffer buffer = new Buffer();
            RequestBody requestBody = request.body();
            request.body().writeTo(buffer);
            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // The charset comes from the Content-Type, with UTF-8 used when it names none.
                charset = contentType.charset(UTF8);
            }
            String paramsStr = "GET";
            if (charset != null) {
                paramsStr = buffer.readString(charset);
            }

            String msg = "------request log------"
                    .concat("\nurl->  ").concat(request.url().toString())
                    .concat("\nconnectTimeout->  ").concat(Integer.toString(chain.connectTimeoutMillis()))
                    .concat("\nreadTimeout->  ").concat(Integer.toString(chain.readTimeoutMillis()))
                    .concat("\nparamsStr->  ").concat(paramsStr.replace("&", "\nparamsStr->  "))
                    .concat("\n\nrequest headers->  \n").concat(request.headers().toString())
                    .concat("\n\nrequest headers decode->  \n")
                    .concat(HeaderDecoder.decode(request.headers().toString()));
            Logger.debug(msg);
        }

        // Runs after the request log but before proceed, so an offline request is still logged and
        // then fails with NetworkDisconnectedException without reaching the network.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            throw new NetworkDisconnectedException("network is disabled");
        }

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();

        // 不能直接用 response.body().string() 输出日志，那样会关闭响应流；这里读取缓冲区的副本
        boolean logFlag = ("GET".equalsIgnoreCase(request.method()) ||
                "POST".equalsIgnoreCase(request.method())) && response.body() != null;
        if (logFlag) {
            //打印响应数据
            String msgLog = "------response log------"
                    .concat("\nurl->  ").concat(request.url().toString())
                    .concat("\nnetwork code->  ").concat(String.valueOf(response.code()))
                    .concat("\ntime->  ").concat(String.format(Locale.getDefault(), "%.1fms", (t2 - t1) / 1e6d))
                    .concat("\n\nrequest headers->  \n").concat(response.headers().toString())
                    .concat("\n\nrequest headers decode->  \n")
                    .concat(HeaderDecoder.decode(response.headers().toString()));
            Logger.debug(msgLog);

            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            //Buffered the entire body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            String bodyStr = null;
            if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))
                    && HttpHeaders.hasBody(response)) {
                GzipSource gzippedResponseBody = null;
                // Decompresses a clone, so the still-compressed buffer stays in the response, and
                // the decompressed bytes go into a fresh Buffer used only for logging.
                gzippedResponseBody = new GzipSource(buffer.clone());
                buffer = new Buffer();
                try {
                    buffer.writeAll(gzippedResponseBody);
                } finally {
                    buffer.close();
                }
                bodyStr = buffer.clone().readString(UTF8);
            } else {
                bodyStr = buffer.clone().readString(UTF8);
            }
            // A 200 body is logged at info level, and a body with any other status at debug.
            if (response.code() == 200) {
                Logger.info(bodyStr);
            } else {
                Logger.debug(bodyStr);
            }
        }

        return response;
    }
}
