/*
 * Shows a banner ad whose height follows its width by the ratio of the BrSize read from the
 * Br_size attribute. loadLk sends an ad request, and AdCallback checks the ad type against that
 * size and sets the close button and ad icon. It then has ImageLoader load the image into the GIF
 * or the picture child. ImageListener shows that child, reports event 0 and calls the listener's
 * onSuccess and onExposure. Clicks report event 1 and open LkWebActivity, and the close button
 * hides the view. The view stays hidden until an image is shown and is hidden again on any
 * failure.
 */
package com.fc.lk.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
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

public class LkBrView extends RelativeLayout implements BaseListener{
	
	/**
	 * May be null; every use in this class checks for that first.
	 */
	LkListener listener;
	/**
	 * Set by AdCallback.onSuccess and cleared by destroy; reportEvent sends nothing while it is
	 * null.
	 */
	AdInfo adInfo;
	/**
	 * Sets the height in the constructor and in onMeasure, and decides which ad types AdCallback
	 * accepts.
	 */
	BrSize size;
	
	private Context context;
	
	ImageView pictureView;
	GifView gifView;
	ImageView closeButton;
	ImageView adIcon;
	
	public LkBrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
    	TypedArray a = context.obtainStyledAttributes(attrs,
    			ResourceUtils.getStyleable(context, "Br_size"),
                0, 0);
    	// Index 0 gives SMALL; any other value, including the default 1 when the attribute is
    	// unset, gives BIG.
    	int index = a.getInt(ResourceUtils.getResourceId(context, "styleable", "LkBrView_Br_size"), 1);
    	if (index == 0) {
            	size = BrSize.SMALL;
        }else{
            	size = BrSize.BIG;
        }
    	a.recycle();
		
		DisplayUtil.init(context);
		
		// Uses the application context; ImageLoader builds its engine only on the first init, so
		// later views share it.
		ImageLoader.getInstance().init(context.getApplicationContext());

		if (getChildCount() == 0) {
			pictureView = new ImageView(this.context);
            adIcon = new ImageView(this.context);
            closeButton = new ImageView(this.context);
            // 2dp in pixels, used as the close button's top and right padding and as the ad icon's
            // left and bottom margin.
            int defaultPadding = DisplayUtil.dip2px(this.context, 2.0F);
            closeButton.setPadding(0, defaultPadding, defaultPadding, 0);
            gifView = new GifView(this.context);
            gifView.setVisibility(View.GONE);
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager wm = (WindowManager) this.context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			// Starting size: the full screen width in pixels, with the height worked out the same
			// way as in onMeasure.
			int height = width * size.widthRatio / size.heightRatio;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			setLayoutParams(params);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Children go in as picture, GIF, close button, ad icon; later children draw on top,
			// so the two buttons stay above both images.
			addView(pictureView, layoutParams);
			pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(gifView, gifParams);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addView(closeButton, layoutParams2);
			closeButton.setImageResource(ResourceUtils.getResourceId(context, "drawable",
					"lk_icon_close"));
			RelativeLayout.LayoutParams iconlayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			iconlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iconlayoutParams.setMargins(defaultPadding, 0, 0, defaultPadding);
			addView(adIcon, iconlayoutParams);
			adIcon.setImageResource(ResourceUtils.getResourceId(context, "drawable",
					"lk_icon_ad"));
			closeButton.setOnClickListener(new CloseClickListener(this));
			pictureView.setOnClickListener(new PictureClickListener(this));
            gifView.setOnClickListener(new GifClickListener(this));
		}
		// Hidden until ImageListener shows a loaded image.
		setVisibility(View.GONE);
	}

	public LkBrView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	public void setLkListener(LkListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division drops the fraction: with width 1081, widthRatio 150 and heightRatio
		// 1000, the height is 162, not 162.15.
		int height = width * size.widthRatio / size.heightRatio;
		// Whatever height mode the parent asks for is replaced by EXACTLY, so the ratio always
		// wins.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Event 0 is sent when an image is shown and 1 on a click; ReportCallback ignores both
	 * outcomes.
	 */
	final void reportEvent(int eventType){
		if (adInfo != null){
			ReportRequest.ReportRequestBuilder builder = new ReportRequest.ReportRequestBuilder();
			builder.eventType = eventType;
			builder.adId = adInfo.adId;
			builder.adSlotId = adInfo.adSlotId;
			ReportRequest request = builder.build();
			RequestManager.getInstance()
			.send(request, new AdResponseParser(), new ReportCallback(this));
		}
	}

	@Override
	public void destroy() {
		// The listener is kept. The children and the current ad are released; with no picture
		// view, a late ad or image is dropped.
		removeAllViews();
		adInfo = null;
		pictureView = null;
		gifView = null;
	}
	
	@Override
	public void loadLk(int slotId) {
		// The builder takes the app key from the context; an empty key means it was never set.
		AdRequest request = new AdRequest.AdRequestBuilder(context).setAdSlotId(slotId).build();
		// The missing-appKey check runs only when a listener is set; without one, the request is
		// sent as built.
		if (listener != null){
			if (TextUtils.isEmpty(request.appKey)){
				listener.onFail(1000, "appKey not set" 
			+ ",are you init LkSDK ? ");
				return;
			}
		}
		// The response is parsed into a new AdInfo and handed to AdCallback.
		RequestManager.getInstance()
		.send(request, new AdInfo(), new AdCallback(this));
	}

	static final class CloseClickListener implements View.OnClickListener {

		final LkBrView view;

		CloseClickListener(LkBrView view){
			this.view = view;
		}
		@Override
		public final void onClick(View v) {
			// The listener is notified before the view is hidden; no report event is sent.
			if (view.listener != null){
				view.listener.onClose();
			}
			view.setVisibility(View.GONE);
		}
	}

	static final class PictureClickListener implements View.OnClickListener {

		final LkBrView view;

		PictureClickListener(LkBrView view){
			this.view = view;
		}
		@Override
		public final void onClick(View v) {
			// Clicks that DisplayUtil.isFastClick flags are ignored entirely: no report, no
			// callback, no activity.
			if (!DisplayUtil.isFastClick()) {
				view.reportEvent(1);
				if (view.listener != null) {
					view.listener.onClick();
				}
				// Opens LkWebActivity with fields of the current adInfo, with null in the fifth
				// argument.
				LkWebActivity.start(view.getContext(), view.adInfo.adId, view.adInfo.adSlotId,
						view.adInfo.linkUrl, null,view.adInfo.downloadUrl,view.adInfo.packageName,view.adInfo.appName);
			}
		}
	}

	/**
	 * GIF click: same steps as PictureClickListener, used while gifView is the visible child.
	 */
	static final class GifClickListener implements View.OnClickListener {

		final LkBrView view;

		GifClickListener(LkBrView view){
			this.view = view;
		}
		@Override
		public final void onClick(View v) {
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

	static final class AdCallback implements RequestCallback {
		final LkBrView view;

		AdCallback(LkBrView view){
			this.view = view;
		}
		@Override
		public  final  void onSuccess(Object backObj) {
			if (view.pictureView == null) {
				// destroyed while the request was in flight
				return;
			}
			view.adInfo = (AdInfo) backObj;
			// the ad's type has to match the banner size set on the view
			boolean typeMatches = false;
			if (view.size != null) {
				// A widthRatio of 150 is treated as the small size, which accepts only adType 2;
				// the big size accepts only adType 1. For example, adType 1 on a small view fails
				// with -1 and a hint to use Br_big, and any other type fails with a mismatch
				// message.
				if (view.size.widthRatio == 150) {
					//大图
					if (view.adInfo.adType == 1) {
						if (view.listener != null) {
							view.listener.onFail(-1, "please set app:Br_size=\"Br_big\"");
						}
					} else if (view.adInfo.adType == 2) {
						//小图
						typeMatches = true;
					} else {
						if (view.listener != null) {
							view.listener.onFail(-1, "广告位id类型与显示控件类型不一致");
						}
					}
				} else {
					//大图
					if (view.adInfo.adType == 1) {
						typeMatches = true;
					} else if (view.adInfo.adType == 2) {
						//小图
						if (view.listener != null) {
							view.listener.onFail(-1, "please set app:Br_size=\"Br_small\"");
						}
					} else {
						if (view.listener != null) {
							view.listener.onFail(-1, "广告位id类型与显示控件类型不一致");
						}
					}
				}


			} else {
				// With no size set, any ad type is accepted.
				typeMatches = true;
			}
			// On a mismatch the listener has already had onFail, so the view is only hidden and no
			// image is loaded.
			if (!typeMatches) {
				view.setVisibility(View.GONE);
				return;
			}
			String imageUrl = view.adInfo.imageUrl;
			if (TextUtils.isEmpty(imageUrl)) {
				if (view.listener != null) {
				view.listener.onFail(-1, "the AD imageUrl is empty");
			}
			view.setVisibility(View.GONE);
			return;
		}
			// The same case-insensitive ".gif" suffix test as ImageLoader.isGif; it picks both the
			// target child and the callback that will act.
			boolean isGif = imageUrl.toLowerCase(Locale.ROOT).endsWith(".gif");
			View imageView = null;
			if (isGif) {
				imageView = view.gifView;
			} else {
				imageView = view.pictureView;
			}
			// The close button and the icon follow the ad's flags before the image arrives; the
			// whole view is still hidden at that point.
			if (view.adInfo.showClose) {
				view.closeButton.setVisibility(View.VISIBLE);
			} else {
				view.closeButton.setVisibility(View.GONE);
			}
			if (view.adInfo.showAdIcon) {
				view.adIcon.setVisibility(View.VISIBLE);
			} else {
				view.adIcon.setVisibility(View.GONE);
			}
			// The GIF flag goes with the listener, so a completion of the other kind is ignored.
			ImageLoader.getInstance()
					.loadImage(imageUrl, imageView, new ImageListener(this, isGif));
		}

		@Override
		public final  void onFail(int errorCode, String msg) {
			if (view.listener != null){
				view.listener.onFail(errorCode, msg);
			}
			view.setVisibility(View.GONE);
		}
	}

	static final class ImageListener implements ImageLoadingListener{

		final AdCallback outer;
		/**
		 * Fixed when the request is made; each completion callback acts only when its kind
		 * matches.
		 */
		final boolean isGif;

		ImageListener(AdCallback outer,boolean isGif){
			this.outer = outer;
			this.isGif = isGif;
		}

	    /**
	     * The null checks drop a result that arrives after destroy. The picture child is shown
	     * before the whole view, and event 0 is reported before the listener hears onSuccess and
	     * then onExposure.
	     */
	    public final void onPicLoadingComplete(String imageUri, View view, Bitmap bitmap) {
	        if(!isGif) {
	            if (outer.view.pictureView != null && outer.view.gifView != null) {
	                outer.view.pictureView.setVisibility(View.VISIBLE);
	                outer.view.gifView.setVisibility(View.GONE);
	                outer.view.pictureView.setImageBitmap(bitmap);
	                outer.view.setVisibility(View.VISIBLE);
	                outer.view.reportEvent(0);
					if (outer.view.listener != null) {
						outer.view.listener.onSuccess();
						outer.view.listener.onExposure();
					}
				}
	        }
	    }

	    /**
	     * GIF counterpart: the GIF child gets the raw bytes through setMovie, and the same
	     * show-and-report order is kept.
	     */
	    public final void onGifLoadingComplete(String imageUri, View view,
	            byte[] gifBytes) {
	        if(isGif) {
	            if (outer.view.pictureView != null && outer.view.gifView != null) {
	                outer.view.gifView.setVisibility(View.VISIBLE);
	                outer.view.pictureView.setVisibility(View.GONE);
	                outer.view.gifView.setMovie(gifBytes);
	                outer.view.setVisibility(View.VISIBLE);
	                outer.view.reportEvent(0);
					if (outer.view.listener != null) {
						outer.view.listener.onSuccess();
						outer.view.listener.onExposure();
					}
	            }
	        }
	    }

	    /**
	     * Failures go to the listener with code 1010 and the loader's message, and the view is
	     * hidden.
	     */
	    public final void onLoadingFailed(String imageUri, View view, String reason) {
	    	if (outer.view.listener != null) {
				outer.view.listener.onFail(1010, reason);
			}
	    	outer.view.setVisibility(View.GONE);
	    }
	}

	/**
	 * Both outcomes are ignored, so a failed report has no visible effect.
	 */
	static final class ReportCallback implements RequestCallback {
		final LkBrView view;

		ReportCallback(LkBrView view){
			this.view = view;
		}

		@Override
		public final  void onSuccess(Object backObj) {
		}

		@Override
		public final void onFail(int errorCode, String msg) {
		}
	}
}
