/*
 * Crops the image to fill the view and masks every draw with a path rebuilt from the current width
 * and height, so the shape follows any change of size. The canvas is saved before clipping and
 * restored after drawing, so the clip never reaches later drawing on the same canvas.
 */
package com.fc.lk.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView clipped to its shape: shapeType 0 (Buoy_circle) a circle, any other a square
 * with rounded corners.
 */
public class CircleImageView extends ImageView {

    private final int shapeType;
    /**
     * Reused across draws and reset before each rebuild, so onDraw allocates no new path.
     */
    private final Path clip = new Path();

    public CircleImageView(Context context, int shapeType) {
        super(context);
        this.shapeType = shapeType;
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        clip.reset();
        if (shapeType == 0) {
            clip.addOval(bounds, Path.Direction.CW);
        } else {
            // The corner radius is a sixth of the shorter side: a 120 × 90 view gets 15-pixel
            // corners.
            float radius = Math.min(getWidth(), getHeight()) / 6F;
            clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
