/*
 * Process-wide LruCache of decoded Bitmaps keyed by uri, shared by every LoadTask and checked by
 * ImageLoaderEngine.
 */
package com.fc.lk.sdk.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Still images by uri, for the whole process, up to an eighth of the heap.
 */
public class MemoryCache {

    /**
     * Capacity and sizes are both in bytes: maxMemory / 8, for example 32 MB for a 256 MB heap,
     * and each bitmap counts as its getByteCount().
     */
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String uri, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    public static Bitmap get(String uri) {
        return cache.get(uri);
    }

    static void put(String uri, Bitmap bitmap) {
        cache.put(uri, bitmap);
    }
}
