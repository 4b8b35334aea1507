/*
 * Callbacks for one image load: a Bitmap for pictures, raw bytes for GIFs, or an error message on
 * failure.
 */
package com.fc.lk.sdk.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载监听器
 *
 */
public interface ImageLoadingListener {
	
	public abstract void  onPicLoadingComplete(String imageUri,View view,Bitmap loadedImage);
	
	public abstract void  onGifLoadingComplete(String imageUri,View view,byte[] gifBytes);
	
	public abstract void  onLoadingFailed(String imageUri,View view,String errorMessage);
}
