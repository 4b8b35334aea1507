/*
 * One process-wide manager holds a registry that maps each ad id to its running download. start
 * either offers to cancel the running download of that ad or creates an AdTask, registers it and
 * posts its runnable to the task's own thread.
 */
package com.fc.lk.sdk.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fc.lk.sdk.ui.LkCancelDiaActivity;

/**
 * Starts app downloads, one at a time for each ad.
 */
public class AdManager {

    private static volatile AdManager instance;

    public final AdTaskRegistry taskRegistry = new AdTaskRegistry();

    private AdManager() {
    }

    public static AdManager getInstance() {
        // Double-checked locking on a volatile field builds the instance once, even when several
        // threads call at the same time.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Downloads url into app storage. While the download of adId runs, asks instead whether to
     * cancel it (LkCancelDiaActivity).
     */
    public void start(Context context, String adId, String url, String appName) {
        if (taskRegistry.tasks.containsKey(adId)) {
            Intent intent = new Intent(context, LkCancelDiaActivity.class).putExtra("adId", adId);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or Android throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        AdTask task = new AdTask(context.getApplicationContext(), adId, url, appName);
        // The task is registered before its runnable is posted, so a second start for the same
        // adId while it runs shows the cancel dialog instead of starting another download.
        taskRegistry.tasks.put(adId, task);
        task.handler.post(new AdTaskRunnable(task));
    }
}
