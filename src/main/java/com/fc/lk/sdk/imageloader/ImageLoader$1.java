package com.fc.lk.sdk.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Default listener used when loadImage gets null. Every callback does nothing, so results are
 * dropped.
 */
final class ImageLoader$1 implements
		ImageLoadingListener {
	
	final ImageLoader loader;
	
	ImageLoader$1(ImageLoader loader){
		this.loader = loader;
	}

	@Override
	public final void onPicLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
			}

	@Override
	public final void onGifLoadingComplete(String imageUri, View view,
			byte[] gifBytes) {
			}

	@Override
	public final void onLoadingFailed(String imageUri, View view,
			String errorMessage) {
	}
};
