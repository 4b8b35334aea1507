package com.fc.lk.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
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
 * Banner ad view. It stays GONE until an ad's image has loaded and been shown.
 */
public class LkBrView extends RelativeLayout implements BaseListener{
	
	LkListener listener;
	AdInfo adInfo;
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
    	// Attribute value 0 selects SMALL. Any other value, including the default 1, selects BIG.
    	int index = a.getInt(ResourceUtils.getResourceId(context, "styleable", "LkBrView_Br_size"), 1);
    	if (index == 0) {
            	size = BrSize.SMALL;
        }else{
            	size = BrSize.BIG;
        }
    	a.recycle();
		
		DisplayUtil.init(context);
		
		ImageLoader.getInstance().init(context.getApplicationContext());

		// The children are built only while the layout has none.
		if (getChildCount() == 0) {
			pictureView = new ImageView(this.context);
            adIcon = new ImageView(this.context);
            closeButton = new ImageView(this.context);
            int defualt_padding = DisplayUtil.dip2px(this.context, 2.0F);
            closeButton.setPadding(0, defualt_padding, defualt_padding, 0);
            gifView = new GifView(this.context);
            gifView.setVisibility(View.GONE);
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager wm = (WindowManager) this.context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			// Initial size spans the screen width. onMeasure later recalculates the height from
			// the real width.
			int height = width * size.widthRatio / size.heightRatio;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			setLayoutParams(params);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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
			iconlayoutParams.setMargins(defualt_padding, 0, 0, defualt_padding);
			addView(adIcon, iconlayoutParams);
			adIcon.setImageResource(ResourceUtils.getResourceId(context, "drawable",
					"lk_icon_ad"));
			closeButton.setOnClickListener(new LkBrView$1(this));
			pictureView.setOnClickListener(new LkBrView$2(this));
            gifView.setOnClickListener(new LkBrView$3(this));
		}
		// Hidden until LkBrView$4$1 shows a loaded image.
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
		// Integer division runs before the float conversion, so the fraction is lost. With width
		// 1081, widthRatio 150 and heightRatio 1000, the height is 162, not 162.15.
		float h = width * size.widthRatio / size.heightRatio;
		// The height is forced to EXACTLY, whatever the parent asked for.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) h, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Does nothing before an ad is loaded. Callers pass 0 on display and 1 on click. The result is
	 * ignored.
	 */
	final void reportEvent(int eventType){
		if (adInfo != null){
			ReportRequest.ReportRequestBuilder builder = new ReportRequest.ReportRequestBuilder();
			builder.eventType = eventType;
			builder.adId = adInfo.adId;
			builder.adSlotId = adInfo.adSlotId;
			ReportRequest request = builder.build();
			RequestManager.getInstance()
			.send(request, new AdResponseParser(), new LkBrView$5(this));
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
		AdRequest request = new AdRequest.AdRequestBuilder(context).setAdSlotId(slotId).build();
		if (listener != null){
			// The empty-appKey check only runs when a listener is set. Without one, the request is
			// sent anyway.
			if (TextUtils.isEmpty(request.appKey)){
				listener.onFail(1000, "appKey not set" 
			+ ",are you init LkSDK ? ");
				return;
			}
		}
		RequestManager.getInstance()
		.send(request, new AdInfo(), new LkBrView$4(this));
	}
	
}
