/*
 * Sends an ad request for slot 101 to a chosen server address and turns each callback into one
 * string, so outcomes can be compared as text. The test waits for each result before sending the
 * next request, which fixes their order in the list.
 */
package com.fc.lk.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fc.lk.sdk.ui.AdTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RequestManagerTest extends AdTest {

    final List<String> results = new ArrayList<>();

    void send(String serverUrl) {
        AdRequest request = new AdRequest.AdRequestBuilder(activity).setAdSlotId(101).build();
        // Replaces the built request's address, so the request goes wherever the test points it.
        request.serverUrl = serverUrl;
        RequestManager.getInstance().send(request, new AdInfo(), new RequestCallback() {
            public void onSuccess(Object result) {
                results.add("ad " + ((AdInfo) result).adId);
            }

            public void onFail(int code, String message) {
                results.add(code + " " + message);
            }
        });
    }

    @Test
    public void httpAndNetworkFailuresReachOnFail() throws Exception {
        send("http://localhost:8765/files/");
        waitFor(() -> results.size() == 1);
        // Nothing listens on port 1, so the connection is refused, and the failure arrives as -1
        // followed by the exception text.
        send("http://localhost:1/");
        waitFor(() -> results.size() == 2);
        assertEquals("404 Not Found", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("-1 java.net.ConnectException"));
    }
}
