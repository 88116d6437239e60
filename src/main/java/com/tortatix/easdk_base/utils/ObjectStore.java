/*
 * Persists an object as JSON and loads it back asynchronously. A load reads and parses the file on
 * the shared background pool, then posts exactly one callback to the main looper: onFailure for a
 * missing, empty or unreadable file, otherwise onResult. Malformed JSON reaches onResult as null,
 * because JsonUtils logs the error and returns null instead of throwing.
 */
package com.tortatix.easdk_base.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;

/**
 * Saves an object as JSON in a file and reads it back off the main thread; the callback runs on
 * the main thread, onFailure when the file is missing or unreadable.
 */
public class ObjectStore {

    /**
     * Both methods are called on the main thread, once per load.
     */
    public interface LoadCallback<T> {
        void onResult(T result);

        void onFailure(Throwable error);
    }

    /**
     * Bound to the main looper at class load, so results arrive on the main thread whichever
     * thread called load.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs synchronously on the caller's thread and overwrites the file; write errors are only
     * logged.
     */
    public static <T> void save(File file, T data) {
        FileUtil.writeText(file, JsonUtils.toJson(data), false);
    }

    public static <T> void load(final File file, final Type type, final LoadCallback<T> cb) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    String text = FileUtil.readText(file);
                    // readText returns null both for a missing file and for an I/O error, and both
                    // become this exception so they reach onFailure.
                    if (text == null || text.isEmpty()) {
                        throw new FileNotFoundException(file.getName() + " is empty or missing");
                    }
                    result = JsonUtils.fromJson(text, type);
                } catch (Throwable e) {
                    error = e;
                }
                // Result and error are copied into finals so the posted Runnable can read them.
                final T r = result;
                final Throwable err = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (err != null) {
                            cb.onFailure(err);
                        } else {
                            cb.onResult(r);
                        }
                    }
                });
            }
        });
    }
}
