/*
 * Base for the Robolectric ad tests. Before each test it creates the AdServer on port 8765 (the
 * address in BASE) once per JVM, clears the reports it has collected, builds a fresh host Activity
 * and initialises LkSDK with KEY. The helpers idle the main Looper while they poll, so work posted
 * there runs.
 */
package com.fc.lk.sdk.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.fc.lk.sdk.LkSDK;
import com.fc.lk.sdk.impl.BaseListener;
import com.fc.lk.sdk.impl.LkCustomListener;
import com.fc.lk.sdk.impl.LkShListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lkstub.AdServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the tests share: the ad server stand-in on the SDK's default address, a host Activity
 * with LkSDK.init done, and a listener that writes down what it hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTest {

    static final String KEY = "lk-demo-key";
    static final String BASE = "http://localhost:8765/";
    /**
     * Created on first use and reused by every later test in the JVM; only its reports are reset
     * between tests.
     */
    static AdServer server;

    protected Activity activity;
    final Events events = new Events();

    @Before
    public void hostApp() throws Exception {
        if (server == null) {
            server = new AdServer(new File("stubs"), 8765);
        }
        server.reports.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LkSDK.init(activity, KEY);
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 seconds, idling the main Looper each round;
        // the final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("waited 10 s in vain", condition.getAsBoolean());
    }

    /**
     * Loads slot into view and destroys view once the ad has come back, before the view has it;
     * then lets a second pass what would follow.
     */
    static void destroyWhenTheAdComesBack(BaseListener view, int slot) throws InterruptedException {
        view.loadLk(slot);
        // An idle Looper means nothing has been posted yet. The first queued task is left unrun,
        // so destroy comes before the view handles the ad.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertFalse("the ad did not come back", shadowOf(Looper.getMainLooper()).isIdle());
        view.destroy();
        // About a second of idling then lets the queued ad, and anything it triggers, run against
        // the destroyed view.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The reports of adId with eventType that the stand-in has received.
     */
    static long reports(String adId, int eventType) {
        // A report counts only if adId, eventType and appKey all match, so reports from another ad
        // or with another key are ignored; eventType is compared as text.
        return server.reports.stream().filter((Map<String, String> r) -> adId.equals(r.get("adId"))
                && String.valueOf(eventType).equals(r.get("eventType"))
                && KEY.equals(r.get("appKey"))).count();
    }

    /**
     * A tap that DisplayUtil.isFastClick lets through: the last one is over 500 ms ago.
     */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(510);
        // performClick returns true only when an OnClickListener ran, so this also asserts that
        // the view has one.
        assertTrue(view.performClick());
    }

    static AttributeSet attrs(int attr, String value) {
        return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
    }

    Intent nextStarted() {
        // Robolectric hands out started Intents oldest first, so each call returns the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    static class Events extends ArrayList<String> implements LkShListener, LkCustomListener {
        public void onSuccess() {
            add("success");
        }

        public void onSuccess(String customContent) {
            add("content " + customContent);
        }

        public void onExposure() {
            add("exposure");
        }

        public void onFail(int code, String message) {
            add(code + " " + message);
        }

        public void onClick() {
            add("click");
        }

        public void onClose() {
            add("close");
        }

        public void onCountdownEnd() {
            add("end");
        }
    }
}
