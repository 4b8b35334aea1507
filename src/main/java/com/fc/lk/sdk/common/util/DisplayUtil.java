/*
 * Converts dp to pixels using a screen density that is read once and cached, and filters repeated
 * taps through one shared timestamp of the last accepted tap.
 */
package com.fc.lk.sdk.common.util;

import android.content.Context;

/**
 * Screen helpers shared by the ad views.
 */
public class DisplayUtil {

    /**
     * Taps closer together than this count as one.
     */
    private static final long FAST_CLICK_MILLIS = 500;

    private static float density;
    private static long lastClickTime;

    /**
     * Keeps the screen density of the context's display.
     */
    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dp) {
        // A density of 0 means init has not run yet, so the first dip2px call fills it from its
        // own context.
        if (density == 0) {
            init(context);
        }
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5F);
    }

    /**
     * True for a tap that follows the last accepted one within FAST_CLICK_MILLIS; only an
     * accepted tap moves the mark.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < FAST_CLICK_MILLIS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
