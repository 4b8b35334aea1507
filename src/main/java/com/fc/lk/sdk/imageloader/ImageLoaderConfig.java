/*
 * Copies the executors and downloader out of a Builder into final fields, so the loader's settings
 * cannot change after it is built.
 */
package com.fc.lk.sdk.imageloader;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * What the loader works with, fixed once it is built.
 */
public final class ImageLoaderConfig {

    final Executor taskExecutor;
    final Executor taskExecutorForCachedImages;
    final ImageDownloader downloader;

    ImageLoaderConfig(Builder builder) {
        taskExecutor = builder.taskExecutor;
        taskExecutorForCachedImages = builder.taskExecutorForCachedImages;
        downloader = builder.downloader;
    }

    /**
     * The fields left null are filled with defaults by ImageLoader.init.
     */
    public static class Builder {

        final Context context;
        /**
         * These three match the parameters of DefaultConfigFactory.createExecutor; the defaults
         * are three threads at priority NORM_PRIORITY - 2, that is 3, in FIFO order.
         */
        int threadPoolSize = 3;
        int threadPriority = Thread.NORM_PRIORITY - 2;
        int tasksProcessingType = DefaultConfigFactory.FIFO;
        Executor taskExecutor;
        Executor taskExecutorForCachedImages;
        ImageDownloader downloader;
        MemoryCache memoryCache;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
