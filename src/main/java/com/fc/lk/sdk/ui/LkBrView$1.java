package com.fc.lk.sdk.ui;

import android.view.View;

/**
 * The close button notifies the listener and hides the banner. No event is reported.
 */
final class LkBrView$1 implements View.OnClickListener {
	
	final LkBrView view;
	
	LkBrView$1(LkBrView view){
		this.view = view;
	}
	@Override
	public final void onClick(View v) {
		if (view.listener != null){
			view.listener.onClose();
		}
		view.setVisibility(View.GONE);
	}
}
