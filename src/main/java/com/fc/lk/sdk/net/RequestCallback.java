package com.fc.lk.sdk.net;

/**
 * Result of a request sent through RequestManager, on the main thread.
 */
public interface RequestCallback {

    /**
     * result is what the parser made of the answer's data.
     */
    public abstract void onSuccess(Object result);

    /**
     * code is the server's code, the HTTP status, or -1 for an I/O failure.
     */
    public abstract void onFail(int code, String message);
}
