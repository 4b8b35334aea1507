/*
 * Builds a report query by adding adId and eventType to the AdRequest fields, and is sent to the
 * same server base URL.
 */
package com.fc.lk.sdk.net;

import com.fc.lk.sdk.LkSDK;

/**
 * Tells the ad server that an ad was shown (eventType 0) or clicked (eventType 1).
 */
public class ReportRequest extends AdRequest {

    String adId;
    int eventType;

    @Override
    String path() {
        // For adId "x1", slot 5 and a click, this gives
        // report?appKey=…&adId=x1&adSlotId=5&eventType=1.
        return "report?appKey=" + encode(appKey) + "&adId=" + encode(adId) + "&adSlotId="
                + adSlotId + "&eventType=" + eventType;
    }

    /**
     * Reports follow a shown ad, so LkSDK has been given its context and key.
     */
    public static class ReportRequestBuilder {

        public int eventType;
        public String adId;
        public int adSlotId;

        public ReportRequest build() {
            ReportRequest request = new ReportRequest();
            request.appKey = LkSDK.getAppKey();
            // Needs LkSDK.getContext to be set, and it is null before init.
            request.serverUrl = serverUrl(LkSDK.getContext());
            request.adId = adId;
            request.adSlotId = adSlotId;
            request.eventType = eventType;
            return request;
        }
    }
}
