/*
 * Calls LayoutBounds.setSize and reads back the static rectangle fields it fills, for 800x480, for
 * 1000x929, and for a screen smaller than its insets. Each test sets the size itself, so the
 * result of one test does not carry into the next.
 */
package com.solsaria.susi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LayoutBoundsTest
{
    @Test
    public void at800x480TheRectanglesAreWhereTheirCommentsSay()
    {
        LayoutBounds.setSize(800, 480);
        // rect1 packs width above the low 16 bits and height in them: 0x0320 is 800 and 0x01E0 is
        // 480.
        assertEquals(0x032001E0L, LayoutBounds.rect1);
        assertEquals(369, LayoutBounds.rect4Y);
        assertEquals(471, LayoutBounds.rect6X);
        assertEquals(118, LayoutBounds.rect6Y);
        assertEquals(413, LayoutBounds.rect7X);
        assertEquals(167, LayoutBounds.rect9Y + LayoutBounds.rect9H);
        assertEquals(387, LayoutBounds.rect10Y);
        assertEquals(538, LayoutBounds.rect14X);
        assertEquals(538, LayoutBounds.rect15X);
        assertEquals(509, LayoutBounds.rect17X);
        assertEquals(1, LayoutBounds.rect17Y);
        // rect22 sits centred in rect21 as a 28-pixel-wide box.
        assertEquals(LayoutBounds.rect21X + (LayoutBounds.rect21W - 28) / 2, LayoutBounds.rect22X);
        assertEquals(LayoutBounds.rect23W + 166, LayoutBounds.rect24W);
        assertEquals(332, LayoutBounds.rect26Y);
        assertEquals(50, LayoutBounds.rect28H);
        // rect28 and rect29 end on the same bottom edge.
        assertEquals(LayoutBounds.rect28Y + LayoutBounds.rect28H, LayoutBounds.rect29Y + LayoutBounds.rect29H);
        assertEquals(373, LayoutBounds.rect29W);
        // The packed rectangle carries the same values
        assertEquals(LayoutBounds.rect6W, AppTHQsusu.rectWidth(LayoutBounds.rect6));
        assertEquals(LayoutBounds.rect6H, AppTHQsusu.rectHeight(LayoutBounds.rect6));
    }

    @Test
    public void ratiosFollowTheSize()
    {
        LayoutBounds.setSize(1000, 929);
        // At 1000x929, rect7X is 533 where it was 413 at 800x480, so it follows the size.
        assertEquals(533, LayoutBounds.rect7X);
        assertEquals(2, LayoutBounds.rect17Y);
    }

    @Test
    public void aScreenSmallerThanItsInsetsClampsSizesButNotPositions()
    {
        // At 90x100 the sizes clamp to 0 while the positions go negative. For example, rect6X is
        // 90 - 69 - 260 = -239 and rect4Y is 100 - 111 = -11.
        LayoutBounds.setSize(90, 100);
        assertEquals(0, LayoutBounds.rect3W);
        assertEquals(0, LayoutBounds.rect3H);
        assertEquals(0, LayoutBounds.rect11W);
        assertEquals(0, LayoutBounds.rect12W);
        assertEquals(0, LayoutBounds.rect29W);
        assertEquals(90 - 69 - 260, LayoutBounds.rect6X);
        assertEquals(100 - 111, LayoutBounds.rect4Y);
        assertEquals(LayoutBounds.rect23X - 83, LayoutBounds.rect24X);
    }
}
