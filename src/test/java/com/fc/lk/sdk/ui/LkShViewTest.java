/*
 * Tests the splash view. It shows slot 107, counts down three seconds, then finishes the host
 * activity and starts the target Intent given to setTargetClass. Every path ends in that jump: the
 * countdown running out, the skip button, an image tap (through the landing page's back press), a
 * missing app key, and a slot of another type. load builds a fresh splash as the content view with
 * main as its target.
 */
package com.fc.lk.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.fc.lk.sdk.LkSDK;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LkShViewTest extends AdTest {

    LkShView splash;
    Intent main;

    void load(int slot) throws Exception {
        splash = new LkShView(activity);
        activity.setContentView(splash);
        main = new Intent("com.example.MAIN");
        splash.setTargetClass(activity, main);
        splash.setLkListener(events);
        splash.loadLk(slot);
    }

    @Test
    public void splashCountsDownThenJumps() throws Exception {
        load(107);
        waitFor(() -> splash.getVisibility() == View.VISIBLE);
        assertEquals("剩余3秒", splash.countdownText.getText().toString());
        waitFor(() -> reports("ad-107", 0) == 1);

        // idleFor moves the main Looper's clock on by one second and runs the countdown tick that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("剩余2秒", splash.countdownText.getText().toString());
        assertEquals(false, activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two more seconds end the countdown: end is reported, the host finishes and main is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("success", "exposure", "end"), events);
        assertTrue(activity.isFinishing());
        assertEquals(main, nextStarted());
    }

    @Test
    public void skipJumpsAtOnce() throws Exception {
        load(107);
        waitFor(() -> splash.getVisibility() == View.VISIBLE);
        splash.findViewById(com.fc.lk.sdk.R.id.lk_sh_close).performClick();
        assertEquals(Arrays.asList("success", "exposure", "close"), events);
        assertTrue(activity.isFinishing());
        assertEquals(main, nextStarted());
    }

    @Test
    public void imageTapOpensThePageWhichJumpsWhenClosed() throws Exception {
        load(107);
        waitFor(() -> splash.getVisibility() == View.VISIBLE);
        Thread.sleep(510);
        // A bare ACTION_UP on the background is enough to click through, and the host finishes at
        // once.
        splash.backgroundView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(activity.isFinishing());
        waitFor(() -> reports("ad-107", 1) == 1);
        Intent page = nextStarted();
        assertEquals(LkWebActivity.class.getName(), page.getComponent().getClassName());

        // The page received main as its target, so its back press starts an Intent with main's
        // action.
        LkWebActivity web = Robolectric.buildActivity(LkWebActivity.class, page).setup().get();
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertEquals(main.getAction(), shadowOf(web).getNextStartedActivity().getAction());
    }

    @Test
    public void noAppKeyFailsAndJumps() throws Exception {
        // A null key fails with 1000 inside load itself, and the splash still jumps to main.
        LkSDK.init(activity, null);
        load(107);
        assertEquals(Arrays.asList("1000 appKey not set,are you init LkSDK ? "), events);
        assertEquals(main, nextStarted());
    }

    @Test
    public void otherAdTypeFailsAndJumps() throws Exception {
        // Slot 101 is a banner, so the splash fails with -1 and still jumps.
        load(101);
        waitFor(() -> events.size() == 1);
        assertEquals("-1 广告位id类型与显示控件类型不一致", events.get(0));
        assertTrue(activity.isFinishing());
        assertEquals(main, nextStarted());
    }
}
