/*
 * Maps page URLs to web-view presenters in one process-wide instance, so a fragment can look up
 * the presenter for the URL it shows. Lookups never return null: a URL with no presenter gets a
 * shared do-nothing presenter. Empty URLs are ignored on register and unregister.
 */
package com.tortatix.easdk_lib.webcallback;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_lib.ui.FragmentWebView;

import java.util.HashMap;
import java.util.Map;

public final class WebCallbackRegistry {
    private static final FragmentWebView.WebViewPresenter emptyCallback = new EmptyPresenter();
    
    private Map<String, FragmentWebView.WebViewPresenter> callbacks;
    
    private static volatile WebCallbackRegistry instance;
    
    private WebCallbackRegistry() {
    }
    
    /**
     * Double-checked locking; the volatile field makes a fully constructed instance visible to
     * other threads.
     */
    public static WebCallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (WebCallbackRegistry.class) {
                if (instance == null) {
                    instance = new WebCallbackRegistry();
                }
            }
        }
        return instance;
    }
    
    /**
     * Created on first use by any of the three public methods.
     */
    private Map<String, FragmentWebView.WebViewPresenter> getCallbacks() {
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        return callbacks;
    }
    
    /**
     * The empty presenter is also returned for a URL registered with a null presenter and for a
     * null URL, since registration refuses empty keys.
     */
    public FragmentWebView.WebViewPresenter getCallback(String url) {
        FragmentWebView.WebViewPresenter callback = getCallbacks().get(url);
        if (callback == null) {
            return emptyCallback;
        }
        return callback;
    }
    
    public void registerCallback(String url, FragmentWebView.WebViewPresenter callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getCallbacks().put(url, callback);
    }
    
    public void unregisterCallback(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getCallbacks().remove(url);
    }
    
    private static class EmptyPresenter implements FragmentWebView.WebViewPresenter {
        @Override
        public void recordUrl(String url) {
            // do nothing.
        }
        
        @Override
        public void reloadUrl(String url) {
            // do nothing.
        }
    
        @Override
        public void attachContext(Context context) {
            
        }
    }
}
