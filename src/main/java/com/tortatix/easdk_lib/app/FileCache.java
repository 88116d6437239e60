/*
 * Persists three SDK values as files in the app's cache directory: raw init text through FileUtil,
 * and login data and logged events as objects through ObjectStore. Each save and load pair builds
 * the same File from one fixed name, so a value is found only by the load paired with the save
 * that wrote it. Object loads report through a callback rather than a return value.
 */
package com.tortatix.easdk_lib.app;

import android.content.Context;

import com.tortatix.easdk_base.utils.FileUtil;
import com.tortatix.easdk_base.utils.ObjectStore;

import java.io.File;
import java.lang.reflect.Type;

public final class FileCache {

    /**
     * The name carries the same version text that Header sends as sdk_version.
     */
    private static final String CACHE_INIT = "initCache_6.4.1";
    private static final String CACHE_LOGIN_DATA = "loginData";
    private static final String CACHE_EVENT_LOGGED = "eventLogged";

    public static void saveInitCache(Context context, String data) {
        File cacheFile = new File(context.getCacheDir(), CACHE_INIT);
        FileUtil.writeText(cacheFile,data, false);
    }


    public static String loadInitCache(Context context) {
        File cacheFile = new File(context.getCacheDir(), CACHE_INIT);
        return FileUtil.readText(cacheFile);
    }

    public static <T> void saveLoginData(Context context, T data) {
        File cacheFile = new File(context.getCacheDir(), CACHE_LOGIN_DATA);
        ObjectStore.save(cacheFile, data);
    }

    public static <T> void loadLoginData(Context context, Class<T> clazz, ObjectStore.LoadCallback<T> callback) {
        File cacheFile = new File(context.getCacheDir(), CACHE_LOGIN_DATA);
        ObjectStore.load(cacheFile, clazz, callback);
    }

    public static <T> void saveEventLogged(Context context, T data) {
        File cacheFile = new File(context.getCacheDir(), CACHE_EVENT_LOGGED);
        ObjectStore.save(cacheFile, data);
    }

    /**
     * This takes a reflect Type rather than a Class, so a parameterized type such as a List of
     * some element type can be described.
     */
    public static <T> void loadEventLogged(Context context, Type type, ObjectStore.LoadCallback<T> callback) {
        File cacheFile = new File(context.getCacheDir(), CACHE_EVENT_LOGGED);
        ObjectStore.load(cacheFile, type, callback);
    }
}
