package com.fc.lk.sdk.event;

/**
 * Hears the events that DialogRegistry sends, on the main thread.
 */
public interface DialogListener {

    /**
     * command 1: the download of the ad whose id is extra has ended.
     */
    public abstract void onEvent(int command, Object extra);
}
