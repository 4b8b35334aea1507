/*
 * Two fixed banner proportions; with BIG, a 1000-pixel-wide banner gets 1000 × 300 / 1000 = 300
 * pixels of height.
 */
package com.fc.lk.sdk.ui;

/**
 * Banner sizes: height = width × widthRatio / heightRatio.
 */
public enum BrSize {

    SMALL(150, 1000),
    BIG(300, 1000);

    final int widthRatio;
    final int heightRatio;

    BrSize(int widthRatio, int heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }
}
