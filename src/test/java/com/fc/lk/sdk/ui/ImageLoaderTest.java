/*
 * Checks ImageLoader through its listener. Each outcome goes into results: still images as text
 * with the URL path and bitmap width, failures as a note, and GIFs as their raw bytes. Both tests
 * load from the local AdServer, and missing.png is expected to fail.
 */
package com.fc.lk.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import com.fc.lk.sdk.imageloader.ImageLoader;
import com.fc.lk.sdk.imageloader.ImageLoadingListener;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ImageLoaderTest extends AdTest {

    final List<Object> results = new ArrayList<>();
    final ImageLoadingListener listener = new ImageLoadingListener() {
        public void onPicLoadingComplete(String uri, View view, Bitmap bitmap) {
            // Strips BASE, so an entry reads like "files/window.png 240".
            results.add(uri.substring(BASE.length()) + " " + bitmap.getWidth());
        }

        public void onGifLoadingComplete(String uri, View view, byte[] gifBytes) {
            results.add(gifBytes);
        }

        public void onLoadingFailed(String uri, View view, String reason) {
            results.add("failed " + uri.substring(BASE.length()));
        }
    };

    @Test
    public void gifBytesComeUndecodedAndFailuresReachTheListener() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        loader.init(activity.getApplicationContext());
        loader.loadImage(BASE + "files/anim.gif", new View(activity), listener);
        loader.loadImage(BASE + "files/missing.png", new View(activity), listener);
        waitFor(() -> results.size() == 2);
        // The two loads can finish in either order, so the GIF entry is found by its type.
        byte[] gif = (byte[]) results.get(results.get(0) instanceof byte[] ? 0 : 1);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/anim.gif")), gif);
        assertEquals(true, results.contains("failed files/missing.png"));
    }

    @Test
    public void newerRequestForAViewWinsAndStillImagesAreCached() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        loader.init(activity.getApplicationContext());
        View view = new View(activity);
        loader.loadImage(BASE + "files/anim.gif", view, listener);
        // Same view as the GIF request, so only this newer request may report.
        loader.loadImage(BASE + "files/window.png", view, listener);
        waitFor(() -> results.size() == 1);
        // Waits another 300 ms and polls again, so a late report for the GIF would show up as a
        // second entry.
        Thread.sleep(300);
        waitFor(() -> results.size() == 1);
        assertEquals(Arrays.asList("files/window.png 240"), results);

        // A new view asking for a still image already loaded is answered from the cache before
        // loadImage returns, so no waiting is needed.
        loader.loadImage(BASE + "files/window.png", new View(activity), listener);
        assertEquals(Arrays.asList("files/window.png 240", "files/window.png 240"), results);
    }
}
