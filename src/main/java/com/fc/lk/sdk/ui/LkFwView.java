/*
 * Shows one floating ad in a RelativeLayout whose height follows its width through a SizeRatio
 * picked from the Fw_size layout attribute. The constructor builds the image, GIF, web and icon
 * children, sets up the WebView and hides the whole view. loadLk then requests an ad, checks its
 * type, and either renders HTML in the WebView or loads an image into the image or GIF view. The
 * view turns visible and reports an exposure only once content is in place, and every click path
 * reports a click, notifies the listener and opens LkWebActivity with the fields of the shared
 * adInfo.
 */
package com.fc.lk.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fc.lk.sdk.net.AdInfo;
import com.fc.lk.sdk.net.AdRequest;
import com.fc.lk.sdk.net.AdResponseParser;
import com.fc.lk.sdk.net.ReportRequest;
import com.fc.lk.sdk.net.RequestCallback;
import com.fc.lk.sdk.net.RequestManager;
import com.fc.lk.sdk.common.util.DisplayUtil;
import com.fc.lk.sdk.imageloader.ImageLoader;
import com.fc.lk.sdk.imageloader.ImageLoadingListener;
import com.fc.lk.sdk.impl.BaseListener;
import com.fc.lk.sdk.impl.LkListener;
import com.fc.lk.sdk.utils.ResourceUtils;

import java.util.Locale;

/**
 * 浮标广告－视图显示类
 * 置于该View中的所有控件 将不生效， 只会显示通过 loadLk(int slotId) 方法返回的广告结果
 * 可在布局中配置 自定义属性
 */
public class LkFwView extends RelativeLayout implements BaseListener {
    //接口监听
    LkListener listener;
    /**
     * Kept for resource lookups, request building and the dp-to-pixel conversion in the touch
     * listener.
     */
    Context context;

    //webview , 用于加载html广告内容
    WebView webView;
    //用于加载其他url广告图片内容
    ImageView imageView;
    //用于加载gif广告图片内容
    GifView gifView;
    //广告描述的图标
    ImageView adIcon;
    //关闭广告的图标
    ImageView closeIcon;

    //当前广告信息
    AdInfo adInfo;

    //广告的宽高比例
    private SizeRatio sizeRatio;

    //用于记录触摸屏幕x坐标
    float touchX;
    //用于记录触摸屏幕y坐标
    float touchY;
    //用于记录触摸屏幕时间
    long touchTime;

    /**
     * Layout-inflation constructor; it passes a default style of 0 so all setup happens in the
     * three-argument form.
     */
    public LkFwView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LkFwView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Reads the Fw_size integer attribute; when it is absent the default 1 applies, so only an
        // explicit 0 selects SizeRatio.FIRST and any other value selects SECOND.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceUtils.getStyleable(context, "Fw_size"), 0, 0);
        int index = typedArray.getInt(ResourceUtils.getResourceId(context, "styleable", "LkFwView_Fw_size"), 1);
        if (index == 0) {
            sizeRatio = SizeRatio.FIRST;
        } else {
            sizeRatio = SizeRatio.SECOND;
        }
        typedArray.recycle();
        //屏幕工具类初始化
        DisplayUtil.init(this.context);
        //图片加载器初始化
        ImageLoader.getInstance().init(this.context.getApplicationContext());

        //如果xml中没有执行子view 即在代码中添加 ，那么执行以下代码
        if (getChildCount() == 0) {

            // Children are created in code only when the layout supplies none. Their addView order
            // sets the drawing order, so the close and ad icons added last sit above the image,
            // GIF and web content.
            imageView = new ImageView(this.context);
            gifView = new GifView(this.context);
            gifView.setVisibility(GONE);
            webView = new WebView(this.context);
            adIcon = new ImageView(this.context);
            closeIcon = new ImageView(this.context);

            //图标边距
            int iconBoading = DisplayUtil.dip2px(this.context, 2.0F);
            //这里获取屏幕宽度，并设置当前VIew的宽度和高度，如果子view 需要使用百分比的话
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(displayMetrics);


            // Height is the full screen width scaled by the ratio with integer division; if
            // numerator were 1 and denominator 4, a 1080-pixel-wide screen would give 1080 * 1 / 4
            // = 270 pixels.
            int height = (displayMetrics.widthPixels * sizeRatio.numerator) / sizeRatio.denominator;

            //设置RelativeLayout
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, height);
            // Fixes the view at screen width and the derived height; onMeasure below recomputes
            // the height from whatever width the parent then offers.
            this.setLayoutParams(relativeLayoutParams);

            //动态添加imageView控件到当前view中
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(imageView, imageLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            //动态添加gifView控件到当前view中
            RelativeLayout.LayoutParams gifLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(gifView, gifLayoutParams);

            //动态添加webView控件到当前view中
            RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(webView, webViewLayoutParams);

            //动态添加广告关闭图标控件到当前view中
            RelativeLayout.LayoutParams closeIconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            closeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(closeIcon, closeIconLayoutParams);

            // Padding rather than margin keeps the 2 dp gap inside the icon, so the gap counts as
            // part of its clickable area.
            closeIcon.setPadding(0, iconBoading, iconBoading, 0);
            closeIcon.setImageResource(ResourceUtils.getResourceId(this.context, "drawable", "lk_icon_close"));

            //动态添加"广告"按钮控件到当前view中
            RelativeLayout.LayoutParams adiconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            adiconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            adiconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adiconLayoutParams.setMargins(iconBoading, 0, 0, iconBoading);
            addView(adIcon, adiconLayoutParams);
            adIcon.setImageResource(ResourceUtils.getResourceId(this.context, "drawable", "lk_icon_ad"));

            // Closing only notifies the listener and hides the view; the ad, WebView and children
            // stay in place until destroy.
            closeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClose();
                    }
                    setVisibility(GONE);
                }
            });
        }
        // JavaScript is on so HTML ads can run scripts; zoom and its controls are off, and form
        // data is not saved.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // setDisplayZoomControls exists only from API 11, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        // These three calls act on this layout itself, not on the WebView.
        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // The whole ad view is hidden while a page loads and shown when it finishes, so HTML
        // content appears only once fully loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);
                setVisibility(VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setVisibility(GONE);
            }
        });
        // chromeClient is a field initializer, which Java runs before this constructor body, so it
        // is already set here.
        webView.setWebChromeClient(chromeClient);
        // Starts hidden; only a successful load path makes the view visible.
        setVisibility(GONE);

        //设置Webview点击监听
        webView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks flagged by DisplayUtil.isFastClick are dropped. Otherwise the click is
                // reported as event type 1, then the listener is told and the landing page opens
                // with the current adInfo's link and download fields.
                if (!DisplayUtil.isFastClick()) {
                    //上报 广告点击埋点
                    report(1);

                    if (listener != null) {
                        listener.onClick();
                    }
                    LkWebActivity.start(getContext(), adInfo.adId, adInfo.adSlotId, adInfo.linkUrl, null, adInfo.downloadUrl, adInfo.packageName, adInfo.appName);
                }
            }
        });

        // Image clicks follow the same path as the web click above; GIF clicks below do the same.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtil.isFastClick()) {
                    //上报 广告点击埋点
                    report(1);

                    if (listener != null) {
                        listener.onClick();
                    }
                    LkWebActivity.start(getContext(), adInfo.adId, adInfo.adSlotId, adInfo.linkUrl, null, adInfo.downloadUrl, adInfo.packageName, adInfo.appName);
                }
            }
        });

        gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtil.isFastClick()) {
                    //上报 广告点击埋点
                    report(1);

                    if (listener != null) {
                        listener.onClick();
                    }
                    LkWebActivity.start(getContext(), adInfo.adId, adInfo.adSlotId, adInfo.linkUrl, null, adInfo.downloadUrl, adInfo.packageName, adInfo.appName);
                }
            }
        });

        // Taps on the WebView are detected by hand: the down position and time are stored, and on
        // up the gesture counts as a click when it moved less than 2 dp on both axes within 1000
        // ms.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        touchTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float upY = event.getY();
                        // The 2 dp threshold is converted to pixels on each up event with
                        // DisplayUtil.dip2px.
                        float boading = DisplayUtil.dip2px(context, 2.0F);
                        float xOffect = Math.abs(upX - touchX);
                        float yOffect = Math.abs(upY - touchY);
                        long timeOffect = (System.currentTimeMillis() - touchTime);

                        //认为点击事件
                        if (xOffect < boading && yOffect < boading && timeOffect < 1000) {
                            if (!DisplayUtil.isFastClick()) {
                                //上报 广告点击埋点
                                report(1);

                                if (listener != null) {
                                    listener.onClick();
                                }
                                LkWebActivity.start(getContext(), adInfo.adId, adInfo.adSlotId, adInfo.linkUrl, null, adInfo.downloadUrl, adInfo.packageName, adInfo.appName);
                            }

                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles its own links and clicks.
                return false;
            }
        });
    }

    /**
     * 用于监听js 弹窗 ，并执行相关js 功能
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts are confirmed at once, and returning true tells the WebView they were
            // handled, so no alert dialog appears and the page script goes on.
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // False leaves console messages to the WebView's default handling.
            return false;
        }
    };

    /**
     * Sends an event report for the current ad: callers pass 0 when the ad is shown and 1 when it
     * is clicked. Nothing is sent while adInfo is null, and both the response and any failure are
     * ignored.
     */
    final void report(int type) {
        if (adInfo != null) {
            ReportRequest.ReportRequestBuilder builder = new ReportRequest.ReportRequestBuilder();
            builder.eventType = type;
            builder.adId = adInfo.adId;
            builder.adSlotId = adInfo.adSlotId;
            ReportRequest request = builder.build();
            RequestManager.getInstance().send(request, new AdResponseParser(), new RequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                }

                @Override
                public void onFail(int code, String errMsg) {
                }
            });
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        // Removes all children, destroys the WebView and drops the current ad; with no image
        // views, a late ad or image is dropped. The listener stays set.
        this.removeAllViews();
        webView.destroy();
        adInfo = null;
        imageView = null;
        gifView = null;
    }

    /**
     * 请求浮标广告接口 ，并显示浮标广告结果
     *
     * @param slotId 广告位id
     */
    @Override
    public void loadLk(int slotId) {
        // When a listener is set, an empty appKey on the built request is reported as failure 1000
        // and nothing is sent.
        AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder(context);
        AdRequest request = builder.setAdSlotId(slotId).build();
        if (listener != null && TextUtils.isEmpty(request.appKey)) {
            listener.onFail(1000, "appKey not set,are you init LkSDK ? ");
        } else {
            // A fresh AdInfo serves as the parser for the response, and onSuccess casts the result
            // back to AdInfo.
            RequestManager.getInstance().send(request, new AdInfo(), new RequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    if (imageView == null) {
                        // destroyed while the request was in flight
                        return;
                    }
                    adInfo = (AdInfo) obj;
                    // Only ad type 7 may be shown in this view; any other type is reported as
                    // failure -1 and the view stays hidden.
                    if (adInfo.adType != 7) {
                        if (listener != null) {
                            listener.onFail(-1, "广告位id类型与显示控件类型不一致");
                        }
                        setVisibility(GONE);
                        return;
                    }

                    String content = adInfo.htmlContent;
                    // An empty htmlContent selects the image path; otherwise the HTML branch below
                    // runs and imageUrl is never read.
                    if (TextUtils.isEmpty(content)) {
                        webView.setVisibility(GONE);
                        //加载图片
                        String imgUrl = adInfo.imageUrl;
                        if (TextUtils.isEmpty(imgUrl)) {
                            if (listener != null) {
                                listener.onFail(-1, "the AD imageUrl and content are empty");
                            }
                            setVisibility(GONE);
                            return;
                        }
                        // The GIF check is a case-insensitive suffix test with Locale.ROOT, so
                        // "banner.GIF" selects gifView while "banner.gif?x=1" selects imageView.
                        boolean isGif = imgUrl.toLowerCase(Locale.ROOT).endsWith(".gif");
                        View jumpImage = isGif ? gifView : imageView;
                        // Icon visibility follows the ad flags before the image arrives, but the
                        // whole view stays hidden until a load completes.
                        if (adInfo.showClose) {
                            closeIcon.setVisibility(VISIBLE);
                        } else {
                            closeIcon.setVisibility(GONE);
                        }
                        if (adInfo.showAdIcon) {
                            adIcon.setVisibility(VISIBLE);
                        } else {
                            adIcon.setVisibility(GONE);
                        }
                        ImageLoader.getInstance().loadImage(imgUrl, jumpImage, new ImageLoadingListener() {

                            @Override
                            public void onPicLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Only the callback matching the chosen branch acts, and the null
                                // checks skip all work after destroy. The view is shown and the
                                // exposure reported only after the bitmap is set.
                                if (!isGif && imageView != null && gifView != null) {
                                    imageView.setVisibility(VISIBLE);
                                    gifView.setVisibility(GONE);
                                    imageView.setImageBitmap(loadedImage);
                                    LkFwView.this.setVisibility(VISIBLE);
                                    //上报广告展现埋点
                                    report(0);

                                    if (listener != null) {
                                        listener.onSuccess();
                                        listener.onExposure();
                                    }
                                }
                            }

                            @Override
                            public void onGifLoadingComplete(String imageUri, View view, byte[] gifbytes) {
                                // Mirror of the bitmap case, feeding the raw GIF bytes to gifView.
                                if (isGif && imageView != null && gifView != null) {
                                    gifView.setVisibility(VISIBLE);
                                    imageView.setVisibility(GONE);
                                    gifView.setMovie(gifbytes);
                                    LkFwView.this.setVisibility(VISIBLE);
                                    //上报广告展现埋点
                                    report(0);

                                    if (listener != null) {
                                        listener.onSuccess();
                                        listener.onExposure();
                                    }
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, String failReason) {
                                // Image failures use code 1010 and keep the whole view hidden.
                                if (listener != null) {
                                    listener.onFail(1010, failReason);
                                }
                                setVisibility(GONE);
                            }
                        });

                    } else {
                        // HTML path: the image children are hidden and the content is loaded as
                        // UTF-8 text/html with an empty base URL.
                        imageView.setVisibility(GONE);
                        gifView.setVisibility(GONE);
                        webView.setVisibility(VISIBLE);
                        //加载内容
                        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
                        if (adInfo.showClose) {
                            closeIcon.setVisibility(VISIBLE);
                        } else {
                            closeIcon.setVisibility(GONE);
                        }
                        if (adInfo.showAdIcon) {
                            adIcon.setVisibility(VISIBLE);
                        } else {
                            adIcon.setVisibility(GONE);
                        }
                        //上报广告展现埋点
                        report(0);

                        // Unlike the image path, success and exposure are signalled as soon as
                        // loading starts; the view itself becomes visible later in onPageFinished.
                        if (listener != null) {
                            listener.onSuccess();
                            listener.onExposure();
                        }
                    }

                }

                @Override
                public void onFail(int code, String errMsg) {
                    if (listener != null) {
                        listener.onFail(code, errMsg);
                    }
                    // Request failures pass their code and message through unchanged and keep the
                    // view hidden.
                    setVisibility(GONE);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always forced to width * numerator / denominator as an exact spec,
        // whatever height the parent offered; the width spec is passed on as given.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * sizeRatio.numerator / sizeRatio.denominator;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置接口监听
     *
     * @param listener 接口监听
     */
    @Override
    public void setLkListener(LkListener listener) {
        // Replaces any earlier listener; null silences all callbacks because every call site
        // checks for it.
        this.listener = listener;
    }
}
