/*
 * Two floating window proportions; FIRST makes a 1080-pixel-wide window 1080 × 1 / 4 = 270 pixels
 * high.
 */
package com.fc.lk.sdk.ui;

/**
 * Floating window sizes: height = width × numerator / denominator.
 */
public enum SizeRatio {

    FIRST(1, 4),
    SECOND(1, 2);

    final int numerator;
    final int denominator;

    SizeRatio(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }
}
