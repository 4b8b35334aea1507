package com.fc.lk.sdk.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.fc.lk.sdk.imageloader.ImageLoadingListener;

/**
 * Shows the loaded image in whichever child matches isGif, then reports event 0.
 */
final class LkBrView$4$1 implements ImageLoadingListener{
	
	final LkBrView$4 outer;
	final boolean isGif;
	
	LkBrView$4$1(LkBrView$4 outer,boolean isGif){
		this.outer = outer;
		this.isGif = isGif;
	}

    public final void onPicLoadingComplete(String arg0, View view, Bitmap bitmap) {
        // A callback of the kind not chosen by isGif is ignored, so the banner stays hidden.
        if(!isGif) {
            if (outer.view.pictureView != null && outer.view.gifView != null) {
                // Only one child is visible at a time, and the banner turns visible just before
                // the display report.
                outer.view.pictureView.setVisibility(View.VISIBLE);
                outer.view.gifView.setVisibility(View.GONE);
                outer.view.pictureView.setImageBitmap(bitmap);
                outer.view.setVisibility(View.VISIBLE);
                outer.view.reportEvent(0);
				if (outer.view.listener != null) {
					outer.view.listener.onSuccess();
					// onSuccess and onExposure are both fired at the moment of display.
					outer.view.listener.onExposure();
				}
			}
        }
    }
    
    public final void onGifLoadingComplete(String arg0, View view,
            byte[] gifBytes) {
        if(isGif) {
            if (outer.view.pictureView != null && outer.view.gifView != null) {
                outer.view.gifView.setVisibility(View.VISIBLE);
                outer.view.pictureView.setVisibility(View.GONE);
                outer.view.gifView.setMovie(gifBytes);
                outer.view.setVisibility(View.VISIBLE);
                outer.view.reportEvent(0);
				if (outer.view.listener != null) {
					outer.view.listener.onSuccess();
					outer.view.listener.onExposure();
				}
            }
        }
    }

    /**
     * Image failures reach the listener as code 1010 with the loader's reason, and the banner is
     * hidden.
     */
    public final void onLoadingFailed(String arg0, View arg1, String reason) {
    	if (outer.view.listener != null) {
			outer.view.listener.onFail(1010, reason);
		}
    	outer.view.setVisibility(View.GONE);
    }
}
