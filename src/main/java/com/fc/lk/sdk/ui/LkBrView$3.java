package com.fc.lk.sdk.ui;

import android.view.View;

import com.fc.lk.sdk.common.util.DisplayUtil;

/**
 * GIF click: same steps as LkBrView$2, used while gifView is the visible child.
 */
final class LkBrView$3 implements View.OnClickListener {
	
	final LkBrView view;
	
	LkBrView$3(LkBrView view){
		this.view = view;
	}
	@Override
	public final void onClick(View v) {
		// Taps that isFastClick flags are ignored entirely, including the report.
		if (!DisplayUtil.isFastClick()) {
			view.reportEvent(1);
			if (view.listener != null) {
				view.listener.onClick();
			}
			LkWebActivity.start(view.getContext(), view.adInfo.adId, view.adInfo.adSlotId,
					view.adInfo.linkUrl, null,view.adInfo.downloadUrl,view.adInfo.packageName,view.adInfo.appName);
		}
	}
}
