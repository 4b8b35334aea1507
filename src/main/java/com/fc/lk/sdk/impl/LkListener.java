/*
 * Callbacks a host app implements for an ad view: loaded, shown, failed, clicked and closed.
 */
package com.fc.lk.sdk.impl;

/**
 * Callbacks of an ad view, on the main thread.
 */
public interface LkListener {

    public abstract void onSuccess();

    public abstract void onExposure();

    public abstract void onFail(int code, String message);

    public abstract void onClick();

    public abstract void onClose();
}
