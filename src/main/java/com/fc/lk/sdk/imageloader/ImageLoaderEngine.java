/*
 * Sends LoadTasks to the config's executors and keeps the last uri requested for each view.
 * LoadTask checks that uri before loading and again before delivering, so stale results are
 * dropped.
 */
package com.fc.lk.sdk.imageloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the load tasks and remembers which uri each view asked for last.
 */
final class ImageLoaderEngine {

    final ImageLoaderConfig config;
    /**
     * The latest uri asked for each view, keyed by DisplayTask.getId() as text.
     */
    final Map<String, String> uriByViewId = new ConcurrentHashMap<String, String>();
    final Map<String, ReentrantLock> uriLocks = new ConcurrentHashMap<String, ReentrantLock>();

    ImageLoaderEngine(ImageLoaderConfig config) {
        this.config = config;
    }

    /**
     * An image already in the memory cache goes to its own executor, so it does not wait
     * behind network loads.
     */
    void addLoadTask(LoadTask task) {
        (MemoryCache.get(task.memoryCacheKey) != null ? config.taskExecutorForCachedImages
                : config.taskExecutor).execute(task);
    }

    void cancelDisplayTask(DisplayTask task) {
        // After this, isCurrent is false for every pending task of the view, so none of their
        // results are delivered.
        uriByViewId.remove(task.getId() + "");
    }

    /**
     * False once a newer request, or a cancel, has replaced uri for the task's view.
     */
    boolean isCurrent(DisplayTask task, String uri) {
        // uri.equals against a missing entry is false, so a view that was never registered, or was
        // canceled, never counts as current.
        return uri.equals(uriByViewId.get(task.getId() + ""));
    }
}
