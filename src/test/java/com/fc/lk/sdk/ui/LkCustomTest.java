/*
 * Checks that a custom ad passes its content string to the listener unparsed, that loadLk needs a
 * listener, that it rejects a slot of another type, and that destory keeps a pending load from
 * reporting.
 */
package com.fc.lk.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;

public class LkCustomTest extends AdTest {

    @Test
    public void customAdHandsOverItsContent() throws Exception {
        LkCustom custom = new LkCustom(activity);
        custom.setLkListener(events);
        custom.loadLk(108);
        waitFor(() -> events.size() == 1);
        assertEquals(Arrays.asList("content {\"title\":\"custom ad\",\"imageUrl\":\"" + BASE
                + "files/big.png\"}"), events);
    }

    @Test
    public void otherTypesFailAndAListenerIsNeeded() throws Exception {
        LkCustom custom = new LkCustom(activity);
        try {
            // Without a listener, loadLk throws IllegalStateException before any request.
            custom.loadLk(108);
            throw new AssertionError("loadLk without a listener");
        } catch (IllegalStateException expected) {
        }
        custom.setLkListener(events);
        custom.loadLk(101);
        waitFor(() -> events.size() == 1);
        assertEquals("-1 广告位id所属类型不是自定义类型", events.get(0));

        custom.loadLk(108);
        // Destroyed right after the request; 50 rounds of 10 ms idling give a late answer time to
        // arrive, and it must add nothing.
        custom.destory();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, events.size());
    }
}
