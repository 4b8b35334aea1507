/*
 * Callbacks for a custom ad, which hand the raw customContent to the host app.
 */
package com.fc.lk.sdk.impl;

/**
 * Callbacks of a custom ad: the host app shows customContent itself.
 */
public interface LkCustomListener {

    public abstract void onSuccess(String customContent);

    public abstract void onFail(int code, String message);
}
