/*
 * Decodes GIF bytes into a Movie and redraws itself continuously. Each onDraw picks the frame from
 * elapsed uptime, scales the movie's own size onto the view, and calls invalidate to schedule the
 * next frame.
 */
package com.fc.lk.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays a GIF, stretched over the view, in a loop.
 */
public class GifView extends View {

    private Movie movie;
    /**
     * 0 means playback has not started; the first draw after setMovie stores the start time, so
     * the loop begins there.
     */
    private long movieStart;

    public GifView(Context context) {
        super(context);
        // Movie draws only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * gifBytes is the whole GIF file; bytes that are no GIF show nothing.
     */
    public void setMovie(byte[] gifBytes) {
        movie = Movie.decodeByteArray(gifBytes, 0, gifBytes.length);
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A duration of 0 would make the modulo below divide by zero, so a one-second cycle is
        // used instead.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // With an 800 ms movie, 1900 ms after the start selects time 300.
        movie.setTime((int) ((now - movieStart) % duration));
        canvas.save();
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
