package com.fc.lk.sdk.ui;

import android.view.View;

import com.fc.lk.sdk.common.util.DisplayUtil;

/**
 * Picture click: report event 1, notify the listener, then open the ad's page.
 */
final class LkBrView$2 implements View.OnClickListener {
	
	final LkBrView view;
	
	LkBrView$2(LkBrView view){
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
			// Relies on adInfo being set, which holds once an ad has been shown.
			LkWebActivity.start(view.getContext(), view.adInfo.adId, view.adInfo.adSlotId,
					view.adInfo.linkUrl, null,view.adInfo.downloadUrl,view.adInfo.packageName,view.adInfo.appName);
		}
	}
}
