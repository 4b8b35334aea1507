package com.fc.lk.sdk.ui;

import android.view.View;

import com.fc.lk.sdk.common.util.DisplayUtil;

final class LkItView$3
        implements View.OnClickListener {
    final LkItView owner;

    LkItView$3(LkItView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored unless the dialog exists and is showing, for example after destroy or
        // before the image has loaded.
        if ((this.owner.dialog == null) || (!this.owner.dialog.isShowing())) {
            return;
        }
        if (!DisplayUtil.isFastClick()) {
            this.owner.report(1);
            if (this.owner.listener != null) {
                this.owner.listener.onClick();
            }
            // The dialog is dismissed before LkWebActivity opens, so it does not stay over the web
            // page.
            this.owner.dialog.dismiss();
            LkWebActivity.start(this.owner.context, this.owner.adInfo.adId, this.owner.adInfo.adSlotId, this.owner.adInfo.linkUrl, null, this.owner.adInfo.downloadUrl, this.owner.adInfo.packageName, this.owner.adInfo.appName);
        }
    }
}
