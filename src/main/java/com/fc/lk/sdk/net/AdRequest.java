/*
 * Holds the app key, slot id and server base URL of an ad query, and builds the path that
 * RequestManager appends to serverUrl. ReportRequest reuses these fields and helpers with a path
 * of its own.
 */
package com.fc.lk.sdk.net;

import android.content.Context;
import android.net.Uri;

import com.fc.lk.sdk.LkSDK;
import com.fc.lk.sdk.utils.ResourceUtils;

/**
 * Asks the ad server for the ad of one slot.
 */
public class AdRequest {

    /**
     * The key given to LkSDK.init; null before init.
     */
    public String appKey;
    int adSlotId;
    /**
     * Base URL of the ad server, the string resource lk_server_url.
     */
    String serverUrl;

    /**
     * The part of the URL after serverUrl.
     */
    String path() {
        // For example, appKey "a b" and slot 5 give ad?appKey=a%20b&adSlotId=5.
        return "ad?appKey=" + encode(appKey) + "&adSlotId=" + adSlotId;
    }

    static String encode(String value) {
        // A null value becomes an empty parameter, so a request made before LkSDK.init still forms
        // a URL.
        return value == null ? "" : Uri.encode(value);
    }

    static String serverUrl(Context context) {
        // The string is looked up by the name lk_server_url while the app runs, not through a
        // compiled R field.
        return context.getString(ResourceUtils.getResourceId(context, "string", "lk_server_url"));
    }

    public static class AdRequestBuilder {

        private final AdRequest request = new AdRequest();

        public AdRequestBuilder(Context context) {
            // The key is read when the builder is created, so LkSDK.init must have run by then.
            request.appKey = LkSDK.getAppKey();
            request.serverUrl = serverUrl(context);
        }

        public AdRequestBuilder setAdSlotId(int adSlotId) {
            request.adSlotId = adSlotId;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
