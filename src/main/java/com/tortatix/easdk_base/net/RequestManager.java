/*
 * Pending requests live in a map from tag to the disposables of that owner. BaseObserver adds a
 * request when it subscribes and removes it when it ends; the owner calls cancelByTag when it goes
 * away. Every method locks the singleton.
 */
package com.tortatix.easdk_base.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Pending requests kept by tag (the owner's toString), so an owner going away can cancel them.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    private final Map<String, List<Disposable>> requests = new HashMap<>();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(String tag, Disposable d) {
        // A request with a null tag is not recorded, so no cancelByTag can reach it.
        if (tag == null) {
            return;
        }
        List<Disposable> list = requests.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            requests.put(tag, list);
        }
        list.add(d);
    }

    public synchronized void remove(String tag, Disposable d) {
        List<Disposable> list = requests.get(tag);
        if (list != null) {
            list.remove(d);
            // A tag whose last request has ended is dropped, so finished owners leave no entries
            // behind.
            if (list.isEmpty()) {
                requests.remove(tag);
            }
        }
    }

    public synchronized void cancelByTag(String tag) {
        // The list leaves the map before disposal, so later remove calls for these disposables
        // find nothing and do no work.
        List<Disposable> list = requests.remove(tag);
        if (list != null) {
            for (Disposable d : list) {
                d.dispose();
            }
        }
    }
}
