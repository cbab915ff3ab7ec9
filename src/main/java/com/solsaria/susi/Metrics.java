package com.solsaria.susi;

/**
 * The screen size in pixels, written by LayoutBounds.setSize.
 */
final class Metrics
{
    static int screenWidth;
    static int screenHeight;
}
