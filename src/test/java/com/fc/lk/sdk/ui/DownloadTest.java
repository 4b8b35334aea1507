/*
 * Drives the landing-page download through AdManager against the local server. openPage goes
 * through LkWebActivity.start and then builds the queued Intent as a real activity, so its
 * onCreate starts the download. A download counts as ended when its adId leaves AdManager's task
 * registry; the results are then read from the file in the app's files directory and from the
 * download table row. slowDownload holds a download partway, so a second start of the same ad can
 * be tested.
 */
package com.fc.lk.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.fc.lk.sdk.R;
import com.fc.lk.sdk.download.AdManager;
import com.fc.lk.sdk.download.DownloadDao;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadTest extends AdTest {

    LkWebActivity openPage(String adId, String downloadUrl) {
        LkWebActivity.start(activity, adId, 0, BASE + "files/landing.html", null, downloadUrl,
                "com.example.demogame", "Demo Game");
        // start only queues the Intent; building the activity from it is what runs onCreate.
        return Robolectric.buildActivity(LkWebActivity.class, nextStarted()).setup().get();
    }

    /**
     * The row of adId: state and canceled.
     */
    String row(String adId) {
        try (Cursor cursor = new DownloadDao(activity.getApplicationContext()).getReadableDatabase()
                .rawQuery("SELECT state, canceled FROM download WHERE adId = ?", new String[]{adId})) {
            // Formats state then canceled, for example "2 0"; null means adId has no row.
            return cursor.moveToFirst() ? cursor.getInt(0) + " " + cursor.getInt(1) : null;
        }
    }

    @Test
    public void landingPageDownloadsTheApp() throws Exception {
        LkWebActivity page = openPage("ad-101", BASE + "files/app.apk");
        assertEquals(BASE + "files/landing.html",
                shadowOf((WebView) shadowOf(page).getContentView()).getLastLoadedUrl());
        waitFor(() -> !AdManager.getInstance().taskRegistry.tasks.containsKey("ad-101"));
        // The download is saved as the adId plus .apk in the files directory and must match the
        // served file byte for byte.
        File file = new File(activity.getFilesDir(), "ad-101.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/app.apk")),
                Files.readAllBytes(file.toPath()));
        assertEquals("2 0", row("ad-101"));
        NotificationManager notifications =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification takes the appName passed to start as its title.
        assertEquals("Demo Game", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString("android.title"));
    }

    /**
     * A download that stops after its first chunk until the gate opens.
     */
    CountDownLatch slowDownload() {
        CountDownLatch gate = new CountDownLatch(1);
        // Added to the HttpServer inside AdServer; the finally block removes it, so later tests
        // never see it.
        server.server.createContext("/slow.apk", exchange -> {
            // A length of 0 makes HttpServer use chunked encoding, so the client is given no total
            // size.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[8192]);
                // The flush makes the first 8192 bytes reach the client while the handler blocks
                // on the gate; the wait gives up after 10 seconds.
                out.flush();
                gate.await(10, TimeUnit.SECONDS);
                out.write(new byte[8192]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    @Test
    public void secondStartAsksAndTheLeftButtonCancels() throws Exception {
        CountDownLatch gate = slowDownload();
        try {
            openPage("ad-slow", BASE + "slow.apk");
            File file = new File(activity.getFilesDir(), "ad-slow.apk");
            // Exactly 8192 bytes on disk shows the download is running and held at the gate when
            // the second start comes.
            waitFor(() -> file.length() == 8192);
            openPage("ad-slow", BASE + "slow.apk");
            Intent ask = nextStarted();
            assertEquals(LkCancelDiaActivity.class.getName(), ask.getComponent().getClassName());
            assertEquals("ad-slow", ask.getStringExtra("adId"));

            LkCancelDiaActivity dialog = Robolectric.buildActivity(LkCancelDiaActivity.class, ask)
                    .setup().get();
            // The left button cancels: the dialog finishes, and once the gate opens the task ends,
            // leaving no file and a row with canceled set.
            dialog.findViewById(R.id.lk_dialog_left).performClick();
            assertTrue(dialog.isFinishing());
            gate.countDown();
            waitFor(() -> !AdManager.getInstance().taskRegistry.tasks.containsKey("ad-slow"));
            assertFalse(file.exists());
            assertEquals("1 1", row("ad-slow"));
        } finally {
            // Counting down an open latch does nothing, but here it frees the handler thread if an
            // assert failed first.
            gate.countDown();
            server.server.removeContext("/slow.apk");
        }
    }

    @Test
    public void dialogClosesWhenItsDownloadEnds() throws Exception {
        CountDownLatch gate = slowDownload();
        try {
            openPage("ad-end", BASE + "slow.apk");
            // The second start comes while the first download is still held, which opens the
            // dialog.
            openPage("ad-end", BASE + "slow.apk");
            LkCancelDiaActivity dialog = Robolectric.buildActivity(LkCancelDiaActivity.class,
                    nextStarted()).setup().get();
            assertFalse(dialog.isFinishing());
            gate.countDown();
            // The dialog finishes by itself once its download ends, with no button pressed.
            waitFor(dialog::isFinishing);
            assertEquals("2 0", row("ad-end"));
        } finally {
            gate.countDown();
            server.server.removeContext("/slow.apk");
        }
    }

    @Test
    public void cancelAfterTheDownloadHasEndedOnlyCloses() {
        // No download ever ran for ad-ended; the dialog is built straight from an Intent carrying
        // only adId.
        Intent ask = new Intent(activity, LkCancelDiaActivity.class).putExtra("adId", "ad-ended");
        LkCancelDiaActivity dialog = Robolectric.buildActivity(LkCancelDiaActivity.class, ask)
                .setup().get();
        // With nothing to cancel, the left button must still finish the dialog without throwing.
        dialog.findViewById(R.id.lk_dialog_left).performClick();
        assertTrue(dialog.isFinishing());
    }
}
