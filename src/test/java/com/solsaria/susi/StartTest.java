package com.solsaria.susi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.Test;

public class StartTest
{
    @Test
    public void portraitShowsTextFourWrappedInWhiteOnBlack()
    {
        Play.start(480, 800);
        BufferedImage image = Play.frame();
        assertEquals(0x000000, image.getRGB(10, 700) & 0xffffff);
        // Runs start a quarter of the height down, 1.5 font heights apart, so the notice takes two rows
        int first = Play.firstRow(image, 0xffffff, 0, 0, 480, 800);
        assertTrue(first >= 200 && first < 215);
        int second = Play.firstRow(image, 0xffffff, 0, first + 20, 480, 800);
        assertTrue(second > first + 20 && second < first + 40);
        // Each run stays within the middle of the screen
        assertEquals(-1, Play.firstRow(image, 0xffffff, 0, 150, 50, 300));
        assertEquals(-1, Play.firstRow(image, 0xffffff, 430, 150, 50, 300));
    }

    @Test
    public void aWordWiderThanTheRunTakesARunOfItsOwn()
    {
        // At 50 pixels wide each word of the notice is wider than three quarters of the width
        Play.start(50, 300);
        BufferedImage image = Play.frame();
        int first = Play.firstRow(image, 0xffffff, 0, 0, 50, 300);
        assertTrue(first >= 75 && first < 90);
        int second = Play.firstRow(image, 0xffffff, 0, first + 20, 50, 300);
        assertTrue(second > first + 20 && second < first + 40);
    }

    @Test
    public void landscapeShowsTheNightSky()
    {
        Play.start(800, 480);
        BufferedImage image = Play.frame();
        assertEquals(800, image.getWidth());
        assertNotEquals(0x000000, image.getRGB(10, 300) & 0xffffff);
        // The water below the sky is lighter than the sky above it
        assertTrue((image.getRGB(10, 380) & 0xff) > (image.getRGB(10, 300) & 0xff));
    }
}
