package com.fc.lk.sdk.ui;

import android.text.TextUtils;
import android.view.View;

import com.fc.lk.sdk.net.AdInfo;
import com.fc.lk.sdk.net.RequestCallback;
import com.fc.lk.sdk.imageloader.ImageLoader;

import java.util.Locale;

/**
 * Handles the ad response: checks that the ad type fits the banner size, then loads its image.
 */
final class LkBrView$4 implements RequestCallback {
	final LkBrView view;
	
	LkBrView$4(LkBrView view){
		this.view = view;
	}
	@Override
	public  final  void onSuccess(Object backObj) {
		if (view.pictureView == null) {
			// destroyed while the request was in flight
			return;
		}
		// adInfo is stored before validation, so a rejected ad still replaces the previous one.
		view.adInfo = (AdInfo) backObj;
		// the ad's type has to match the banner size set on the view
		boolean isedOk = false;
		if (view.size != null) {
			// widthRatio 150 marks the small banner, which accepts only adType 2. The big banner
			// accepts only adType 1. Any other type fails with -1.
			if (view.size.widthRatio == 150) {
				//大图
				if (view.adInfo.adType == 1) {
					if (view.listener != null) {
						view.listener.onFail(-1, "please set app:Br_size=\"Br_big\"");
					}
				} else if (view.adInfo.adType == 2) {
					//小图
					isedOk = true;
				} else {
					if (view.listener != null) {
						view.listener.onFail(-1, "广告位id类型与显示控件类型不一致");
					}
				}
			} else {
				//大图
				if (view.adInfo.adType == 1) {
					isedOk = true;
				} else if (view.adInfo.adType == 2) {
					//小图
					if (view.listener != null) {
						view.listener.onFail(-1, "please set app:Br_size=\"Br_small\"");
					}
				} else {
					if (view.listener != null) {
						view.listener.onFail(-1, "广告位id类型与显示控件类型不一致");
					}
				}
			}
			
			
		} else {
			// Without a size, any ad type is accepted.
			isedOk = true;
		}
		if (!isedOk) {
			view.setVisibility(View.GONE);
			return;
		}
		String imageUrl = view.adInfo.imageUrl;
		if (TextUtils.isEmpty(imageUrl)) {
			if (view.listener != null) {
			view.listener.onFail(-1, "the AD imageUrl is empty");
		}
		view.setVisibility(View.GONE);
		return;
	}
		// The same suffix rule as the loader's isGif, so the chosen child matches the callback
		// that will arrive.
		boolean isGif = imageUrl.toLowerCase(Locale.ROOT).endsWith(".gif");
		View imageView = null;
		if (isGif) {
			imageView = view.gifView;
		} else {
			imageView = view.pictureView;
		}
		// The close button and ad icon follow the response flags on every load.
		if (view.adInfo.showClose) {
			view.closeButton.setVisibility(View.VISIBLE);
		} else {
			view.closeButton.setVisibility(View.GONE);
		}
		if (view.adInfo.showAdIcon) {
			view.adIcon.setVisibility(View.VISIBLE);
		} else {
			view.adIcon.setVisibility(View.GONE);
		}
		ImageLoader.getInstance()
				.loadImage(imageUrl, imageView, new LkBrView$4$1(this, isGif));
	}
	
	@Override
	public final  void onFail(int errorCode, String msg) {
		if (view.listener != null){
			view.listener.onFail(errorCode, msg);
		}
		view.setVisibility(View.GONE);
	}
}
