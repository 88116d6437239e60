package com.tortatix.easdk_base.net.transformer;

import android.content.Context;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.net.response.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the request on the io thread and delivers on the main thread; a transport failure becomes a
 * response with code -1. The source type is the raw envelope so untyped service calls fit too.
 */
public class ResponseTransformer {

    /** The failure message is the readable text "ea_base_network_error_text" of the context. */
    public static <T> ObservableTransformer<BaseResponse, BaseResponse<T>> transform(Context context) {
        // The text is resolved once, when the transformer is made, not for each failure.
        return create(context == null ? null : ResourceUtils.getString(context, "ea_base_network_error_text"));
    }

    /** Without a context the failure message is the exception's own. */
    public static <T> ObservableTransformer<BaseResponse, BaseResponse<T>> transform() {
        return create(null);
    }

    private static <T> ObservableTransformer<BaseResponse, BaseResponse<T>> create(final String failureText) {
        return new ObservableTransformer<BaseResponse, BaseResponse<T>>() {
            @Override
            public ObservableSource<BaseResponse<T>> apply(Observable<BaseResponse> upstream) {
                return upstream
                        .map(new Function<BaseResponse, BaseResponse<T>>() {
                            @Override
                            public BaseResponse<T> apply(BaseResponse response) {
                                // The cast is unchecked: data keeps whatever type the converter
                                // built from the service's declared type.
                                return (BaseResponse<T>) response;
                            }
                        })
                        .onErrorReturn(new Function<Throwable, BaseResponse<T>>() {
                            @Override
                            public BaseResponse<T> apply(Throwable e) {
                                // Placed before the thread switches, so a failure arrives on the
                                // main thread as onNext with code -1, followed by onComplete;
                                // observers get no onError for it.
                                return new BaseResponse<T>(-1, failureText != null ? failureText : e.getMessage());
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
