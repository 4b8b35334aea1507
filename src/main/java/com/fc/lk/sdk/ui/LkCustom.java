/*
 * Requests an ad of the custom type (99) for a slot without any view, and hands the ad's
 * customContent string to the listener. A listener must be set before loadLk, or it throws. An
 * empty appKey or a wrong type is reported through onFail instead.
 */
package com.fc.lk.sdk.ui;

import android.content.Context;
import android.text.TextUtils;

import com.fc.lk.sdk.impl.LkCustomListener;
import com.fc.lk.sdk.net.AdInfo;
import com.fc.lk.sdk.net.AdRequest;
import com.fc.lk.sdk.net.RequestCallback;
import com.fc.lk.sdk.net.RequestManager;

/**
 * 自定义类型
 */
public class LkCustom {

    private Context context;
    /**
     * Cleared by destory; the request callbacks check it, so a late response reaches no one.
     */
    LkCustomListener listener;
    AdInfo adInfo;

    public LkCustom(Context context) {
        this.context = context;
    }

    /**
     * Only the listener is dropped, so a response still in flight updates adInfo but reports
     * nothing.
     */
    public void destory() {
        listener = null;
    }

    public void loadLk(final int slotId) {
        final AdRequest request = new AdRequest.AdRequestBuilder(context).setAdSlotId(slotId).build();
        if (listener == null) {
            // Thrown after the request is built, so a missing listener is caught even when appKey
            // is also empty.
            throw new IllegalStateException("LkShListener not set");
        }

        if (TextUtils.isEmpty(request.appKey)) {
            listener.onFail(1000, "appKey not set,are you init LkSDK ? ");
            return;
        }

        RequestManager.getInstance().send(request, new AdInfo(), new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                if (listener != null) {
                    listener.onFail(code, msg);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                // The ad is stored before its type is checked, so a rejected ad still replaces the
                // earlier one.
                adInfo = (AdInfo) obj;

                // 99 为自定义类型
                if (adInfo.adType != 99) {
                    if (listener != null) {
                        listener.onFail(-1, "广告位id所属类型不是自定义类型");
                    }
                    return;
                }

                if (listener != null) {
                    listener.onSuccess(adInfo.customContent);
                }
            }
        });
    }

    public void setLkListener(LkCustomListener listener) {
        this.listener = listener;
    }

}
