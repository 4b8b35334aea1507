/*
 * Drives one AdTask on its handler thread, either streaming the URL into the task's file or, when
 * posted after a cancel, deleting that file. Both paths finish in end, which stores the final row,
 * posts a notification unless the task was canceled, drops the task from AdManager's registry,
 * tells the dialogs through DialogRegistry and quits the thread.
 */
package com.fc.lk.sdk.download;

import com.fc.lk.sdk.event.DialogRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs on the task's handler: downloads the file in chunks, or, once the task is canceled,
 * removes what it wrote. A download stopped by a cancel leaves the cleanup to the runnable that
 * the cancel posts.
 */
public class AdTaskRunnable implements Runnable {

    private final AdTask task;

    public AdTaskRunnable(AdTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The canceled flag is read when this runnable runs, so one class serves both the first
        // download run and any cancel run posted later to the same handler.
        if (task.canceled) {
            cancel();
        } else {
            download();
        }
    }

    private void download() {
        DownloadInfo info = task.downloadInfo;
        // The row is marked as downloading before the connection opens, so the stored state and
        // the notification show progress even if connecting takes the whole timeout.
        task.setStatus(AdTask.Status.Status_running);
        info.state = DownloadInfo.STATE_DOWNLOADING;
        task.downloadDao.update(info);
        task.notifyState(info.state);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(info.path);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // Checking canceled before each read stops the loop within one 8 KB chunk of a
                // cancel; the partial file is left for the cancel runnable to delete.
                while (!task.canceled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Both streams are closed in finally, whether the loop ends normally, through a
                // cancel or through an I/O error.
                out.close();
                in.close();
            }
            // A canceled download ends here without calling end, because the cancel runnable
            // queued behind it does that.
            if (!task.canceled) {
                end(DownloadInfo.STATE_FINISHED, AdTask.Status.Status_finished);
            }
        } catch (IOException e) {
            // After a cancel, a failure is also left to the cancel runnable; otherwise the partial
            // file is removed and the task ends as failed.
            if (!task.canceled) {
                new File(info.path).delete();
                end(DownloadInfo.STATE_FAILED, AdTask.Status.Status_failed);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Does nothing for a task that has already ended; that and the download run on the same
     * thread.
     */
    private void cancel() {
        // Comparing with the registered task skips a cancel that arrives after end has removed
        // this task, or after a new task has taken the same adId.
        if (AdManager.getInstance().taskRegistry.tasks.get(task.downloadInfo.adId) == task) {
            new File(task.downloadInfo.path).delete();
            // Ends with the state the row already holds, such as STATE_DOWNLOADING, so a canceled
            // download keeps its last state and gets no notification.
            end(task.downloadInfo.state, AdTask.Status.Status_canceled);
        }
    }

    /**
     * Keeps the last state, takes the task out of the registry and tells the dialogs.
     */
    private void end(int state, AdTask.Status status) {
        task.downloadInfo.state = state;
        task.downloadDao.update(task.downloadInfo);
        if (status != AdTask.Status.Status_canceled) {
            task.notifyState(state);
        }
        task.setStatus(status);
        // Removing the task lets the next AdManager.start for this adId begin a new download
        // instead of showing the cancel dialog.
        AdManager.getInstance().taskRegistry.tasks.remove(task.downloadInfo.adId);
        DialogRegistry.getInstance().send(1, task.downloadInfo.adId);
        // quitSafely lets messages that are already due run and then stops the task's thread; a
        // runnable posted after that is dropped.
        task.handler.getLooper().quitSafely();
    }
}
