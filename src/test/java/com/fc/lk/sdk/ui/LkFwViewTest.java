/*
 * Tests the floating window. Slot 105 carries HTML shown in its WebView, and slot 106 only an
 * image. The HTML window stays hidden until the WebView reports the page finished, which the test
 * fires by hand through the shadow's WebViewClient. Measuring checks that Fw_first sets the
 * window's height from its width.
 */
package com.fc.lk.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.fc.lk.sdk.R;

import java.util.Arrays;

import org.junit.Test;

public class LkFwViewTest extends AdTest {

    @Test
    public void windowShowsItsHtmlWhenThePageHasFinishedAndTapsClickThrough() throws Exception {
        LkFwView window = new LkFwView(activity, attrs(R.attr.Fw_size, "Fw_first"));
        window.setLkListener(events);
        window.loadLk(105);
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("success", "exposure"), events);
        assertEquals(true, shadowOf(window.webView).getLastLoadDataWithBaseURL().data
                .contains("<h2>window ad</h2>"));
        assertEquals(View.GONE, window.getVisibility());
        // Robolectric's WebView loads nothing, so onPageFinished is called directly to make the
        // window visible.
        shadowOf(window.webView).getWebViewClient().onPageFinished(window.webView, "");
        assertEquals(View.VISIBLE, window.getVisibility());
        waitFor(() -> reports("ad-105", 0) == 1);

        // At an exact width of 1080 the window sets its own height: 1080 × 1 / 4 = 270.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(270, window.getMeasuredHeight());

        // Sleeps past the fast-click window, then sends a down and an up 50 ms and 1 pixel apart,
        // which the WebView takes as a tap.
        Thread.sleep(510);
        window.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.webView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 6, 5, 0));
        waitFor(() -> reports("ad-105", 1) == 1);
        assertEquals(BASE + "files/landing.html", nextStarted().getStringExtra("linkUrl"));
        assertEquals("click", events.get(2));
    }

    @Test
    public void windowWithoutHtmlShowsItsImage() throws Exception {
        LkFwView window = new LkFwView(activity, attrs(R.attr.Fw_size, "Fw_second"));
        window.setLkListener(events);
        window.loadLk(106);
        waitFor(() -> window.getVisibility() == View.VISIBLE);
        assertEquals(240, ((BitmapDrawable) window.imageView.getDrawable()).getBitmap().getWidth());
        // For an image ad the WebView is hidden and the image shows.
        assertEquals(View.GONE, window.webView.getVisibility());
        waitFor(() -> reports("ad-106", 0) == 1);

        tap(window.imageView);
        waitFor(() -> reports("ad-106", 1) == 1);
        tap(window.closeIcon);
        assertEquals(View.GONE, window.getVisibility());
        assertEquals(Arrays.asList("success", "exposure", "click", "close"), events);

        // The same view then takes an HTML ad: the WebView comes back, and success and exposure
        // bring events to six.
        window.loadLk(105);
        waitFor(() -> events.size() == 6);
        assertEquals(View.VISIBLE, window.webView.getVisibility());
    }

    @Test
    public void destroyedWindowTakesNoLateAd() throws Exception {
        LkFwView window = new LkFwView(activity, attrs(R.attr.Fw_size, "Fw_first"));
        window.setLkListener(events);
        // Once the window is destroyed, no callback may arrive at all.
        destroyWhenTheAdComesBack(window, 105);
        assertEquals(0, events.size());
    }
}
