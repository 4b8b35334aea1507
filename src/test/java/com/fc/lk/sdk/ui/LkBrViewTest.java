/*
 * Runs the banner view against the local AdServer: slot 101 serves a still banner and 109 a GIF
 * banner. The tests read the order of listener callbacks from events, the reports the server
 * received by event type, and the Intent a click starts.
 */
package com.fc.lk.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.fc.lk.sdk.LkSDK;
import com.fc.lk.sdk.R;

import java.util.Arrays;

import org.junit.Test;

public class LkBrViewTest extends AdTest {

    @Test
    public void bannerShowsItsImageReportsAndOpensTheLandingPage() throws Exception {
        // Built from an attribute set, so the size comes from Br_size as it would in a layout
        // file.
        LkBrView banner = new LkBrView(activity, attrs(R.attr.Br_size, "Br_big"));
        activity.setContentView(banner);
        banner.setLkListener(events);
        banner.loadLk(101);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("success", "exposure"), events);
        assertEquals(300, ((BitmapDrawable) banner.pictureView.getDrawable()).getBitmap().getWidth());
        // Exactly one report of type 0 arrives after showing, and exactly one of type 1 after the
        // tap below.
        waitFor(() -> reports("ad-101", 0) == 1);

        tap(banner.pictureView);
        waitFor(() -> reports("ad-101", 1) == 1);
        // The click opens LkWebActivity with the ad's link, download URL and app name as extras.
        Intent page = nextStarted();
        assertEquals(LkWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BASE + "files/landing.html", page.getStringExtra("linkUrl"));
        assertEquals(BASE + "files/app.apk", page.getStringExtra("downloadUrl"));
        assertEquals("Demo Game", page.getStringExtra("appName"));

        // Closing hides the banner and adds close after click.
        tap(banner.closeButton);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Arrays.asList("success", "exposure", "click", "close"), events);
    }

    @Test
    public void bannerFailsWithoutAppKeyAndOnTheWrongSize() throws Exception {
        LkBrView small = new LkBrView(activity, attrs(R.attr.Br_size, "Br_small"));
        small.setLkListener(events);
        // With an empty key, loadLk fails at once with code 1000 and sends no request, so no
        // waiting is needed.
        LkSDK.init(activity, "");
        small.loadLk(102);
        assertEquals("1000 appKey not set,are you init LkSDK ? ", events.get(0));

        LkSDK.init(activity, KEY);
        // Slot 101 is served as a big banner, so a Br_small banner refuses it with -1 and stays
        // hidden.
        small.loadLk(101);
        waitFor(() -> events.size() == 2);
        assertEquals("-1 please set app:Br_size=\"Br_big\"", events.get(1));
        assertEquals(View.GONE, small.getVisibility());
    }

    @Test
    public void gifBannerPlaysInTheGifView() throws Exception {
        LkBrView banner = new LkBrView(activity, attrs(R.attr.Br_size, "Br_big"));
        banner.setLkListener(events);
        banner.loadLk(109);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.gifView.getVisibility());
        // A GIF ad shows only the gif view; the picture view is hidden.
        assertEquals(View.GONE, banner.pictureView.getVisibility());
    }

    @Test
    public void destroyedBannerTakesNoLateAd() throws Exception {
        LkBrView banner = new LkBrView(activity, attrs(R.attr.Br_size, "Br_big"));
        banner.setLkListener(events);
        // Not a single callback may reach the listener, and the banner stays hidden.
        destroyWhenTheAdComesBack(banner, 101);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, events.size());
    }
}
