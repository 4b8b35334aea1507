/*
 * Wraps a view for the loader and identifies it by its identity hash, so the engine can key its
 * uri map by view.
 */
package com.fc.lk.sdk.imageloader;

import android.view.View;

/**
 * The view an image is loaded for. Its id tells views apart, whatever their view ids.
 */
final class DisplayTask {

    private final View view;

    DisplayTask(View view) {
        this.view = view;
    }

    int getId() {
        return System.identityHashCode(view);
    }

    View getView() {
        return view;
    }
}
