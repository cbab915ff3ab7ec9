/*
 * Checks the scrolling text sessions. The story scrolls in and out by itself, the help pages turn
 * with the arrow keys, and the fishing panel types its hint one character at a time. Tests find
 * the story by its colour, colors3[0], inside rect21 of painted frames, and follow pages through
 * ScrollSession.charCount and extraCount. The last two tests build a ScrollSession directly,
 * calling init before setText, to check how text divides into pages.
 */
package com.solsaria.susi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.Test;

public class TextViewsTest
{
    private static final int STORY_COLOR = Palette.colors3[0];

    private static int storyTop(BufferedImage image)
    {
        // These return the topmost or lowest row of story colour inside rect21, or -1 while none
        // is drawn there.
        return Play.firstRow(image, STORY_COLOR, LayoutBounds.rect21X, LayoutBounds.rect21Y, LayoutBounds.rect21W, LayoutBounds.rect21H);
    }

    private static int storyBottom(BufferedImage image)
    {
        return Play.lastRow(image, STORY_COLOR, LayoutBounds.rect21X, LayoutBounds.rect21Y, LayoutBounds.rect21W, LayoutBounds.rect21H);
    }

    @Test
    public void theStoryScrollsInByItselfAndFireSkipsItThenOpensTheHelp()
    {
        Play.start(800, 480);
        ScrollSession story = AppTHQsusu.activeSession();
        assertEquals(1, story.getMode());
        // At the start no story is in view. After 60 ticks it is, and 10 more ticks lift its top
        // by at least 10 pixels.
        assertEquals(-1, storyTop(Play.frame()));
        Play.ticks(60);
        int top = storyTop(Play.frame());
        Play.ticks(10);
        assertTrue(storyTop(Play.frame()) <= top - 10);
        // FIRE ends the scroll-in, then turns to the next page
        Play.key(-5);
        assertTrue(storyTop(Play.frame()) < LayoutBounds.rect21Y + 10);
        Play.key(-5);
        assertTrue(ScrollSession.charCount > 0);
        // Once all has scrolled out, the help opens
        for(int i = 0; i < 2000 && AppTHQsusu.activeSession() == story; i++)
        {
            AppTHQsusu.step();
        }
        assertEquals(0, AppTHQsusu.activeSession().getMode());
    }

    @Test
    public void aDragScrollsTheStoryWithMomentumThatStopsAtTheStart()
    {
        Play.start(800, 480);
        AppTHQsusu.activeSession().setAutoScroll(false);
        // This FIRE ends the scroll-in, as in the previous test.
        Play.key(-5);
        int x = LayoutBounds.rect21X + 100;
        int y = LayoutBounds.rect21Y + 150;
        int bottom = storyBottom(Play.frame());
        // Dragged down at the start, the text does not move back past it
        AppTHQsusu.handlePointer(x, y, 1);
        Play.frame();
        AppTHQsusu.handlePointer(x, y + 40, 2);
        Play.frame();
        AppTHQsusu.handlePointer(x, y + 40, 4);
        assertEquals(bottom, storyBottom(Play.frame()));
        assertFalse(AppTHQsusu.activeSession().canSeekBack());
        // Dragged up, it moves with the drag and goes on after the release
        AppTHQsusu.handlePointer(x, y, 1);
        Play.frame();
        AppTHQsusu.handlePointer(x, y - 40, 2);
        int moved = storyBottom(Play.frame());
        // A 40-pixel drag up lifts the lowest row by at least 15 pixels. After the release it
        // keeps moving, and seeking back becomes possible.
        assertTrue(moved <= bottom - 15);
        AppTHQsusu.handlePointer(x, y - 40, 4);
        assertTrue(storyBottom(Play.frame()) < moved);
        assertTrue(AppTHQsusu.activeSession().canSeekBack());
    }

    @Test
    public void theHelpPagesTurnWithTheArrowsAndStopAtBothEnds() throws InterruptedException
    {
        Play.toHelp();
        ScrollSession help = AppTHQsusu.activeSession();
        int firstPage = ScrollSession.extraCount;
        // UP on the first page leaves charCount at 0. DOWN moves it to the extraCount read when
        // the help opened.
        Play.key(-1);
        assertEquals(0, ScrollSession.charCount);
        // DOWN turns to the page after the line that holds 'p', UP back
        Play.key(-2);
        assertEquals(firstPage, ScrollSession.charCount);
        Play.key(-1);
        assertEquals(0, ScrollSession.charCount);
        // A held key repeats after 800 ms
        AppTHQsusu.handleKeyPressed(-2);
        Play.ticks(3);
        assertEquals(firstPage, ScrollSession.charCount);
        Thread.sleep(850);
        Play.ticks(1);
        assertTrue(ScrollSession.charCount > firstPage);
        AppTHQsusu.handleKeyReleased(-2);
        // Ten more DOWN presses reach the last page. There the session is inactive, and a further
        // DOWN leaves charCount unchanged.
        for(int i = 0; i < 10; i++)
        {
            Play.key(-2);
        }
        int last = ScrollSession.charCount;
        assertFalse(help.isActive());
        Play.key(-2);
        assertEquals(last, ScrollSession.charCount);
        // FIRE on the last page starts fishing
        Play.key(-5);
        assertEquals(2, AppTHQsusu.activeSession().getMode());
    }

    @Test
    public void theFishingPanelTypesItsHintAndFireCompletesItInsteadOfCasting() throws InterruptedException
    {
        Play.toHelp();
        while(AppTHQsusu.activeSession().getMode() != 2)
        {
            Play.key(-5);
        }
        // After 150 ms the hint is still being typed. Each loop tick then sleeps frameTime, so the
        // typing moves on in real time.
        Thread.sleep(150);
        Play.ticks(1);
        assertFalse(AppTHQsusu.activeSession().isAtEnd());
        long start = System.currentTimeMillis();
        while(!AppTHQsusu.activeSession().isAtEnd())
        {
            Thread.sleep(AppTHQsusu.frameTime);
            Play.ticks(1);
        }
        // A character every 30 ms: the first line alone has 19
        assertTrue(System.currentTimeMillis() - start > 19 * 30);
        // With text 20 newly set, FIRE completes it at once, and castState stays 0, so no cast
        // happens.
        AppTHQsusu.activeSession().setText(AppTHQsusu.getText(20));
        Play.key(-5);
        assertTrue(AppTHQsusu.activeSession().isAtEnd());
        assertEquals(0, AppTHQsusu.castState);
    }

    @Test
    public void theFooterIsGreyWhileTheStoryScrollsByItselfAndInTheSessionColourOtherwise()
    {
        Play.start(800, 480);
        // A 30-pixel strip at the right end of rect27 is searched for grey while the story scrolls
        // by itself, then for colors1[0] once the help shows.
        int x = LayoutBounds.rect27X + LayoutBounds.rect27W - 30;
        int y = LayoutBounds.rect27Y;
        assertTrue(Play.firstRow(Play.frame(), 0x808080, x, y, 30, LayoutBounds.rect27H) >= 0);
        Play.toHelp();
        BufferedImage image = Play.frame();
        assertEquals(-1, Play.firstRow(image, 0x808080, x, y, 30, LayoutBounds.rect27H));
        assertTrue(Play.firstRow(image, Palette.colors1[0], x, y, 30, LayoutBounds.rect27H) >= 0);
    }

    @Test
    public void aResizeKeepsTheSessionItsTextAndItsAutoScrollFlag()
    {
        Play.start(800, 480);
        ScrollSession story = AppTHQsusu.activeSession();
        AppTHQsusu.gameCanvas.setSize(1000, 560);
        // d is called directly, so the resize work is done before the asserts run.
        AppTHQsusu.gameCanvas.d(1000, 560);
        assertEquals(1000, LayoutBounds.rect1W);
        assertEquals(1000, AppTHQsusu.cache.getWidth());
        // The session is rebuilt as a new object, but its text, its auto-scroll flag and its
        // rect21 width carry over.
        assertNotSame(story, AppTHQsusu.activeSession());
        assertEquals(story.getText(), AppTHQsusu.activeSession().getText());
        assertTrue(AppTHQsusu.activeSession().isAutoScroll());
        assertEquals(LayoutBounds.rect21W, AppTHQsusu.rectWidth(AppTHQsusu.activeSession().packedParams));
    }

    @Test
    public void setTextLeavesOutTrailingBreaksAndSpaces()
    {
        ScrollSession s = new ScrollSession(0);
        // The first init argument packs a width of 500 above 16 bits of height, here the height of
        // one line.
        s.init(500L << 16 | AppTHQsusu.lineHeight(AppTHQsusu.nextLine(-1, "", 0, 0, 4)), 4, 0, 0);
        // '|' breaks lines. With room for one line, 'AB' followed only by breaks and spaces leaves
        // the session inactive, while 'AB|CD' makes it active.
        s.setText("AB|  | ");
        assertFalse(s.isActive());
        s.setText("AB|CD");
        assertTrue(s.isActive());
    }

    @Test
    public void aPageEndsAfterTheLineThatHoldsABreakOnlyWhenStoppingAtBreaks()
    {
        ScrollSession s = new ScrollSession(0);
        s.init(500L << 16 | 400, 4, 0, 0);
        // With 400 pixels of height, extraCount is 4. With stopAtBreak, the page ends after the
        // line holding 'p', giving 2.
        s.setText("A|Bp|C|D");
        assertEquals(4, ScrollSession.extraCount);
        s.stopAtBreak = true;
        s.setText("A|Bp|C|D");
        assertEquals(2, ScrollSession.extraCount);
    }
}
