/*
 * Fills its own public fields from the data object of an ad answer and returns itself, so
 * RequestManager hands this same AdInfo to onSuccess.
 */
package com.fc.lk.sdk.net;

import org.json.JSONObject;

/**
 * One ad as the server describes it. Passed to send as the parser, it fills itself from the
 * answer's data and is the result.
 */
public class AdInfo extends AdResponseParser {

    public String adId;
    public int adSlotId;
    /**
     * 1 big banner, 2 small banner, 3 interstitial, 4 and 5 buoy, 6 splash, 7 floating window,
     * 99 custom.
     */
    public int adType;
    public String imageUrl;
    public String linkUrl;
    public String downloadUrl;
    public String packageName;
    public String appName;
    public boolean showClose;
    public boolean showAdIcon;
    public String htmlContent;
    public int countdownSeconds;
    public String customContent;

    @Override
    public Object parse(JSONObject data) {
        // A null data, from an answer without data, gives an AdInfo with every field at its
        // default instead of a NullPointerException.
        if (data == null) {
            data = new JSONObject();
        }
        // optString with a null fallback leaves absent string keys null rather than empty, so
        // callers can test them for null.
        adId = data.optString("adId", null);
        // A missing number reads as 0 and a missing boolean as false, so an absent adType gives 0,
        // which matches none of the listed types.
        adSlotId = data.optInt("adSlotId");
        adType = data.optInt("adType");
        imageUrl = data.optString("imageUrl", null);
        linkUrl = data.optString("linkUrl", null);
        downloadUrl = data.optString("downloadUrl", null);
        packageName = data.optString("packageName", null);
        appName = data.optString("appName", null);
        showClose = data.optBoolean("showClose");
        showAdIcon = data.optBoolean("showAdIcon");
        htmlContent = data.optString("htmlContent", null);
        countdownSeconds = data.optInt("countdownSeconds");
        customContent = data.optString("customContent", null);
        return this;
    }
}
