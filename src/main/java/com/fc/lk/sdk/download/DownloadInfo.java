/*
 * Plain data for one download: AdTask fills it, AdTaskRunnable updates it and DownloadDao writes
 * it column by column.
 */
package com.fc.lk.sdk.download;

/**
 * One app download, as DownloadDao keeps it.
 */
public class DownloadInfo {

    public static final int STATE_DOWNLOADING = 0;
    /**
     * Stopped by the user; the row is then canceled.
     */
    public static final int STATE_STOPPED = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_FAILED = 3;
    /**
     * Only shown, never kept: the moment of a cancel.
     */
    public static final int STATE_CANCELED = 7;

    public String adId;
    public String url;
    /**
     * The file in app storage that the download writes.
     */
    public String path;
    public String appName;
    /**
     * One of the STATE_ constants; AdTaskRunnable sets downloading, finished or failed.
     */
    public int state;
    /**
     * DownloadDao stores this as 0 or 1.
     */
    public boolean canceled;
}
