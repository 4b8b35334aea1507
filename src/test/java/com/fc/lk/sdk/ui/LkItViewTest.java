/*
 * Covers the interstitial, which shows its ad in a Dialog. Slot 103 loads an image; a tap
 * dismisses the dialog and opens the landing page, and the same view can then load again and be
 * closed. Ads of other types and server errors fail without showing the dialog, and destroy
 * dismisses a dialog that is showing.
 */
package com.fc.lk.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import java.util.Arrays;

import org.junit.Test;

public class LkItViewTest extends AdTest {

    @Test
    public void interstitialShowsInItsDialogAndClicksThrough() throws Exception {
        LkItView interstitial = new LkItView(activity);
        interstitial.setLkListener(events);
        interstitial.loadLk(103);
        waitFor(() -> interstitial.dialog.isShowing());
        assertEquals(200, ((BitmapDrawable) interstitial.imageView.getDrawable()).getBitmap().getWidth());
        waitFor(() -> reports("ad-103", 0) == 1);

        // The tap dismisses the dialog at once, before the click report reaches the server.
        tap(interstitial.imageView);
        assertFalse(interstitial.dialog.isShowing());
        waitFor(() -> reports("ad-103", 1) == 1);
        Intent page = nextStarted();
        assertEquals(LkWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BASE + "files/landing.html", page.getStringExtra("linkUrl"));

        interstitial.loadLk(103);
        waitFor(() -> interstitial.dialog.isShowing());
        tap(interstitial.closeIcon);
        assertFalse(interstitial.dialog.isShowing());
        assertEquals(Arrays.asList("success", "exposure", "click", "success", "exposure", "close"),
                events);
    }

    @Test
    public void otherTypesAndServerErrorsFail() throws Exception {
        LkItView interstitial = new LkItView(activity);
        interstitial.setLkListener(events);
        interstitial.loadLk(101);
        waitFor(() -> events.size() == 1);
        interstitial.loadLk(999);
        waitFor(() -> events.size() == 2);
        // Slot 101 is a banner, which gives the -1 type failure; slot 999 has no ad, and the
        // server's 1002 code and message reach the listener as sent.
        assertEquals(Arrays.asList("-1 广告位id类型与显示控件类型不一致", "1002 no ad for slot 999"), events);
        assertFalse(interstitial.dialog.isShowing());
    }

    @Test
    public void destroyDismissesTheShowingDialog() throws Exception {
        LkItView interstitial = new LkItView(activity);
        interstitial.loadLk(103);
        waitFor(() -> interstitial.dialog.isShowing());
        Dialog dialog = interstitial.dialog;
        interstitial.destroy();
        assertFalse(dialog.isShowing());
        // The close button of a destroyed interstitial must not throw.
        interstitial.closeIcon.performClick();
    }
}
