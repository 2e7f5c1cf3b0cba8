/*
 * Tracks preloads started through one screen, keyed by URL, and mirrors their progress onto
 * optional ProgressView widgets and caller listeners. startPreload records an entry and hands its
 * own internal listener to PreloadManager; progress events update the stored percentage and view,
 * while completion or error removes both the entry and the caller's listener and hides the view.
 * bindView lets a view created later attach to an entry still in flight and resume from the last
 * progress. When the lifecycle owner is destroyed both maps are cleared, so later events from
 * PreloadManager find nothing to update.
 */
package com.lanmera.preloadcache.widget;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanmera.preloadcache.PreloadListener;
import com.lanmera.preloadcache.PreloadManager;

import java.util.HashMap;

public class PreloadProgressManager {

    /**
     * Last known progress is kept alongside the view so a rebound view can show it.
     */
    private class ProgressEntry {
        ProgressView view;
        int progress;

        public ProgressEntry(ProgressView view) {
            this.view = view;
        }
    }

    private PreloadListener listener = new PreloadListener() {

        @Override
        public void onComplete(String type, String url, String path) {
            //View
            ProgressEntry pv = entries.remove(url);
            if (pv != null && pv.view != null) {
                pv.view.setVisibility(View.GONE);
            }

            //Callback
            PreloadListener listener = listeners.remove(url);
            if (listener != null) {
                listener.onComplete(type, url, path);
            }
        }

        @Override
        public void onError(String type, String url, String error) {
            //View
            ProgressEntry pv = entries.remove(url);
            if (pv != null && pv.view != null) {
                pv.view.setVisibility(View.GONE);
            }

            //Callback
            PreloadListener listener = listeners.remove(url);
            if (listener != null) {
                listener.onError(type, url, error);
            }
        }

        @Override
        public void onProgress(String type, String url, int progress) {
            //View
            ProgressEntry pv = findEntry(url);
            if (pv != null) {
                if (pv.view != null) {
                    pv.view.setProgress(progress);
                }
                pv.progress = progress;
            }

            //Callback
            PreloadListener listener = findListener(url);
            if (listener != null) {
                listener.onProgress(type, url, progress);
            }
        }
    };

    private HashMap<String, ProgressEntry> entries;
    private HashMap<String, PreloadListener> listeners;

    public PreloadProgressManager(LifecycleOwner owner) {
        entries = new HashMap<>(1);
        listeners = new HashMap<>(1);

        if (owner != null) {
            owner.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                void onDestroy() {
                    entries.clear();
                    listeners.clear();
                }
            });
        }
    }

    /**
     * Bind widget on webPage
     */
    public void bindView(String url, ProgressView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (entries.containsKey(url)) {
            ProgressEntry pv = findEntry(url);
            if (pv != null) {
                pv.view = view;
                view.setVisibility(View.VISIBLE);
                view.setProgress(pv.progress);
            } else {
                ProgressEntry progressEntry = new ProgressEntry(view);
                entries.put(url, progressEntry);
                view.setVisibility(View.VISIBLE);
                view.setProgress(progressEntry.progress);
            }
        } else {
            // A URL with no preload in flight gets its view hidden.
            view.setVisibility(View.GONE);
        }
    }

    public boolean isTracked(String url) {
        return entries.containsKey(url);
    }

    private ProgressEntry findEntry(String url) {
        return !TextUtils.isEmpty(url) ? entries.get(url) : null;
    }

    private PreloadListener findListener(String url) {
        return !TextUtils.isEmpty(url) ? listeners.get(url) : null;
    }

    /**
     * Start Preload.
     *
     * @param view     can be null;
     * @param listener can be null;
     */
    public void startPreload(Context context, String type, String url, ProgressView view, PreloadListener listener) {
        if (listener != null) {
            // A second listener for the same URL replaces the first.
            listeners.put(url, listener);
        }

        // A URL already in flight is not preloaded again and the passed view is not attached;
        // bindView does that.
        if (!isTracked(url)) {
            entries.put(url, new ProgressEntry(view));
            // The internal listener, not the caller's, goes to PreloadManager so it can route
            // events to entries and listeners.
            PreloadManager.getInstance().preload(context, type, url, this.listener);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setProgress(0);
            }
        }
    }
}
