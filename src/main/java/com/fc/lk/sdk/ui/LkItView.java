package com.fc.lk.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fc.lk.sdk.net.AdInfo;
import com.fc.lk.sdk.net.AdRequest;
import com.fc.lk.sdk.net.AdResponseParser;
import com.fc.lk.sdk.net.ReportRequest;
import com.fc.lk.sdk.net.RequestManager;
import com.fc.lk.sdk.common.util.DisplayUtil;
import com.fc.lk.sdk.imageloader.ImageLoader;
import com.fc.lk.sdk.impl.BaseListener;
import com.fc.lk.sdk.impl.LkListener;
import com.fc.lk.sdk.utils.ResourceUtils;

/**
 * Interstitial ad shown in a non-cancelable Dialog. A Dialog needs an Activity context for its
 * window.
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
        this.dialog = new Dialog(activity, ResourceUtils.getResourceId(activity, "style", "LkItDialog"));
        DisplayUtil.init(this.context);
        ImageLoader.getInstance().init(this.context.getApplicationContext());
        this.imageView = new ImageView(this.context);
        this.adIcon = new ImageView(this.context);
        this.closeIcon = new ImageView(this.context);
        this.gifView = new GifView(this.context);
        // 8 is View.GONE and 0 is View.VISIBLE.
        this.gifView.setVisibility(8);
        int iconPadding = DisplayUtil.dip2px(this.context, 2.0F);
        RelativeLayout layout = new RelativeLayout(this.context);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Rules 10, 11, 12 and 9 align to the parent's
        // top, right, bottom and left.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layout.addView(this.imageView, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layout.addView(this.gifView, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(10);
        layoutParams.addRule(11);
        layout.addView(this.closeIcon, layoutParams);
        this.closeIcon.setPadding(0, iconPadding, iconPadding, 0);
        this.closeIcon.setImageResource(ResourceUtils.getResourceId(this.context, "drawable", "lk_icon_close"));
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // -1 is RelativeLayout.TRUE.
        layoutParams.addRule(12, -1);
        layoutParams.addRule(9);
        layoutParams.setMargins(iconPadding, 0, 0, iconPadding);
        layout.addView(this.adIcon, layoutParams);
        this.adIcon.setImageResource(ResourceUtils.getResourceId(this.context, "drawable", "lk_icon_ad"));
        this.closeIcon.setOnClickListener(new LkItView$1(this));
        this.imageView.setOnClickListener(new LkItView$2(this));
        this.gifView.setOnClickListener(new LkItView$3(this));
        this.dialog.setContentView(layout);
        // The back key does not dismiss the dialog; only the close icon or an ad click does.
        this.dialog.setCancelable(false);
        WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // Both sides come from the screen width, so the dialog is square. A 1080 px wide screen
        // gives 864 × 864.
        attributes.width = ((int) (displayMetrics.widthPixels * 0.8D));
        attributes.height = ((int) (displayMetrics.widthPixels * 0.8D));
        this.dialog.getWindow().setAttributes(attributes);
    }

    /**
     * Type 0 is an exposure and type 1 is a click. Nothing is sent without adInfo.
     */
    final void report(int type) {
        if (this.adInfo != null) {
            ReportRequest.ReportRequestBuilder builder = new ReportRequest.ReportRequestBuilder();
            builder.eventType = type;
            builder.adId = this.adInfo.adId;
            builder.adSlotId = this.adInfo.adSlotId;
            ReportRequest request = builder.build();
            RequestManager.getInstance().send(request, new AdResponseParser(),
                    new LkItView$5(this));
        }
    }

    @Override
    public void destroy() {
        // The dialog is dismissed and dropped. Image callbacks check for a null dialog, so nothing
        // is shown after destroy.
        if (this.adInfo != null) {
            this.adInfo = null;
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void loadLk(int adType) {
        AdRequest adRequest = new AdRequest.AdRequestBuilder(this.context).setAdSlotId(adType).build();
        // As in LkFwView, the request is still sent when appKey is empty and no listener is set.
        if ((this.listener != null) && (TextUtils.isEmpty(adRequest.appKey))) {
            this.listener.onFail(1000, "appKey not set,are you init LkSDK ? ");
            return;
        }
        RequestManager.getInstance().send(adRequest, new AdInfo(),
                new LkItView$4(this));
    }

    @Override
    public void setLkListener(LkListener listener) {
        this.listener = listener;
    }
}
