package com.fc.lk.sdk.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.fc.lk.sdk.imageloader.ImageLoadingListener;

final class LkItView$4$1
        implements ImageLoadingListener {
    final LkItView$4 callback;
    final boolean isGif;

    LkItView$4$1(LkItView$4 callback, boolean isGif) {
        this.callback = callback;
        this.isGif = isGif;
    }

    @Override
    public final void onGifLoadingComplete(String imageUri, View view, byte[] gifBytes) {
        // Acts only when the loaded kind matches the suffix-based choice and destroy has not
        // cleared the dialog. Content is set before show(), and the exposure is reported after it.
        if ((this.isGif) && (this.callback.owner.dialog != null)) {
            this.callback.owner.gifView.setVisibility(0);
            this.callback.owner.imageView.setVisibility(8);
            this.callback.owner.gifView.setMovie(gifBytes);
            this.callback.owner.dialog.show();
            this.callback.owner.report(0);
            if (this.callback.owner.listener != null) {
                this.callback.owner.listener.onSuccess();
                this.callback.owner.listener.onExposure();
            }
        }
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, String failReason) {
        // The dialog was never shown on this path, so there is nothing to hide. Code 1010 marks an
        // image load failure.
        if (this.callback.owner.listener != null) {
            this.callback.owner.listener.onFail(1010, failReason);
        }
    }

    @Override
    public final void onPicLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Only a still image is accepted here, and only while the dialog still exists.
        if ((!this.isGif) && (this.callback.owner.dialog != null)) {
            this.callback.owner.imageView.setVisibility(0);
            this.callback.owner.gifView.setVisibility(8);
            this.callback.owner.imageView.setImageBitmap(bitmap);
            this.callback.owner.dialog.show();
            this.callback.owner.report(0);
            if (this.callback.owner.listener != null) {
                this.callback.owner.listener.onSuccess();
                this.callback.owner.listener.onExposure();
            }
        }
    }
}
