/*
 * Computes a fixed set of 29 screen rectangles from the screen size held in Metrics, and stores
 * each one as four int fields plus one packed long. Each rectangle comes from a parent computed
 * earlier in compute, in one of three ways: inset from each side, given a fixed size anchored to
 * one edge, or placed by ratio across the spare space. The static initializer runs compute once
 * when the class loads. setSize writes a new size into Metrics and recomputes everything;
 * GameCanvas calls it at construction and on each resize, before the screen rebuilds. Widths and
 * heights are clamped at zero, but positions are not.
 */
package com.solsaria.susi;

/**
 * Dimensiones y posiciones de los elementos en pantalla, empaquetadas como x<<48 | y<<32 | w<<16 | h.
 */
final class LayoutBounds
{
    /**
     * The rect1 group spans the whole screen. Every group is written only by compute, with the
     * packed long set right after its four ints, so the five values agree once compute has
     * finished.
     */
    static int rect1X;
    static int rect1Y;
    static int rect1W;
    static int rect1H;
    static long rect1;
    static int rect7X;
    static int rect7Y;
    static int rect7W;
    static int rect7H;
    static long rect7;
    static int rect15X;
    static int rect15Y;
    static int rect15W;
    static int rect15H;
    static long rect15;
    static int rect8X;
    static int rect8Y;
    static int rect8W;
    static int rect8H;
    static long rect8;
    static int rect10X;
    static int rect10Y;
    static int rect10W;
    static int rect10H;
    static long rect10;
    static int rect11X;
    static int rect11Y;
    static int rect11W;
    static int rect11H;
    static long rect11;
    static int rect2X;
    static int rect13Y;
    static int rect13X;
    static int rect13W;
    static int rect13H;
    static long rect13;
    static int rect9X;
    static int rect9Y;
    static int rect9W;
    static int rect9H;
    static long rect9;
    static int rect24X;
    static int rect24Y;
    static int rect24W;
    static int rect24H;
    static long rect24;
    static int rect25X;
    static int rect25Y;
    static int rect25W;
    static int rect25H;
    static long rect25;
    static int rect29X;
    static int rect29Y;
    static int rect29W;
    static int rect29H;
    static long rect29;
    static int rect17X;
    static int rect17Y;
    static int rect17W;
    static int rect17H;
    static long rect17;
    static int rect18X;
    static int rect18Y;
    static int rect18W;
    static int rect18H;
    static long rect18;
    static int rect16X;
    static int rect16Y;
    static int rect16W;
    static int rect16H;
    static long rect16;
    static int rect19X;
    static int rect19Y;
    static int rect19W;
    static int rect19H;
    static long rect19;
    static int rect20X;
    static int rect20Y;
    static int rect20W;
    static int rect20H;
    static long rect20;
    static int rect21X;
    static int rect21Y;
    static int rect21W;
    static int rect21H;
    static long rect21;
    static int rect22X;
    static int rect22Y;
    static int rect22W;
    static int rect22H;
    static long rect22;
    static int rect23X;
    static int rect23Y;
    static int rect23W;
    static int rect23H;
    static long rect23;
    static int rect26X;
    static int rect26Y;
    static int rect26W;
    static int rect26H;
    static long rect26;
    static int rect27X;
    static int rect27Y;
    static int rect27W;
    static int rect27H;
    static long rect27;
    static int rect28X;
    static int rect28Y;
    static int rect28W;
    static int rect28H;
    static long rect28;
    static int rect3X;
    static int rect3Y;
    static int rect3W;
    static int rect3H;
    static long rect3;
    static int rect4X;
    static int rect4Y;
    static int rect4W;
    static int rect4H;
    static long rect4;
    static int rect5X;
    static int rect5Y;
    static int rect5W;
    static int rect5H;
    static long rect5;
    static int rect6X;
    static int rect6Y;
    static int rect6W;
    static int rect6H;
    static long rect6;
    static int rect12X;
    static int rect12Y;
    static int rect12W;
    static int rect12H;
    static long rect12;
    static int rect14X;
    static int rect14Y;
    static int rect14W;
    static int rect14H;
    static long rect14;
    static int rect2Y;
    static int rect2W;
    static int rect2H;
    static long rect2;

    /**
     * Statements run parent before child because each child reads the parent fields written just
     * above it: rect2 before rect3, rect13 before rect14 to rect16, rect21 before rect22 to
     * rect25, and rect27 before rect28 and rect29. Moving a child above its parent would make it
     * use the previous size's values.
     */
    private static final void compute()
    {
        // Width and height are read once here. setSize stores them first, and the static
        // initializer uses whatever Metrics holds when this class loads.
        final int W = Metrics.screenWidth;
        final int H = Metrics.screenHeight;
        
        rect1X = 0 + 0;
        // An inset box takes x and y from the parent plus the left and top insets, and shrinks
        // width and height by both insets, clamped at zero. For rect1 every inset is zero, so it
        // is the screen itself.
        rect1W = Math.max(0, W - 0 - 0);
        rect1Y = 0 + 0;
        rect1H = Math.max(0, H - 0 - 0);
        rect1 = (((long) rect1X) << 48) | (((long) rect1Y) << 32) | (rect1W << 16) | rect1H;
        
        rect2X = rect1X + 0;
        rect2W = Math.max(0, rect1W - 0 - 0);
        rect2Y = rect1Y + 0;
        // rect2 keeps the full width but gives up 234 pixels at the bottom. On an 800 by 480
        // screen its height is 246, and rect3 inside it is then 705 by 152 at (50, 31).
        rect2H = Math.max(0, rect1H - 234 - 0);
        rect2 = (((long) rect2X) << 48) | (((long) rect2Y) << 32) | (rect2W << 16) | rect2H;
        
        rect3X = rect2X + 50;
        rect3W = Math.max(0, rect2W - 50 - 45);
        rect3Y = rect2Y + 31;
        rect3H = Math.max(0, rect2H - 31 - 63);
        rect3 = (((long) rect3X) << 48) | (((long) rect3Y) << 32) | (rect3W << 16) | rect3H;
        
        rect4X = rect1X + 0;
        rect4W = Math.max(0, rect1W - 0 - 0);
        // A bottom-anchored box of fixed height: y is the parent's bottom minus the margin minus
        // the height, so rect4 always ends at the screen's bottom edge and is 111 pixels tall.
        rect4Y = rect1Y + rect1H - 0 - 111;
        rect4H = 111;
        rect4 = (((long) rect4X) << 48) | (((long) rect4Y) << 32) | (rect4W << 16) | rect4H;
        
        rect5X = rect1X + 0;
        rect5W = Math.max(0, rect1W - 0 - 0);
        rect5Y = rect1Y + 28;
        rect5H = 83;
        rect5 = (((long) rect5X) << 48) | (((long) rect5Y) << 32) | (rect5W << 16) | rect5H;
        
        // Anchored to the bottom-right corner with a fixed 260 by 275 size. On screens narrower
        // than 329 or lower than 362 pixels, x or y becomes negative, since only sizes are
        // clamped.
        rect6X = rect1X + rect1W - 69 - 260;
        rect6W = 260;
        rect6Y = rect1Y + rect1H - 87 - 275;
        rect6H = 275;
        rect6 = (((long) rect6X) << 48) | (((long) rect6Y) << 32) | (rect6W << 16) | rect6H;
        
        // A ratio position spreads the spare width (parent width minus box width) by a fixed
        // fraction. At width 800, (800 - 115) * 413 / 685 gives exactly 413; on other widths the
        // box slides in proportion, with integer division rounding down.
        rect7X = ((rect1W - 115) * 413) / 685 + rect1X;
        rect7W = 115;
        rect7Y = rect1Y + 137;
        rect7H = Math.max(0, rect1H - 137 - 185);
        rect7 = (((long) rect7X) << 48) | (((long) rect7Y) << 32) | (rect7W << 16) | rect7H;
        
        rect8X = rect1X + 0;
        rect8W = Math.max(0, rect1W - 0 - 0);
        rect8Y = rect1Y + 0;
        rect8H = 133;
        rect8 = (((long) rect8X) << 48) | (((long) rect8Y) << 32) | (rect8W << 16) | rect8H;
        
        rect9X = rect8X + 4;
        rect9W = Math.max(0, rect8W - 4 - 4);
        // rect9 starts 126 pixels below rect8's top and is 41 tall, so it reaches 167, past
        // rect8's 133-pixel height; children are not kept inside their parent.
        rect9Y = rect8Y + 126;
        rect9H = 41;
        rect9 = (((long) rect9X) << 48) | (((long) rect9Y) << 32) | (rect9W << 16) | rect9H;
        
        rect10X = rect1X + 27;
        rect10W = Math.max(0, rect1W - 27 - 27);
        // At height 480 this is (442 * 387) / 442 = 387; on taller screens the box moves down by
        // 387/442 of each extra pixel.
        rect10Y = ((rect1H - 38) * 387) / 442 + rect1Y;
        rect10H = 38;
        rect10 = (((long) rect10X) << 48) | (((long) rect10Y) << 32) | (rect10W << 16) | rect10H;
        
        rect11X = rect1X + 151;
        // With 151 and 581 pixels taken off, rect11 has zero width on any screen 732 pixels wide
        // or less.
        rect11W = Math.max(0, rect1W - 151 - 581);
        rect11Y = rect1Y + 60;
        rect11H = Math.max(0, rect1H - 60 - 329);
        rect11 = (((long) rect11X) << 48) | (((long) rect11Y) << 32) | (rect11W << 16) | rect11H;
        
        rect12X = rect1X + 139;
        rect12W = Math.max(0, rect1W - 139 - 590);
        rect12Y = rect1Y + 292;
        rect12H = Math.max(0, rect1H - 292 - 99);
        rect12 = (((long) rect12X) << 48) | (((long) rect12Y) << 32) | (rect12W << 16) | rect12H;
        
        rect13X = rect1X + 344;
        rect13W = Math.max(0, rect1W - 344 - 34);
        rect13Y = rect1Y + 116;
        rect13H = Math.max(0, rect1H - 116 - 0);
        rect13 = (((long) rect13X) << 48) | (((long) rect13Y) << 32) | (rect13W << 16) | rect13H;
        
        // rect14 and rect15 are placed by ratio inside rect13. At width 800, rect13W is 422, so
        // both x values come to 194 + 344 = 538.
        rect14X = ((rect13W - 37) * 194) / 385 + rect13X;
        rect14W = 37;
        rect14Y = rect13Y + 3;
        rect14H = 19;
        rect14 = (((long) rect14X) << 48) | (((long) rect14Y) << 32) | (rect14W << 16) | rect14H;
        
        rect15X = ((rect13W - 39) * 194) / 383 + rect13X;
        rect15W = 39;
        rect15Y = rect13Y + rect13H - 69 - 21;
        rect15H = 21;
        rect15 = (((long) rect15X) << 48) | (((long) rect15Y) << 32) | (rect15W << 16) | rect15H;
        
        rect16X = rect13X + 19;
        rect16W = Math.max(0, rect13W - 19 - 18);
        rect16Y = rect13Y + 30;
        rect16H = Math.max(0, rect13H - 30 - 0);
        rect16 = (((long) rect16X) << 48) | (((long) rect16Y) << 32) | (rect16W << 16) | rect16H;
        
        rect17X = ((rect1W - 282) * 509) / 518 + rect1X;
        rect17W = 282;
        // The ratio 1/449 keeps rect17 at the top: at height 480 its y is 1, and it reaches 2 only
        // once the height is 929.
        rect17Y = ((rect1H - 31) * 1) / 449 + rect1Y;
        rect17H = 31;
        rect17 = (((long) rect17X) << 48) | (((long) rect17Y) << 32) | (rect17W << 16) | rect17H;
        
        rect18X = rect1X + 215;
        rect18W = Math.max(0, rect1W - 215 - 200);
        rect18Y = rect1Y + 0;
        rect18H = Math.max(0, rect1H - 0 - 0);
        rect18 = (((long) rect18X) << 48) | (((long) rect18Y) << 32) | (rect18W << 16) | rect18H;
        
        rect19X = rect1X + 0;
        rect19W = Math.max(0, rect1W - 0 - 0);
        rect19Y = rect1Y + rect1H - 66 - 90;
        rect19H = 90;
        rect19 = (((long) rect19X) << 48) | (((long) rect19Y) << 32) | (rect19W << 16) | rect19H;
        
        rect20X = rect19X + 81;
        rect20W = Math.max(0, rect19W - 81 - 27);
        rect20Y = rect19Y + 5;
        rect20H = Math.max(0, rect19H - 5 - 4);
        rect20 = (((long) rect20X) << 48) | (((long) rect20Y) << 32) | (rect20W << 16) | rect20H;
        
        rect21X = rect1X + 112;
        rect21W = Math.max(0, rect1W - 112 - 112);
        rect21Y = rect1Y + 116;
        rect21H = Math.max(0, rect1H - 116 - 78);
        rect21 = (((long) rect21X) << 48) | (((long) rect21Y) << 32) | (rect21W << 16) | rect21H;
        
        // rect22 and rect25 share this x. At width 800, rect21W is 576 and x is 274 + 112 = 386.
        rect22X = ((rect21W - 28) * 274) / 548 + rect21X;
        rect22W = 28;
        rect22Y = rect21Y + 5;
        rect22H = 22;
        rect22 = (((long) rect22X) << 48) | (((long) rect22Y) << 32) | (rect22W << 16) | rect22H;
        
        rect23X = rect21X + 21;
        rect23W = Math.max(0, rect21W - 21 - 21);
        rect23Y = rect21Y + 33;
        rect23H = Math.max(0, rect21H - 33 - 32);
        rect23 = (((long) rect23X) << 48) | (((long) rect23Y) << 32) | (rect23W << 16) | rect23H;
        
        rect24X = rect23X - 83;
        // Negative insets grow the box: rect24 extends 83 pixels past rect23 on both sides, so its
        // width is rect23W + 166, and it starts 9 pixels above rect23.
        rect24W = Math.max(0, rect23W - -83 - -83);
        rect24Y = rect23Y - 9;
        rect24H = 58;
        rect24 = (((long) rect24X) << 48) | (((long) rect24Y) << 32) | (rect24W << 16) | rect24H;
        
        rect25X = ((rect21W - 28) * 274) / 548 + rect21X;
        rect25W = 28;
        rect25Y = rect21Y + rect21H - 7 - 19;
        rect25H = 19;
        rect25 = (((long) rect25X) << 48) | (((long) rect25Y) << 32) | (rect25W << 16) | rect25H;
        
        rect26X = rect1X + 27;
        rect26W = Math.max(0, rect1W - 27 - 27);
        rect26Y = ((rect1H - 67) * 332) / 413 + rect1Y;
        rect26H = 67;
        rect26 = (((long) rect26X) << 48) | (((long) rect26Y) << 32) | (rect26W << 16) | rect26H;
        
        rect27X = rect1X + 0;
        rect27W = Math.max(0, rect1W - 0 - 0);
        rect27Y = rect1Y + rect1H - 0 - 53;
        rect27H = 53;
        rect27 = (((long) rect27X) << 48) | (((long) rect27Y) << 32) | (rect27W << 16) | rect27H;
        
        rect28X = rect27X + 22;
        rect28W = Math.max(0, rect27W - 22 - 22);
        rect28Y = rect27Y + 0;
        // rect28 keeps rect27's top but loses 3 pixels of height, so it is 50 tall at the same y.
        rect28H = Math.max(0, rect27H - 3 - 0);
        rect28 = (((long) rect28X) << 48) | (((long) rect28Y) << 32) | (rect28W << 16) | rect28H;
        
        rect29X = rect28X + 5;
        // rect29 starts 30 pixels above rect28 and is rect28H + 30 tall. It gives up 383 pixels of
        // width, which leaves zero on screens 427 pixels wide or less.
        rect29W = Math.max(0, rect28W - 5 - 378);
        rect29Y = rect28Y - 30;
        rect29H = Math.max(0, rect28H - -30 - 0);
        rect29 = (((long) rect29X) << 48) | (((long) rect29Y) << 32) | (rect29W << 16) | rect29H;
        
    }
    
    /**
     * Takes the new drawable size. GameCanvas calls it from its constructor and, under the shared
     * lock, on each size change. Every field is rewritten before it returns.
     */
    public static final void setSize(int w, int h)
    {
        Metrics.screenWidth = w;
        Metrics.screenHeight = h;
        compute();
    }
    
    static
    {
        // Makes the fields hold a computed layout from class load onward, before any setSize call.
        compute();
    }
}
