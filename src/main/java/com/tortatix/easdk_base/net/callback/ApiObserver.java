package com.tortatix.easdk_base.net.callback;

import com.tortatix.easdk_base.net.response.BaseResponse;

import io.reactivex.Observer;

/**
 * Callback type of the request methods: an observer of the server envelope.
 */
public interface ApiObserver<T> extends Observer<BaseResponse<T>> {
}
