/*
 * Holds the state of one app download: its DownloadInfo, the DAO that stores it, a dedicated
 * HandlerThread on which AdTaskRunnable runs, and the canceled flag that the download loop polls.
 * notifyState turns a DownloadInfo state into a status-bar notification keyed by the ad id, so
 * each update replaces the last one for that download.
 */
package com.fc.lk.sdk.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;

/**
 * One app download. Its AdTaskRunnable runs on handler, a thread of its own.
 */
public class AdTask {

    /**
     * Follows the task's life: waiting until the runnable starts, running during the download,
     * then finished, failed or canceled as AdTaskRunnable.end sets it.
     */
    public enum Status {
        Status_waiting, Status_running, Status_finished, Status_failed, Status_canceled
    }

    private static final String CHANNEL = "lk_download";

    private final Context context;
    public final DownloadInfo downloadInfo = new DownloadInfo();
    public final DownloadDao downloadDao;
    public final Handler handler;
    /**
     * Read by the download between two chunks.
     */
    public volatile boolean canceled;
    /**
     * Volatile because the handler thread writes it while other threads may read it.
     */
    private volatile Status status = Status.Status_waiting;

    AdTask(Context context, String adId, String url, String appName) {
        this.context = context;
        downloadInfo.adId = adId;
        downloadInfo.url = url;
        downloadInfo.appName = appName;
        // The file is named after the ad id in the app's files directory, so a repeated download
        // of the same ad writes to the same path.
        downloadInfo.path = new File(context.getFilesDir(), adId + ".apk").getPath();
        downloadDao = new DownloadDao(context);
        // Each task starts its own thread, and AdTaskRunnable.end quits its looper when the task
        // ends.
        HandlerThread thread = new HandlerThread("LK_Download_" + adId);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Shows the state in the status bar, titled with the app's name.
     */
    public void notifyState(int state) {
        String text;
        // Any state other than downloading, finished or failed, such as STATE_STOPPED or
        // STATE_CANCELED, gets the canceled text.
        switch (state) {
            case DownloadInfo.STATE_DOWNLOADING:
                text = "下载中";
                break;
            case DownloadInfo.STATE_FINISHED:
                text = "下载完成";
                break;
            case DownloadInfo.STATE_FAILED:
                text = "下载失败";
                break;
            default:
                text = "下载已取消";
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification needs a channel; creating a channel that already exists
        // again does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // The id is the adId's hash, so each later state of the same download replaces the earlier
        // notification instead of adding a new one.
        manager.notify(downloadInfo.adId.hashCode(), builder
                .setSmallIcon(state == DownloadInfo.STATE_DOWNLOADING
                        ? android.R.drawable.stat_sys_download
                        : android.R.drawable.stat_sys_download_done)
                .setContentTitle(downloadInfo.appName)
                .setContentText(text)
                .build());
    }
}
