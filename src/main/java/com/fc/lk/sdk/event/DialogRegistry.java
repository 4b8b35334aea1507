/*
 * A process-wide list of DialogListeners and a main-thread Handler. send posts one runnable that
 * hands the command and extra to each listener in the list when that runnable runs.
 */
package com.fc.lk.sdk.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes events to the open dialogs. A listener may remove itself while it hears one.
 */
public class DialogRegistry {

    private static volatile DialogRegistry instance;

    /**
     * A copy-on-write list lets a listener remove itself during onEvent, because the loop walks
     * the snapshot taken when it began, and so every listener in that snapshot still hears the
     * event.
     */
    public final List<DialogListener> listeners = new CopyOnWriteArrayList<DialogListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DialogRegistry() {
    }

    public static DialogRegistry getInstance() {
        if (instance == null) {
            synchronized (DialogRegistry.class) {
                if (instance == null) {
                    instance = new DialogRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Tells every listener on the main thread, whichever thread sends.
     */
    public void send(final int command, final Object extra) {
        // Posting delivers the event on a later pass of the main loop, even when sent from the
        // main thread, so AdTaskRunnable.end does not wait for the dialogs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DialogListener listener : listeners) {
                    listener.onEvent(command, extra);
                }
            }
        });
    }
}
