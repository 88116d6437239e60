/*
 * Each subscription is recorded in RequestManager when it starts and removed from it when it
 * errors or completes. onError(Throwable) turns the failure into the subclass's onError(int,
 * String).
 */
package com.tortatix.easdk_base.net.observer;

import com.tortatix.easdk_base.net.RequestManager;
import com.tortatix.easdk_base.net.callback.ApiObserver;

import io.reactivex.disposables.Disposable;

/**
 * Registers each request under setTag() with RequestManager; a transport failure reaches
 * onError(-1, message). onNext is left to the subclasses.
 */
public abstract class BaseObserver<T> implements ApiObserver<T> {
    private Disposable disposable;
    private String requestTag;

    protected abstract void onSuccess(T result);

    protected abstract void onError(int code, String message);

    protected abstract String setTag();

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        // setTag runs once per subscription, and release uses the same stored tag, so the add and
        // the remove always match.
        requestTag = setTag();
        RequestManager.getInstance().add(requestTag, d);
    }

    @Override
    public void onError(Throwable e) {
        release();
        // The message can be null when the throwable carries none.
        onError(-1, e.getMessage());
    }

    @Override
    public void onComplete() {
        release();
    }

    private void release() {
        // disposable stays null if onSubscribe never ran, so there is nothing to remove.
        if (disposable != null) {
            RequestManager.getInstance().remove(requestTag, disposable);
        }
    }
}
