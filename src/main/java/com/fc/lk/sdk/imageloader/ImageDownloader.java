/*
 * Reads a whole image into a byte array: http and https through HttpURLConnection, every other
 * scheme through the ContentResolver. LoadTask calls getBytes on a loader thread.
 */
package com.fc.lk.sdk.imageloader;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads an image's bytes: http and https from the network, other uris through the
 * ContentResolver.
 */
public class ImageDownloader {

    private final Context context;

    public ImageDownloader(Context context) {
        this.context = context;
    }

    byte[] getBytes(String uri) throws IOException {
        InputStream in;
        // The check is case-sensitive, so a scheme written in capitals goes to the
        // ContentResolver.
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status other than 200 throws an IOException, which LoadTask turns into a failure
            // reason carrying the code and the uri.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            in = connection.getInputStream();
        } else {
            in = context.getContentResolver().openInputStream(Uri.parse(uri));
        }
        try {
            // The whole body is held in memory, and the array grows as chunks of up to 8 KB
            // arrive.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
