/*
 * On a loader executor it checks that the view still wants this uri, takes the lock, and reads the
 * bitmap from MemoryCache or downloads and decodes it and caches it. It then posts the result to
 * the handler, where it is checked again before it reaches the listener. GIFs skip the cache and
 * decoding.
 */
package com.fc.lk.sdk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Loads one uri for one view on an executor thread and hands the result to the listener on
 * the handler's thread: a decoded Bitmap, or a GIF's bytes as they are. A result for a view
 * that has since asked for another uri is dropped.
 */
final class LoadTask implements Runnable {

    private final ImageLoaderEngine engine;
    private final Handler handler;
    private final String uri;
    private final DisplayTask displayTask;
    final String memoryCacheKey;
    private final ImageLoadingListener listener;
    private final ReentrantLock loadLock;

    LoadTask(ImageLoaderEngine engine, Handler handler, String uri, DisplayTask displayTask,
             String memoryCacheKey, ImageLoadingListener listener, ReentrantLock loadLock) {
        this.engine = engine;
        this.handler = handler;
        this.uri = uri;
        this.displayTask = displayTask;
        this.memoryCacheKey = memoryCacheKey;
        this.listener = listener;
        this.loadLock = loadLock;
    }

    @Override
    public void run() {
        // The download is skipped entirely when a newer request or a cancel has already replaced
        // this uri for the view.
        if (!engine.isCurrent(displayTask, uri)) {
            return;
        }
        boolean gif = ImageLoader.isGif(uri);
        // When the lock is shared between loads of one image, a second load waits here and then
        // finds the image in the memory cache instead of downloading it again.
        loadLock.lock();
        try {
            // Another task may have loaded the same uri while this one waited for the lock.
            Bitmap bitmap = gif ? null : MemoryCache.get(memoryCacheKey);
            byte[] bytes = null;
            if (bitmap == null) {
                // Reached only on a cache miss or for a GIF; an IOException thrown here becomes a
                // failure carrying the exception text.
                bytes = engine.config.downloader.getBytes(uri);
                if (!gif) {
                    // decodeByteArray returns null for bytes it cannot decode, and that ends the
                    // task with a failure instead of caching anything.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        deliver(null, null, "the image can not be decoded");
                        return;
                    }
                    // Cached under memoryCacheKey, the key that addLoadTask checks to choose the
                    // executor for cached images.
                    MemoryCache.put(memoryCacheKey, bitmap);
                }
            }
            // For a still image, bytes stays null after a cache hit; for a GIF, bitmap is null and
            // bytes holds the file.
            deliver(bitmap, bytes, null);
        } catch (IOException e) {
            deliver(null, null, e.toString());
        } finally {
            // Unlocked in finally, so a failed load or one that returns early does not block later
            // loads of the same uri.
            loadLock.unlock();
        }
    }

    private void deliver(final Bitmap bitmap, final byte[] gifBytes, final String failReason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the handler thread, because the view may have been given
                // another uri while the load ran.
                if (!engine.isCurrent(displayTask, uri)) {
                    return;
                }
                // The order matters: a failure comes first, then a bitmap means a still image, and
                // otherwise the bytes are a GIF.
                if (failReason != null) {
                    listener.onLoadingFailed(uri, displayTask.getView(), failReason);
                } else if (bitmap != null) {
                    listener.onPicLoadingComplete(uri, displayTask.getView(), bitmap);
                } else {
                    listener.onGifLoadingComplete(uri, displayTask.getView(), gifBytes);
                }
            }
        });
    }
}
