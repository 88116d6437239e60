/*
 * Sends BaseResponse streams through ResponseTransformer into a BgObserver subclass and records
 * which callback each one reaches. setUp replaces the IO scheduler with trampoline so scheduled
 * work runs on the calling thread. send() then idles the main looper so anything posted there is
 * delivered before the assertions run. The second test checks that RequestManager disposes a
 * pending request by the tag the observer reports.
 */
package com.tortatix.easdk_base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.tortatix.easdk_base.net.response.BaseResponse;
import com.tortatix.easdk_base.net.transformer.ResponseTransformer;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.observer2.BgObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ObserverRoutingTest {
    /**
     * Holds one label per callback, in delivery order. JUnit makes a fresh test instance, so each
     * test starts with this list empty.
     */
    private final List<String> seen = new ArrayList<>();

    private class Recorder extends BgObserver<String> {
        @Override
        protected void onSuccess(String result) {
            seen.add("ok:" + result);
        }

        @Override
        protected void onError(int code, String message) {
            seen.add(code + ":" + message);
        }

        /**
         * cancelByTag in the second test looks for this exact tag, so the two strings must match.
         */
        @Override
        protected String setTag() {
            return "page-1";
        }
    }

    @Before
    public void ioOnCallingThread() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        // RxJavaPlugins hooks are global, so without a reset the trampoline would stay in place
        // for other test classes.
        RxJavaPlugins.reset();
    }

    private void send(Observable<BaseResponse> source) {
        source.compose(ResponseTransformer.<String>transform()).subscribe(new Recorder());
        // Callbacks posted to the main thread wait in Robolectric's main looper until it is idled.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The TypeToken makes Gson read "data" as a String. The cast to the raw type matches the
     * Observable<BaseResponse> that the transformer takes.
     */
    private static Observable<BaseResponse> envelope(String json) {
        BaseResponse<String> r = JsonUtils.fromJson(json, new TypeToken<BaseResponse<String>>() {
        }.getType());
        return Observable.just((BaseResponse) r);
    }

    @Test
    public void responsesReachSuccessServerErrorAndTransportFailure() {
        send(envelope("{\"code\":0,\"message\":\"\",\"message_type\":\"toast\",\"data\":\"abc\"}"));
        send(envelope("{\"code\":1003,\"message\":\"bad token\",\"message_type\":\"alert\"}"));
        send(Observable.<BaseResponse>error(new IOException("refused")));
        // Code 0 goes to onSuccess with the data "abc".
        assertEquals("ok:abc", seen.get(0));
        // A nonzero code, 1003, goes to onError with the server's code and message.
        assertEquals("1003:bad token", seen.get(1));
        // A transport exception has no server code, so it arrives as -1 with "network error".
        assertEquals("-1:network error", seen.get(2));
    }

    @Test
    public void cancelByTagDisposesTheObserversPendingRequest() {
        AtomicBoolean disposed = new AtomicBoolean();
        // never() keeps the request pending forever, so only cancelling can end it. doOnDispose
        // records when that happens.
        send(Observable.<BaseResponse>never().doOnDispose(() -> disposed.set(true)));
        RequestManager.getInstance().cancelByTag("page-1");
        assertTrue(disposed.get());
        // Disposal must not call back at all, neither onSuccess nor onError.
        assertTrue(seen.isEmpty());
    }
}
