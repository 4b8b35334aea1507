/*
 * Shows a floating image ad in a fixed 75dp square. The constructor reads the shape attribute and
 * builds the child views, and the view starts hidden. loadLk requests an ad for a slot and accepts
 * only types 4 and 5 with a non-empty image URL. It then loads either a static image or a GIF,
 * chosen by the URL suffix. Only when the image arrives does the view become visible, report an
 * exposure (event 0) and call onSuccess and onExposure. A click on either image reports event 1
 * and opens LkWebActivity, and any failure along the way calls onFail and hides the view.
 */
package com.fc.lk.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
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
 * 浮窗:默认大小正方形
 * 广告来源网络请求，获取之后为图片
 */
public class LkBuoyView extends RelativeLayout implements BaseListener {

    // 此组件上下文对象
    private Context context;
    // 浮窗形狀
    private int shapeType;
    //圓形Imageview
    CircleImageView circleImage;
    // 浮窗容器
    RelativeLayout container;
    // gifview
    GifView gifView;
    /**
     * Each loaded ad sets the visibility of these two icons again, from its showClose and
     * showAdIcon flags.
     */
    ImageView closeIcon, adIcon;

    /**
     * Set by loadLk's success callback and read by reportEvent and both click handlers; it is null
     * until the first response and after destroy.
     */
    AdInfo adInfo;
    /**
     * May be null, so every callback checks it before use.
     */
    LkListener listener;

    public LkBuoyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LkBuoyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //标记本组件上下文
        this.context = context;
        // The shape is read through resource names looked up at runtime, not through generated R
        // constants.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtils.getStyleable(context, "Buoy_shape"), defStyleAttr, 0);
        // Defaults to 0 when the layout does not set the attribute, and is handed to
        // CircleImageView.
        shapeType = a.getInt(ResourceUtils.getResourceId(context, "styleable", "LkBuoyView_Buoy_shape"), 0);
        a.recycle();

        // DisplayUtil is initialised before the dip2px calls below use it.
        DisplayUtil.init(this.context);
        // 初始化ImageLoader
        ImageLoader.getInstance().init(this.context.getApplicationContext());

        //初始化界面
        if (getChildCount() == 0) {
            // The child views are built only when the layout inflated none.
            container = new RelativeLayout(this.context);
            circleImage = new CircleImageView(this.context, shapeType);
            adIcon = new ImageView(this.context);
            closeIcon = new ImageView(this.context);
            gifView = new GifView(this.context);
            gifView.setVisibility(GONE);
            // The same 2dp value pads the close icon and sets the ad icon's margins from the
            // container edges.
            int padding = DisplayUtil.dip2px(this.context, 2.0F);
            // The container is a fixed 75dp by 75dp square centred in this view, whatever size the
            // view itself is given.
            LayoutParams containerLP = new LayoutParams(DisplayUtil.dip2px(this.context, 75.0F), DisplayUtil.dip2px(this.context, 75.0F));
            containerLP.addRule(CENTER_IN_PARENT);
            addView(container, containerLP);

            //添加浮窗背景
            LayoutParams LP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            container.addView(circleImage, LP);

            // gifview
            LayoutParams gifLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Both the static image and the GIF fill the container, and the load callbacks keep
            // exactly one of them visible.
            container.addView(gifView, gifLayout);


            //添加浮窗关闭icon
            LayoutParams closeIconLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            closeIconLP.addRule(ALIGN_PARENT_TOP);
            closeIconLP.addRule(ALIGN_PARENT_RIGHT);
            // The close icon is added after both image views, so it draws above them and receives
            // taps on its own area.
            container.addView(closeIcon, closeIconLP);
            closeIcon.setPadding(0, padding, padding, 0);
            closeIcon.setImageResource(ResourceUtils.getResourceId(context, "drawable", "lk_icon_close"));

            //添加浮窗广告icon
            LayoutParams LPAdicon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LPAdicon.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            LPAdicon.addRule(ALIGN_PARENT_LEFT);
            LPAdicon.setMargins(padding, 0, 0, padding);
            container.addView(adIcon, LPAdicon);
            adIcon.setImageResource(ResourceUtils.getResourceId(context, "drawable", "lk_icon_ad"));


            // Closing notifies the listener and hides the whole view, but it keeps adInfo and the
            // child views.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onClose();
                    }
                    setVisibility(GONE);
                }
            });


            // isFastClick filters repeated taps. On a click the event is reported first, then the
            // listener is told, then the landing activity is opened with the ad's link and
            // download fields.
            circleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DisplayUtil.isFastClick()) {

                        // 上报点击行为
                        reportEvent(1);

                        if (listener != null) {
                            listener.onClick();
                        }

                        LkWebActivity.start(getContext(), adInfo.adId, adInfo.adSlotId, adInfo.linkUrl, null, adInfo.downloadUrl,adInfo.packageName,adInfo.appName);
                    }
                }
            });

            // Same click handling as the static image, for the case where the ad is a GIF.
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DisplayUtil.isFastClick()) {

                        // 上报点击行为
                        reportEvent(1);

                        if (listener != null) {
                            listener.onClick();
                        }
                        LkWebActivity.start(getContext(), adInfo.adId, adInfo.adSlotId, adInfo.linkUrl, null, adInfo.downloadUrl,adInfo.packageName,adInfo.appName);
                    }
                }
            });
        }

        // The view stays hidden until an image has loaded successfully.
        setVisibility(View.GONE);
    }

    /**
     * 上报广告行为（1 点击，0 曝光）
     */
    final void reportEvent(int eventType) {

        // With no ad loaded, or after destroy, nothing is sent.
        if (adInfo != null) {

            ReportRequest.ReportRequestBuilder requestBuilder = new ReportRequest.ReportRequestBuilder();
            requestBuilder.eventType = eventType;
            requestBuilder.adId = adInfo.adId;
            requestBuilder.adSlotId = adInfo.adSlotId;
            ReportRequest request = requestBuilder.build();

            // The report's result is ignored in both callbacks, so a failed report does not affect
            // display or clicks.
            RequestManager.getInstance().send(request, new AdResponseParser(), new RequestCallback() {
                @Override
                public void onFail(int code, String msg) {
                    // do nothing
                }

                @Override
                public void onSuccess(Object obj) {
                }
            });
        }
    }


    @Override
    public void destroy() {
        // adInfo is cleared so that later reports do nothing; with no image views, a late ad or
        // image is dropped.
        removeAllViews();
        adInfo = null;
        circleImage = null;
        gifView = null;
    }

    @Override
    public void loadLk(final int slotId) {
        // The request is built first because the appKey check reads it from the built request.
        final AdRequest request = new AdRequest.AdRequestBuilder(context).setAdSlotId(slotId).build();

        // Error 1000 is reported only when a listener is set.
        if (listener != null && TextUtils.isEmpty(request.appKey)) {
            listener.onFail(1000, "appKey not set,are you init LkSDK ? ");
            return;
        }

        // A fresh AdInfo parses the response, and the success callback casts its result back to
        // AdInfo.
        RequestManager.getInstance().send(request, new AdInfo(), new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (listener != null) {
                    listener.onFail(code, msg);
                }
                setVisibility(GONE);
            }

            @Override
            public void onSuccess(Object obj) {
                if (circleImage == null) {
                    // destroyed while the request was in flight
                    return;
                }
                // The ad is stored before its type is checked, so a rejected response still
                // replaces the previous adInfo.
                adInfo = (AdInfo) obj;

                //判断不同的类型的请求数据（4、5 为浮窗可展示的类型）
                if (adInfo.adType != 4 && adInfo.adType != 5) {
                    if (listener != null) {
                        listener.onFail(-1, "广告位id类型与显示控件类型不一致");
                    }
                    setVisibility(GONE);
                    return;
                }

                final String imgUrl = adInfo.imageUrl;

                if (TextUtils.isEmpty(imgUrl)) {
                    if (listener != null) {
                        listener.onFail(-1, "the AD imageUrl is empty");
                    }
                    setVisibility(GONE);
                    return;
                }

                //判断url的地址是不是gif
                final boolean isGif = imgUrl.toLowerCase(Locale.ROOT).endsWith(".gif");
                // The view chosen here is the target passed to the image loader.
                View view = isGif ? gifView : circleImage;

                //处理close展示
                if (adInfo.showClose) {
                    closeIcon.setVisibility(VISIBLE);
                } else {
                    closeIcon.setVisibility(GONE);
                }

                if (adInfo.showAdIcon) {
                    //处理广告标识展示
                    adIcon.setVisibility(VISIBLE);
                } else {
                    adIcon.setVisibility(GONE);
                }

                // Each completion callback acts only when the loaded kind matches isGif, so a
                // result of the other kind shows nothing. Load failure uses error code 1010.
                ImageLoader.getInstance().loadImage(imgUrl, view, new ImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, String failReason) {
                        if (listener != null) {
                            listener.onFail(1010, failReason);
                        }
                        setVisibility(GONE);
                    }

                    @Override
                    public void onPicLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (!isGif) {
                            // The null checks cover destroy being called while the image was
                            // loading.
                            if (circleImage != null && gifView != null) {
                                circleImage.setVisibility(VISIBLE);
                                gifView.setVisibility(GONE);
                                circleImage.setImageBitmap(loadedImage);
                                // The view becomes visible only here, just before the exposure is
                                // reported.
                                setVisibility(VISIBLE);

                                // 上报曝光
                                reportEvent(0);
                                if (listener != null) {
                                    listener.onSuccess();
                                    listener.onExposure();
                                }
                            }
                        }
                    }

                    @Override
                    public void onGifLoadingComplete(String imageUri, View view, byte[] data) {
                        // Mirrors the static branch for GIF data: it shows the GIF view, hides the
                        // static image and plays the downloaded bytes.
                        if (isGif) {
                            if (circleImage != null && gifView != null) {
                                gifView.setVisibility(VISIBLE);
                                circleImage.setVisibility(GONE);
                                gifView.setMovie(data);
                                setVisibility(VISIBLE);

                                // 上报曝光
                                reportEvent(0);
                                if (listener != null) {
                                    listener.onSuccess();
                                    listener.onExposure();
                                }
                            }
                        }
                    }

                });
            }
        });
    }

    /**
     * Callbacks read the field when they fire, so a listener set after loadLk still receives the
     * results.
     */
    @Override
    public void setLkListener(LkListener listener) {
        this.listener = listener;
    }
}
