/*
 * One process-wide manager runs each request on a cached thread pool. It opens serverUrl plus the
 * request's path, checks the HTTP status, reads the body as UTF-8 JSON, checks its code, has the
 * parser turn data into a result, and posts onSuccess to the main thread. An HTTP error, a server
 * code other than 0, or an I/O or JSON error instead posts onFail.
 */
package com.fc.lk.sdk.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the ad server on a background thread and calls back on the main thread.
 * The answer is {"code":0,"msg":"ok","data":{...}}; another code goes to onFail.
 */
public class RequestManager {

    private static volatile RequestManager instance;

    /**
     * A cached pool starts threads as needed and reuses idle ones, so requests never queue behind
     * one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public void send(final AdRequest request, final AdResponseParser parser,
                     final RequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(request.serverUrl + request.path())
                            .openConnection();
                    // Connecting and reading each wait up to 10 seconds; a timeout throws an
                    // IOException, which reaches onFail with -1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int status = connection.getResponseCode();
                    // An answer other than 200 fails with the HTTP status and its message, for
                    // example 404 and "Not Found", without reading the body.
                    if (status != HttpURLConnection.HTTP_OK) {
                        fail(callback, status, connection.getResponseMessage());
                        return;
                    }
                    JSONObject answer = new JSONObject(read(connection.getInputStream()));
                    // A missing code counts as -1, so an answer without one fails rather than
                    // passing as a success.
                    int code = answer.optInt("code", -1);
                    if (code != 0) {
                        fail(callback, code, answer.optString("msg"));
                        return;
                    }
                    // Parsing runs here on the background thread, and only the finished result
                    // crosses to the main thread.
                    final Object result = parser.parse(answer.optJSONObject("data"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // Malformed JSON and network errors both report code -1 with the exception
                    // text as the message.
                    fail(callback, -1, e.toString());
                } finally {
                    // disconnect runs on every path, including the early returns after a failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void fail(final RequestCallback callback, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, message);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
