/*
 * Shows a full-screen splash ad and ends the host activity when the ad is over. loadLk requests an
 * ad for a slot, accepts only type 6 with a non-empty image URL, and loads the image into either
 * the GIF view or the bitmap view. Once the image arrives it reports an exposure and starts a
 * one-second countdown on the handler. The countdown ending, the close button and a tap on the ad
 * each cancel the countdown and finish the activity held in activityRef. setTargetClass must be
 * called before loadLk, because activityRef is dereferenced without a null check; destroy stops
 * the countdown and drops the shared state.
 */
package com.fc.lk.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fc.lk.sdk.common.util.DisplayUtil;
import com.fc.lk.sdk.imageloader.ImageLoader;
import com.fc.lk.sdk.imageloader.ImageLoadingListener;
import com.fc.lk.sdk.impl.LkShListener;
import com.fc.lk.sdk.net.AdInfo;
import com.fc.lk.sdk.net.AdRequest;
import com.fc.lk.sdk.net.AdResponseParser;
import com.fc.lk.sdk.net.ReportRequest;
import com.fc.lk.sdk.net.RequestCallback;
import com.fc.lk.sdk.net.RequestManager;
import com.fc.lk.sdk.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 开屏广告view
 */
public class LkShView extends RelativeLayout {

    /**
     * Seconds still shown in the countdown text. It is overwritten from adInfo.countdownSeconds
     * when the image loads, so 5 is only the starting value before any ad.
     */
    int countdown = 5;

    /**
     * Created in initViews and set to null by destroy. The countdown and the load callbacks check
     * it, so nothing starts after destroy.
     */
    Handler handler;

    private Context context;

    /**
     * The runnable that ticks the countdown; it reposts itself, so removeCallbacks on this
     * reference stops the whole chain.
     */
    Runnable countdownTask;

    GifView gifView;

    ImageView backgroundView;

    ImageView adIconView;

    TextView countdownText;

    ImageView closeView;

    /**
     * Set from the ad response in onSuccess and read by the touch handlers and reportEvent; null
     * before a response and after destroy.
     */
    AdInfo adInfo;

    /**
     * Activity to start after the splash ends; may be null, in which case finishAndJump only
     * finishes.
     */
    Intent targetIntent;

    /**
     * Held weakly so this view does not keep the host activity alive.
     */
    WeakReference<Activity> activityRef;

    LkShListener listener;

    /**
     * All three constructors build the same child views through initViews.
     */
    public LkShView(Context context) {
        super(context);
        initViews(context);
    }

    public LkShView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LkShView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    final void updateCountdownText() {
        // For example countdown 3 gives "剩余3秒"; index 2 is the first digit.
        String string = "剩余" + countdown + "秒";
        SpannableString spannableString = new SpannableString(string);
        // The span covers indices 2 to 3 exclusive, so it colours one character, the first digit
        // of the count.
        spannableString.setSpan(new ForegroundColorSpan(
                        Color.WHITE),
                2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countdownText.setText(spannableString);
    }

    /**
     * 上报
     *
     * @param eventCode 0:展示上报1:点击上报
     */
    private void reportEvent(int eventCode) {
        // Nothing is sent before an ad is loaded or after destroy, because both leave adInfo null.
        if (adInfo != null) {
            ReportRequest.ReportRequestBuilder builder = new ReportRequest.ReportRequestBuilder();
            builder.eventType = eventCode;
            builder.adId = adInfo.adId;
            builder.adSlotId = adInfo.adSlotId;
            ReportRequest request = builder.build();
            // Sent and forgotten: both callbacks ignore the result, so a failed report never
            // affects the display.
            RequestManager.getInstance().send(request, new AdResponseParser(), new RequestCallback() {
                @Override
                public void onFail(int errorCode, String message) {
                    // do nothing
                }

                @Override
                public void onSuccess(Object response) {
                    // do nothing
                }
            });
        }
    }

    private void initViews(Context context) {
        this.context = context;
        // Handler with no arguments binds to the looper of the thread building the view, so
        // countdown ticks run on that thread.
        handler = new Handler();

        // Display metrics and the shared image loader must be ready before the dip2px calls and
        // image loads below.
        DisplayUtil.init(this.context);
        ImageLoader.getInstance().init(this.context.getApplicationContext());

        backgroundView = new ImageView(this.context);
        adIconView = new ImageView(this.context);
        closeView = new ImageView(this.context);
        countdownText = new TextView(this.context);
        gifView = new GifView(this.context);
        // Hidden until a GIF URL is chosen; the bitmap view stays the default target.
        gifView.setVisibility(GONE);

        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(backgroundView, backgroundParams);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams gifLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(gifView, gifLayoutParams);

        // Right margin shared by the close button; the other sizes are converted from dp the same
        // way.
        int breadthForHead = DisplayUtil.dip2px(this.context, 15);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(this.context, 45),
                DisplayUtil.dip2px(this.context, 20));
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        backLayoutParams.setMargins(0, DisplayUtil.dip2px(this.context, 10), breadthForHead, 0);
        addView(closeView, backLayoutParams);
        // The id must be set before the countdown text's LEFT_OF rule reads closeView.getId().
        // Both resources are looked up by name at runtime.
        closeView.setId(ResourceUtils.getResourceId(this.context, "id", "lk_sh_close"));
        closeView.setBackgroundResource(ResourceUtils.getResourceId(this.context, "drawable",
                "lk_icon_skip"));

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(this.context, 40));
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Places the countdown text just left of the close button; loadLk adds ALIGN_PARENT_RIGHT
        // when the button is hidden.
        textLayoutParams.addRule(RelativeLayout.LEFT_OF, closeView.getId());
        textLayoutParams.setMargins(0, 0, DisplayUtil.dip2px(this.context, 10), 0);

        addView(countdownText, textLayoutParams);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(13);
        countdownText.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int i = DisplayUtil.dip2px(this.context, 2);
        adLayoutParams.setMargins(i, 0, 0, i);
        addView(adIconView, adLayoutParams);
        adIconView.setImageResource(ResourceUtils.getResourceId(this.context, "drawable", "lk_icon_ad"));

        // INVISIBLE keeps the layout but shows nothing until a load callback sets the view
        // VISIBLE.
        setVisibility(View.INVISIBLE);

        // A tap on the bitmap ad reports a click, stops the countdown, finishes the activity and
        // opens the ad page.
        backgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on ACTION_UP only; the listener returns true for every event, so the full
                // gesture reaches it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Debounces repeated taps so a quick double tap does not report or open the
                    // page twice.
                    if (!DisplayUtil.isFastClick()) {
                        // 记录第二次日志 上报图片广告点击事件
                        reportEvent(1);
                        // Cancelled first so a pending tick cannot call finishAndJump and start
                        // targetIntent while the ad page opens.
                        if (handler != null && countdownTask != null)
                            handler.removeCallbacks(countdownTask);
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            activity.finish();
                        }
                        if (listener != null) {
                            listener.onClick();
                        }
                        // targetIntent is handed to the web activity rather than started here, and
                        // this path never calls finishAndJump.
                        LkWebActivity.start(activity,
                                adInfo.adId,
                                adInfo.adSlotId,
                                adInfo.linkUrl,
                                targetIntent,
                                adInfo.downloadUrl,
                                adInfo.packageName,
                                adInfo.appName);
                    }
                }
                // Consuming every event keeps the touch from reaching views below.
                return true;
            }
        });

        // Same click flow as the bitmap view, for GIF ads.
        gifView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!DisplayUtil.isFastClick()) {
                        // 记录第二次日志 上报图片广告点击事件
                        reportEvent(1);
                        if (handler != null && countdownTask != null)
                            handler.removeCallbacks(countdownTask);
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            activity.finish();
                        }
                        if (listener != null) {
                            listener.onClick();
                        }
                        LkWebActivity.start(activity,
                                adInfo.adId,
                                adInfo.adSlotId,
                                adInfo.linkUrl,
                                targetIntent,
                                adInfo.downloadUrl,
                                adInfo.packageName,
                                adInfo.appName);
                    }
                }
                return true;
            }

        });
        // The skip button reports onClose before ending the splash.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
                // Runs the same exit as the countdown ending, so skipping still opens the target.
                finishAndJump();
            }
        });
    }

    /**
     * Shared exit for failure, skip and countdown end: stop ticking, finish, then start the target
     * from that activity.
     */
    final void finishAndJump() {
        if (handler != null && countdownTask != null)
            handler.removeCallbacks(countdownTask);
        // After destroy the reference is cleared, so a late call finds no activity and does
        // nothing.
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.finish();
            // With no target intent the activity just finishes.
            if (targetIntent != null) {
                activity.startActivity(targetIntent);
            }
        }
    }

    /**
     * 开启广告
     *
     * @param slotId 广告位id
     */
    public void loadLk(int slotId) {
        // The builder fills appKey; the slot id picks which ad is requested.
        AdRequest adRequest = new AdRequest
                .AdRequestBuilder(context)
                .setAdSlotId(slotId)
                .build();
        // An empty appKey ends the flow with code 1000 before any network request.
        if (TextUtils.isEmpty(adRequest.appKey)) {
            if (listener != null) {
                listener.onFail(1000, "appKey not set,are you init LkSDK ? ");
            }
            finishAndJump();
        } else {
            // A new AdInfo is passed to send as the response parser, which is why onSuccess casts
            // the response back to AdInfo.
            RequestManager.getInstance().send(adRequest, new AdInfo(), new RequestCallback() {
                @Override
                public void onFail(int errorCode, String message) {
                    if (listener != null) {
                        listener.onFail(errorCode, message);
                    }
                    finishAndJump();
                }

                @Override
                public void onSuccess(Object response) {
                    adInfo = (AdInfo) response;
                    // This view shows only ad type 6. Any other type reports -1, sets the view
                    // GONE and jumps on.
                    if (adInfo.adType != 6) {
                        // 说明广告位id类型与显示控件类型不一致
                        if (listener != null) {
                            listener.onFail(-1, "广告位id类型与显示控件类型不一致");
                        }
                        setVisibility(GONE);
                        finishAndJump();
                        return;
                    }
                    // An empty URL fails with -1 and exits, so the countdown never starts.
                    String imageUrl = adInfo.imageUrl;
                    if (TextUtils.isEmpty(imageUrl)) {
                        if (listener != null) {
                            listener.onFail(-1, "imageUrl is empty");
                        }
                        finishAndJump();
                    } else {
                        // Decided by the URL suffix alone, case-insensitively; for example
                        // "AD.GIF" selects the GIF view.
                        boolean isGif = imageUrl.toLowerCase(Locale.ROOT)
                                .endsWith(".gif");
                        final View targetView = isGif ? gifView : backgroundView;//根据类型选择显示的控件
                        if (adInfo.showClose) {
                            closeView.setVisibility(VISIBLE);
                        } else {//因为默认是显示的
                            closeView.setVisibility(GONE);
                            RelativeLayout.LayoutParams lpp;
                            // The layout params are edited in place so the countdown text moves to
                            // the right edge in place of the hidden button.
                            lpp = (RelativeLayout.LayoutParams) countdownText.getLayoutParams();
                            lpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        }
                        // The small ad badge in the bottom-left corner follows the showAdIcon
                        // flag.
                        if (adInfo.showAdIcon) {
                            adIconView.setVisibility(VISIBLE);
                        } else {
                            adIconView.setVisibility(GONE);
                        }
                        // Each completion callback checks isGif, so only the branch matching the
                        // chosen view shows the image and starts the countdown.
                        ImageLoader.getInstance().loadImage(imageUrl, targetView, new ImageLoadingListener() {
                            @Override
                            public void onGifLoadingComplete(String imageUri, View view, byte[] bytes) {
                                // GIF bytes are handed to the GIF view and the bitmap view is
                                // hidden.
                                if (isGif) {
                                    gifView.setVisibility(VISIBLE);
                                    backgroundView.setVisibility(GONE);
                                    gifView.setMovie(bytes);
                                    // Null after destroy, so a load finishing later shows nothing
                                    // and starts no countdown.
                                    if (handler != null) {
                                        // The ad's countdownSeconds replaces the default. With 3
                                        // the text shows 3, then 2 and 1, and at 0 the countdown
                                        // ends after three ticks; with 0 it ends on the first tick
                                        // at -1.
                                        countdown = adInfo.countdownSeconds;
                                        updateCountdownText();
                                        setVisibility(VISIBLE);
                                        reportEvent(0);
                                        // Each tick decrements, redraws, and either ends the
                                        // splash or reposts itself one second later.
                                        countdownTask = new Runnable() {
                                            public void run() {
                                                countdown--;
                                                updateCountdownText();
                                                // Using <= rather than == also ends a countdown that
                                                // started at zero or below.
                                                if (countdown <= 0) {
                                                    if (listener != null) {
                                                        listener.onCountdownEnd();
                                                    }
                                                    // 倒计时结束一定要跳转
                                                    finishAndJump();
                                                } else {
                                                    handler.postDelayed(this, 1000);
                                                }
                                            }
                                        };
                                        // The first tick comes one second after display, so the
                                        // starting value stays visible for a full second.
                                        handler.postDelayed(countdownTask, 1000);
                                        // Listener success and exposure fire only after the view
                                        // is visible and the exposure report has been sent.
                                        if (listener != null) {
                                            listener.onSuccess();
                                            listener.onExposure();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, String failReason) {
                                // Any image failure uses code 1010 with the loader's reason, then
                                // exits like the other failures.
                                if (listener != null) {
                                    listener.onFail(1010, failReason);
                                }
                                finishAndJump();
                            }

                            @Override
                            public void onPicLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Bitmap path: shows the bitmap view, hides the GIF view, then
                                // runs the same countdown as the GIF branch.
                                if (!isGif) {
                                    backgroundView.setVisibility(VISIBLE);
                                    gifView.setVisibility(GONE);
                                    backgroundView.setImageBitmap(loadedImage);
                                    if (handler != null) {
                                        // Same countdown setup as the GIF branch; a change to one
                                        // should be made to both.
                                        countdown = adInfo.countdownSeconds;
                                        updateCountdownText();
                                        setVisibility(VISIBLE);
                                        reportEvent(0);
                                        countdownTask = new Runnable() {
                                            public void run() {
                                                countdown--;
                                                updateCountdownText();
                                                if (countdown <= 0) {
                                                    if (listener != null) {
                                                        listener.onCountdownEnd();
                                                    }
                                                    // 倒计时结束一定要跳转
                                                    finishAndJump();
                                                } else {
                                                    handler.postDelayed(this, 1000);
                                                }
                                            }
                                        };
                                        handler.postDelayed(countdownTask, 1000);
                                        if (listener != null) {
                                            listener.onSuccess();
                                            listener.onExposure();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 与上层的交互接口
     */
    public void setLkListener(LkShListener listener) {
        // Read at each event; a null listener means events are dropped without error.
        this.listener = listener;
    }

    /**
     * 设置跳转
     */
    public void setTargetClass(final Activity activity, Intent intent) {
        // Only a weak reference is kept; the intent is kept strongly until the view is gone.
        activityRef = new WeakReference<>(activity);
        this.targetIntent = intent;
    }

    /**
     * 记得销毁
     */
    public void destroy() {
        // Stops any pending tick so no finishAndJump runs after destroy.
        if (handler != null && countdownTask != null)
            handler.removeCallbacks(countdownTask);
        // Clearing makes later finishAndJump calls find no activity, so they neither finish it nor
        // start the target.
        if (activityRef != null)
            activityRef.clear();
        // A null handler also stops image callbacks that arrive after destroy from starting a new
        // countdown.
        handler = null;
        countdownTask = null;
        adInfo = null;
    }
}
