package com.tortatix.easdk_base.utils;

/**
 * Callback of work done off the main thread; results arrive on the main thread.
 */
public class BackgroundTask {
    /**
     * Extends ObjectStore.LoadCallback, so a Callback also fits wherever that type is taken.
     */
    public interface Callback<T> extends ObjectStore.LoadCallback<T> {
        void onResult(T result);

        void onFailure(Throwable error);
    }
}
