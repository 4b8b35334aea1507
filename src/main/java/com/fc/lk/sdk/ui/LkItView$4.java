package com.fc.lk.sdk.ui;

import android.text.TextUtils;
import android.view.View;

import com.fc.lk.sdk.net.AdInfo;
import com.fc.lk.sdk.net.RequestCallback;
import com.fc.lk.sdk.imageloader.ImageLoader;

import java.util.Locale;

final class LkItView$4
        implements RequestCallback {
    final LkItView owner;

    LkItView$4(LkItView owner) {
        this.owner = owner;
    }

    @Override
    public final void onFail(int code, String message) {
        if (this.owner.listener != null) {
            this.owner.listener.onFail(code, message);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        this.owner.adInfo = ((AdInfo) result);
        // This view accepts only adType 3. Other types are reported with code -1 and nothing is
        // shown.
        if (this.owner.adInfo.adType != 3) {
            if (this.owner.listener != null) {
                this.owner.listener.onFail(-1, "广告位id类型与显示控件类型不一致");
            }
            return;
        }
        String imageUrl = this.owner.adInfo.imageUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            if (this.owner.listener != null) {
                this.owner.listener.onFail(-1, "the AD imageUrl is empty");
            }
            return;
        }
        // GIF is decided only by a case-insensitive ".gif" suffix on the URL. That choice sets
        // both the target view and which image callback acts.
        boolean isGif = imageUrl.toLowerCase(Locale.ROOT).endsWith(".gif");
        View targetView = isGif ? this.owner.gifView : this.owner.imageView;
        // Icon visibility is set before the image loads, so the dialog opens with the final
        // layout.
        if (this.owner.adInfo.showClose) {
            this.owner.closeIcon.setVisibility(0);
        } else {
            this.owner.closeIcon.setVisibility(8);
        }
        if (this.owner.adInfo.showAdIcon) {
            this.owner.adIcon.setVisibility(0);
        } else {
            this.owner.adIcon.setVisibility(8);
        }
        ImageLoader.getInstance().loadImage(imageUrl, targetView, new LkItView$4$1(this, isGif));
    }
}
