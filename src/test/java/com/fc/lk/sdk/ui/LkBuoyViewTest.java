/*
 * Runs the buoy view through slots 104 and 110 of the local AdServer: showing and reporting,
 * opening the landing page with the download, closing, an ad without an image, and a late ad after
 * destroy.
 */
package com.fc.lk.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.fc.lk.sdk.R;

import java.util.Arrays;

import org.junit.Test;

public class LkBuoyViewTest extends AdTest {

    @Test
    public void buoyShowsItsImageAndOpensThePageWithTheDownload() throws Exception {
        LkBuoyView buoy = new LkBuoyView(activity, attrs(R.attr.Buoy_shape, "Buoy_round"));
        activity.setContentView(buoy);
        buoy.setLkListener(events);
        buoy.loadLk(104);
        waitFor(() -> buoy.getVisibility() == View.VISIBLE);
        // The loaded bitmap, 100 pixels wide, goes into circleImage.
        assertEquals(100, ((BitmapDrawable) buoy.circleImage.getDrawable()).getBitmap().getWidth());
        waitFor(() -> reports("ad-104", 0) == 1);

        tap(buoy.circleImage);
        waitFor(() -> reports("ad-104", 1) == 1);
        Intent page = nextStarted();
        assertEquals(LkWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BASE + "files/app.apk", page.getStringExtra("downloadUrl"));
        assertEquals("Demo Shop", page.getStringExtra("appName"));

        tap(buoy.closeIcon);
        assertEquals(View.GONE, buoy.getVisibility());
        assertEquals(Arrays.asList("success", "exposure", "click", "close"), events);
    }

    @Test
    public void buoyWithoutImageFailsAndADestroyedOneTakesNoLateAd() throws Exception {
        LkBuoyView buoy = new LkBuoyView(activity, attrs(R.attr.Buoy_shape, "Buoy_circle"));
        buoy.setLkListener(events);
        buoy.loadLk(110);
        waitFor(() -> events.size() == 1);
        // Slot 110 has no imageUrl, so the buoy fails with -1 and stays hidden.
        assertEquals("-1 the AD imageUrl is empty", events.get(0));
        assertEquals(View.GONE, buoy.getVisibility());

        // The same view is reused after its failure; after destroy, the returning ad for 104 adds
        // nothing, so events keeps only the earlier failure.
        destroyWhenTheAdComesBack(buoy, 104);
        assertEquals(View.GONE, buoy.getVisibility());
        assertEquals(1, events.size());
    }
}
