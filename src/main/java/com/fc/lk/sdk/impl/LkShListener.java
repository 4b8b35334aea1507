/*
 * Adds the splash view's countdown-end callback to LkListener.
 */
package com.fc.lk.sdk.impl;

/**
 * Callbacks of the splash view; onCountdownEnd comes when its countdown reaches 0.
 */
public interface LkShListener extends LkListener {

    public abstract void onCountdownEnd();
}
