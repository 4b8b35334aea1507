/*
 * The default parser hands the data object to RequestManager unchanged; subclasses such as AdInfo
 * override parse to return their own result object.
 */
package com.fc.lk.sdk.net;

import org.json.JSONObject;

/**
 * Turns the data of an answer into the result that RequestCallback.onSuccess gets. This base one
 * passes the data on as it is, which is all a report needs.
 */
public class AdResponseParser {

    /**
     * data is null when the answer has none. Runs on the request's background thread.
     */
    public Object parse(JSONObject data) {
        return data;
    }
}
