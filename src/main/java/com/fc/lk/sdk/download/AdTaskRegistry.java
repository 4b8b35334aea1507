/*
 * Concurrent map of the running AdTasks by adId; AdManager adds them and AdTaskRunnable.end
 * removes them.
 */
package com.fc.lk.sdk.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloads that run now, by adId. A task leaves when it ends.
 */
public class AdTaskRegistry {

    public final Map<String, AdTask> tasks = new ConcurrentHashMap<String, AdTask>();
}
