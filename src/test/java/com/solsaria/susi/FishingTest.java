/*
 * Plays a cast, bite and strike through Play and checks the resulting castState, poseState, catch
 * result, result text and star progress, plus the splash and ripple particles. castAndBite brings
 * the line to a bite (castState 3) by zeroing biteTime. fire completes the panel's typed hint
 * first, because FIRE during typing completes the text instead of acting.
 */
package com.solsaria.susi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gfx.render.core.Canvas;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class FishingTest
{
    /**
     * This particle kind is counted in the splash test.
     */
    private static final int SPLASH = 2;

    /** FIRE once the panel's hint is typed out. */
    private static void fire()
    {
        // Without this, the FIRE would only complete the hint, as TextViewsTest shows.
        Play.finishPanel();
        Play.key(-5);
    }

    private static void castAndBite()
    {
        Play.toFishing();
        fire();
        assertEquals(2, AppTHQsusu.castState);
        // Zeroing biteTime lets the next tick move from cast (2) to bite (3) without waiting.
        AppTHQsusu.biteTime = 0;
        Play.ticks(1);
        assertEquals(3, AppTHQsusu.castState);
    }

    @Test
    public void aStrikeDuringABiteCatchesTheFishAndLightsTheNextStar()
    {
        castAndBite();
        int catches = AppTHQsusu.catchCount;
        fire();
        // A strike during the bite sets both states to 7. catchResult becomes the new count,
        // starProgress keeps the old count as the star to light, and the lighting starts now.
        assertEquals(7, AppTHQsusu.castState);
        assertEquals(7, AppTHQsusu.poseState);
        assertEquals(catches + 1, AppTHQsusu.catchResult);
        assertEquals(catches, AppTHQsusu.starProgress);
        assertTrue(AppTHQsusu.starStartTime > 0);
        // A catch has no result text id. Its message is built in textBuffer instead.
        assertEquals(-1, AppTHQsusu.resultTextId);
        BufferedImage image = Play.frame();
        // Text 349 in the box, and the count put before text 353 under it
        assertTrue(Play.firstRow(image, Palette.colors0[3], 0, 150, 800, 150) >= 0);
        assertTrue(Play.firstRow(image, Palette.colors0[2], 0, 240, 800, 60) >= 0);
        // For example, with catches 0 the buffer reads "1" followed by text 353.
        assertEquals((catches + 1) + AppTHQsusu.getText(353), AppTHQsusu.textBuffer.toString());
        // FIRE puts the result away
        fire();
        assertEquals(0, AppTHQsusu.castState);
        assertEquals(0, AppTHQsusu.poseState);
    }

    private static BufferedImage sky(int startTime)
    {
        // AppTHQsusu.canvas is swapped for one over a fresh 800x480 image, so the sky can be drawn
        // and read back.
        BufferedImage image = new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB);
        AppTHQsusu.canvas = new Canvas(image.createGraphics());
        SkyRenderer.drawNightSky(0, 0, 1024, startTime, false);
        return image;
    }

    @Test
    public void theOtherStarsKeepTheirPlacesWhenACaughtStarLights()
    {
        Play.start(800, 480);
        AppTHQsusu.starProgress = 0;
        // Pushing the next flash to Integer.MAX_VALUE keeps flashes out of both images, so they
        // can be compared pixel for pixel.
        SkyRenderer.nextFlashTime = Integer.MAX_VALUE;
        // One image starts the star 1000 ms ago, so it is still lighting. The other, named lit,
        // passes -1.
        BufferedImage lighting = sky(AppTHQsusu.currentTime() - 1000);
        BufferedImage lit = sky(-1);
        // Star 0 lies left of x 82; the unlit stars after it are drawn alike in both
        for(int x = 82; x < 800; x++)
        {
            for(int y = 0; y < 480; y++)
            {
                assertEquals(lighting.getRGB(x, y), lit.getRGB(x, y));
            }
        }
    }

    @Test
    public void aRaisedRodSplashesAndRumblesOnce()
    {
        castAndBite();
        // The strike is made during a bite. Three frames let the splash spawn, and the single
        // SPLASH particle with splashDone set shows it is not spawned again.
        fire();
        Play.frame();
        Play.frame();
        Play.frame();
        assertEquals(1, Play.count(SPLASH));
        assertTrue(AppTHQsusu.splashDone);
    }

    @Test
    public void aStrikeBeforeTheBiteIsTooEarly()
    {
        Play.toFishing();
        // The first fire casts, and the second strikes before any bite. That gives result -1 and
        // text 354.
        fire();
        fire();
        assertEquals(7, AppTHQsusu.castState);
        assertEquals(7, AppTHQsusu.poseState);
        assertEquals(-1, AppTHQsusu.catchResult);
        assertEquals(354, AppTHQsusu.resultTextId);
    }

    @Test
    public void aBiteLeftTooLongGetsAway()
    {
        castAndBite();
        // At most 100 ticks are run, stopping once the bite ends. The fish gets away with result
        // -2 and text 355, the pose goes back to 0 and castState is 7.
        for(int i = 0; i < 100 && AppTHQsusu.castState == 3; i++)
        {
            Play.ticks(1);
        }
        assertEquals(7, AppTHQsusu.castState);
        assertEquals(-2, AppTHQsusu.catchResult);
        assertEquals(355, AppTHQsusu.resultTextId);
        assertEquals(-1, AppTHQsusu.catchFrame);
        assertEquals(0, AppTHQsusu.poseState);
    }

    @Test
    public void theLineOutLeavesRipplesOnTheWater()
    {
        Play.toFishing();
        fire();
        // Sixteen frames after the cast, at least one ripple (kind 1) is on the water.
        for(int i = 0; i < 16; i++)
        {
            Play.frame();
        }
        assertTrue(Play.count(1) >= 1);
    }
}
