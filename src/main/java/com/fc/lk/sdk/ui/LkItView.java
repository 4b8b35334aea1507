/*
 * Shows an image or GIF ad in a non-cancelable dialog sized to a square of 80% of the screen
 * width. The constructor builds the dialog content once. loadLk sends the ad request, AdCallback
 * checks the ad type and image URL, and ImageListener fills the matching view, shows the dialog
 * and reports the exposure. Small static listener classes each hold this object as owner and read
 * its dialog, adInfo and listener fields directly, so those fields are state shared among them.
 */
package com.fc.lk.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fc.lk.sdk.common.util.DisplayUtil;
import com.fc.lk.sdk.imageloader.ImageLoader;
import com.fc.lk.sdk.imageloader.ImageLoadingListener;
import com.fc.lk.sdk.impl.BaseListener;
import com.fc.lk.sdk.impl.LkListener;
import com.fc.lk.sdk.net.AdInfo;
import com.fc.lk.sdk.net.AdRequest;
import com.fc.lk.sdk.net.AdResponseParser;
import com.fc.lk.sdk.net.ReportRequest;
import com.fc.lk.sdk.net.RequestCallback;
import com.fc.lk.sdk.net.RequestManager;
import com.fc.lk.sdk.utils.ResourceUtils;

import java.util.Locale;

/**
 * Not a View itself: it owns a Dialog and the views inside it, and offers the same BaseListener
 * calls as the floating view.
 */
public class LkItView
        implements BaseListener {
    GifView gifView;
    ImageView adIcon;
    AdInfo adInfo;
    ImageView closeIcon;
    Context context;
    Dialog dialog;
    ImageView imageView;
    LkListener listener;

    public LkItView(Activity activity) {
        this.context = activity;
        // The dialog takes its theme from the LkItDialog style resource, looked up by name.
        this.dialog = new Dialog(activity, ResourceUtils.getResourceId(activity, "style", "LkItDialog"));
        DisplayUtil.init(this.context);
        ImageLoader.getInstance().init(this.context.getApplicationContext());
        this.imageView = new ImageView(this.context);
        this.adIcon = new ImageView(this.context);
        this.closeIcon = new ImageView(this.context);
        this.gifView = new GifView(this.context);
        this.gifView.setVisibility(View.GONE);
        int iconPadding = DisplayUtil.dip2px(this.context, 2.0F);
        RelativeLayout layout = new RelativeLayout(this.context);
        // Image and GIF views fill the layout and are added first, so the close and ad icons added
        // later draw on top.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(this.imageView, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(this.gifView, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(this.closeIcon, layoutParams);
        this.closeIcon.setPadding(0, iconPadding, iconPadding, 0);
        this.closeIcon.setImageResource(ResourceUtils.getResourceId(this.context, "drawable", "lk_icon_close"));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(iconPadding, 0, 0, iconPadding);
        layout.addView(this.adIcon, layoutParams);
        this.adIcon.setImageResource(ResourceUtils.getResourceId(this.context, "drawable", "lk_icon_ad"));
        this.closeIcon.setOnClickListener(new CloseClickListener(this));
        this.imageView.setOnClickListener(new ImageClickListener(this));
        this.gifView.setOnClickListener(new GifClickListener(this));
        this.dialog.setContentView(layout);
        // Not cancelable, so back presses do not close it; only the close icon or an ad click
        // dismisses it.
        this.dialog.setCancelable(false);
        WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // Both sides use the screen width, giving a square; a 1080-pixel-wide screen gives 864 x
        // 864 after truncation to int.
        attributes.width = ((int) (displayMetrics.widthPixels * 0.8D));
        attributes.height = ((int) (displayMetrics.widthPixels * 0.8D));
        this.dialog.getWindow().setAttributes(attributes);
    }

    /**
     * Same reporting as the floating view: 0 on display, 1 on click, skipped without an ad, with
     * both outcomes discarded by ReportCallback.
     */
    final void report(int type) {
        if (this.adInfo != null) {
            ReportRequest.ReportRequestBuilder builder = new ReportRequest.ReportRequestBuilder();
            builder.eventType = type;
            builder.adId = this.adInfo.adId;
            builder.adSlotId = this.adInfo.adSlotId;
            ReportRequest request = builder.build();
            RequestManager.getInstance().send(request, new AdResponseParser(),
                    new ReportCallback(this));
        }
    }

    @Override
    public void destroy() {
        // The dialog is dismissed and dropped. Image callbacks check for a null dialog, so nothing
        // is shown after destroy.
        this.adInfo = null;
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void loadLk(int slotId) {
        // As in the floating view, an empty appKey is reported as failure 1000 only when a
        // listener is set, and the request is then skipped.
        AdRequest adRequest = new AdRequest.AdRequestBuilder(this.context).setAdSlotId(slotId).build();
        if ((this.listener != null) && (TextUtils.isEmpty(adRequest.appKey))) {
            this.listener.onFail(1000, "appKey not set,are you init LkSDK ? ");
            return;
        }
        RequestManager.getInstance().send(adRequest, new AdInfo(),
                new AdCallback(this));
    }

    @Override
    public void setLkListener(LkListener listener) {
        this.listener = listener;
    }

    /**
     * Closing only notifies the listener and dismisses the dialog; adInfo and the views are kept.
     */
    static final class CloseClickListener
            implements View.OnClickListener {
        final LkItView owner;

        CloseClickListener(LkItView owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            if (this.owner.listener != null) {
                this.owner.listener.onClose();
            }
            if (this.owner.dialog != null) {
                this.owner.dialog.dismiss();
            }
        }
    }

    static final class ImageClickListener
            implements View.OnClickListener {
        final LkItView owner;

        ImageClickListener(LkItView owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            // Clicks are ignored unless the dialog exists and is showing, which blocks them after
            // destroy or after closing.
            if ((this.owner.dialog == null) || (!this.owner.dialog.isShowing())) {
                return;
            }
            if (!DisplayUtil.isFastClick()) {
                this.owner.report(1);
                if (this.owner.listener != null) {
                    this.owner.listener.onClick();
                }
                // The dialog is dismissed before the landing page opens, so it is already gone
                // when the user comes back.
                this.owner.dialog.dismiss();
                LkWebActivity.start(this.owner.context, this.owner.adInfo.adId, this.owner.adInfo.adSlotId, this.owner.adInfo.linkUrl, null, this.owner.adInfo.downloadUrl, this.owner.adInfo.packageName, this.owner.adInfo.appName);
            }
        }
    }

    static final class GifClickListener
            implements View.OnClickListener {
        final LkItView owner;

        GifClickListener(LkItView owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            // Same guard and click path as ImageClickListener.
            if ((this.owner.dialog == null) || (!this.owner.dialog.isShowing())) {
                return;
            }
            if (!DisplayUtil.isFastClick()) {
                this.owner.report(1);
                if (this.owner.listener != null) {
                    this.owner.listener.onClick();
                }
                this.owner.dialog.dismiss();
                LkWebActivity.start(this.owner.context, this.owner.adInfo.adId, this.owner.adInfo.adSlotId, this.owner.adInfo.linkUrl, null, this.owner.adInfo.downloadUrl, this.owner.adInfo.packageName, this.owner.adInfo.appName);
            }
        }
    }

    static final class AdCallback
            implements RequestCallback {
        final LkItView owner;

        AdCallback(LkItView owner) {
            this.owner = owner;
        }

        @Override
        public final void onFail(int code, String message) {
            // A failed request only passes the code and message on; the dialog was never shown, so
            // there is nothing to hide.
            if (this.owner.listener != null) {
                this.owner.listener.onFail(code, message);
            }
        }

        @Override
        public final void onSuccess(Object result) {
            // adInfo is stored before the checks, so a rejected ad still replaces the previous
            // one.
            this.owner.adInfo = ((AdInfo) result);
            // This view accepts only ad type 3.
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
            // The same case-insensitive suffix test as the floating view picks gifView or
            // imageView.
            boolean isGif = imageUrl.toLowerCase(Locale.ROOT).endsWith(".gif");
            View targetView = isGif ? this.owner.gifView : this.owner.imageView;
            if (this.owner.adInfo.showClose) {
                this.owner.closeIcon.setVisibility(View.VISIBLE);
            } else {
                this.owner.closeIcon.setVisibility(View.GONE);
            }
            if (this.owner.adInfo.showAdIcon) {
                this.owner.adIcon.setVisibility(View.VISIBLE);
            } else {
                this.owner.adIcon.setVisibility(View.GONE);
            }
            // isGif is fixed here, so only the matching completion method of ImageListener acts.
            ImageLoader.getInstance().loadImage(imageUrl, targetView, new ImageListener(this, isGif));
        }
    }

    static final class ImageListener
            implements ImageLoadingListener {
        /**
         * Holds the callback only as a way to reach its owner.
         */
        final AdCallback callback;
        final boolean isGif;

        ImageListener(AdCallback callback, boolean isGif) {
            this.callback = callback;
            this.isGif = isGif;
        }

        @Override
        public final void onGifLoadingComplete(String imageUri, View view, byte[] gifBytes) {
            // A null dialog means destroy ran during the load, so nothing is shown or reported.
            if ((this.isGif) && (this.callback.owner.dialog != null)) {
                this.callback.owner.gifView.setVisibility(View.VISIBLE);
                this.callback.owner.imageView.setVisibility(View.GONE);
                this.callback.owner.gifView.setMovie(gifBytes);
                this.callback.owner.dialog.show();
                this.callback.owner.report(0);
                if (this.callback.owner.listener != null) {
                    this.callback.owner.listener.onSuccess();
                    this.callback.owner.listener.onExposure();
                }
            }
        }

        @Override
        public final void onLoadingFailed(String imageUri, View view, String failReason) {
            // Image failures report code 1010; the dialog stays hidden.
            if (this.callback.owner.listener != null) {
                this.callback.owner.listener.onFail(1010, failReason);
            }
        }

        @Override
        public final void onPicLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // The image view replaces the GIF view before the dialog is shown; then the exposure
            // is reported and the listener told.
            if ((!this.isGif) && (this.callback.owner.dialog != null)) {
                this.callback.owner.imageView.setVisibility(View.VISIBLE);
                this.callback.owner.gifView.setVisibility(View.GONE);
                this.callback.owner.imageView.setImageBitmap(bitmap);
                this.callback.owner.dialog.show();
                this.callback.owner.report(0);
                if (this.callback.owner.listener != null) {
                    this.callback.owner.listener.onSuccess();
                    this.callback.owner.listener.onExposure();
                }
            }
        }
    }

    /**
     * Discards both outcomes of a report request.
     */
    static final class ReportCallback
            implements RequestCallback {
        final LkItView owner;

        ReportCallback(LkItView owner) {
            this.owner = owner;
        }

        @Override
        public final void onFail(int code, String message) {
        }

        @Override
        public final void onSuccess(Object result) {
        }
    }
}
