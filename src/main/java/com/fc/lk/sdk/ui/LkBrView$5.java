package com.fc.lk.sdk.ui;

import com.fc.lk.sdk.net.RequestCallback;

/**
 * Callback for event reports. Success and failure are both ignored, so reports never affect the
 * display.
 */
final class LkBrView$5 implements RequestCallback {
	final LkBrView view;
	
	LkBrView$5(LkBrView view){
		this.view = view;
	}

	@Override
	public final  void onSuccess(Object backObj) {
	}

	@Override
	public final void onFail(int errorCode, String msg) {
	}
}
