package com.fc.lk.sdk.ui;

import com.fc.lk.sdk.net.RequestCallback;

final class LkItView$5
        implements RequestCallback {
    final LkItView owner;

    LkItView$5(LkItView owner) {
        this.owner = owner;
    }

    @Override
    public final void onFail(int code, String message) {
    }

    /**
     * Report results are ignored; no retry or callback follows.
     */
    @Override
    public final void onSuccess(Object result) {
    }
}
