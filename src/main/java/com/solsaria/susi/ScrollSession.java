/*
 * Lays out a text inside a packed rectangle and moves through it in one of three ways set by the
 * mode. Mode 1 scrolls pixel by pixel: by time, by keys, or by touch drag with momentum. Mode 2
 * reveals the text one character at a time, line by line, and any other mode turns a line or a
 * page on a repeated key. The text, the per-line length cache and the position counters are static
 * and shared by all instances, while the rectangle, styles, mode and colour belong to each
 * instance. Callers run init, then setText, then dispatchTick each frame and draw to paint. Every
 * position change passes through refreshCache, which rebuilds the visible line window and reports
 * busy changes through AppTHQsusu.updateState.
 */
package com.solsaria.susi;

class ScrollSession
{
    final int getMode()
    {
        return mode;
    }

    /**
     * The rectangle's width limits each line and its height limits the visible window. Line
     * lengths are cleared here because they depend on the width; scroll and reveal positions are
     * reset only by setText.
     */
    final void init(long rectPack, int framePack, int lafIdx, int color)
    {
        packedParams = rectPack;
        widthHint = AppTHQsusu.rectWidth(packedParams);
        limitHint = AppTHQsusu.rectHeight(packedParams);
        styleA = framePack;
        styleB = lafIdx;
        charCount = 0;
        lineStart = 0;
        activeFlag = true;
        this.color = color;

        resetWidths();
    }

    public final void draw(a.a.a.h g)
    {
        drawAt(g, 0, 0);
    }

    public final void drawAt(a.a.a.h g, int x, int y)
    {
        // Only mode 1 reads the pointer. A press inside the clipped rectangle starts a drag, and
        // the drag plus its leftover momentum in dragAccum move the text.
        if(mode == 1)
        {
            AppTHQsusu.applyClip(packedParams, x, y);

            // With no drag and no momentum, this frame only watches for a press to start one;
            // nothing moves.
            if(!touchActive && dragAccum == 0)
            {
                if(AppTHQsusu.isPointerPressed() && AppTHQsusu.isInClip(AppTHQsusu.pointerX, AppTHQsusu.pointerY))
                {
                    touchY = AppTHQsusu.pointerY;
                    touchActive = true;
                } else if(AppTHQsusu.isPointerReleased())
                {
                    touchActive = false;
                }
            } else
            {
                int lineHeight = AppTHQsusu.lineHeight(AppTHQsusu.nextLine(-1, text, lineStart, styleB, styleA));
                int posDelta = 0;

                if(AppTHQsusu.isPointerPressed() && AppTHQsusu.isInClip(AppTHQsusu.pointerX, AppTHQsusu.pointerY))
                {
                    touchY = AppTHQsusu.pointerY;
                    touchActive = true;
                } else if(AppTHQsusu.isPointerReleased())
                {
                    touchActive = false;
                }

                if(touchActive)
                {
                    // A positive delta means the finger moved down since the last frame. touchY
                    // then follows the pointer, so each frame's delta counts only the new
                    // movement.
                    posDelta = AppTHQsusu.pointerY - touchY;
                    touchY = AppTHQsusu.pointerY;
                }

                // Drag speed in 8.8 fixed point, easing faster towards a larger delta
                if(AppTHQsusu.abs(posDelta << 8) < AppTHQsusu.abs(dragAccum))
                {
                    // Example: a 4-pixel drag from rest gives a target of 1024 and 0 + (1024 * 130
                    // >> 8) = 520. If the finger then stops, 520 + ((-520 * 60) >> 8) = 398, so
                    // the momentum decays.
                    dragAccum += (((posDelta << 8) - dragAccum) * 60) >> 8;
                } else
                {
                    dragAccum += (((posDelta << 8) - dragAccum) * 130) >> 8;
                }
                int speed = dragAccum;
                boolean rewind;
                if(speed < 0)
                {
                    rewind = false;
                    speed = -speed;
                } else
                {
                    // A positive accumulator (finger moving down) pulls earlier text into view, so
                    // it counts as rewinding.
                    rewind = true;
                }
                int val = speed >> 8;
                // Momentum is dropped once it falls under one pixel per frame, or when the text
                // can move no further in that direction.
                if((val == 0) ||
                    (rewind && !canSeekBack()) ||
                    (!rewind && !isActive()))
                {
                    dragAccum = 0;
                }
                while(val > 0)
                {
                    // Steps are at most half a line height, so each advanceBy call crosses at most
                    // one line boundary. For example, 25 pixels with 20-pixel lines move 10, then
                    // 10, then 5.
                    int v = AppTHQsusu.min(val, lineHeight >> 1);
                    if(rewind)
                    {
                        v = -v;
                    }
                    advanceBy(v);
                    val -= lineHeight >> 1;
                }
            }
            AppTHQsusu.restoreClip();
        }

        AppTHQsusu.applyClip(packedParams, x, y);
        // 17 is the same anchor GameCanvas passes for its centred lines; 20 is used otherwise.
        int anchor = centred ? 17 : 20;

        // In mode 2, lines already revealed are drawn only when showFullText holds. The line at
        // revealLine is drawn separately at revealY, the summed height of the lines before it.
        if((mode == 2) && !isAtEnd())
        {
            if(AppTHQsusu.showFullText())
            {
                AppTHQsusu.drawText(g, 0, 0, text, lineStart, lineLengths, -1, charCount, revealLine - charCount, styleB, styleA, anchor, wrapEnabled);
            }
            AppTHQsusu.drawText(g, 0, revealY, text, textOffset, lineLengths, revealedChars, revealLine, 1, styleB, styleA, anchor, wrapEnabled);
        } else
        {
            // Draws extraCount lines from lineStart. At rest scrollX is -1, so y equals scrollY; a
            // more negative scrollX lifts the top line partly out of the clip.
            AppTHQsusu.drawText(g, 0, scrollY + scrollX + 1, text, lineStart, lineLengths, -1, charCount, extraCount, styleB, styleA, anchor, wrapEnabled);
        }
        AppTHQsusu.restoreClip();
    }

    final void setText(String s)
    {
        text = s;
        if(mode == 1)
        {
            touchActive = false;
            dragAccum = 0;
        }

        textLength = s.length();
        // Trailing '|' and space characters are left out of the layout length, so "ab| " lays out
        // only 2 characters; they still stay in text.
        for(int i = s.length() - 1; i >= 0; i--)
        {
            char c = s.charAt(i);
            if((c == '|') || (c == ' '))
            {
                textLength--;
            } else
            {
                break;
            }
        }
        wrapEnabled = AppTHQsusu.isWrapEnabled(s);

        // Order matters: refreshCache measures lines starting from the reset counters, into a
        // cleared cache.
        resetWidths();
        resetState();
        refreshCache();
    }

    /**
     * Builds the visible window starting at charCount. It recomputes lineStart, then measures each
     * line (only if not already cached) and counts lines until the text ends, the height limitHint
     * is reached, or all 170 slots are used. y starts at scrollX + 1, so a top line scrolled
     * partly out still takes its full height.
     */
    private void refreshCache()
    {
        int linePos = 0;
        int lineHeight = 0;
        int y = scrollX + 1;
        int style = -1;
        extraCount = 0;
        recomputeOffset();
        int cIdx = lineStart;
        while((cIdx < textLength) && (y < limitHint) && ((charCount + extraCount) < 170))
        {
            style = AppTHQsusu.nextLine(style, text, cIdx, styleB, styleA);
            if(lineLengths[charCount + extraCount] < 0)
            {
                lineLengths[charCount + extraCount] = (short) AppTHQsusu.lineLength(style, widthHint, text, cIdx);
            }
            lineHeight = AppTHQsusu.lineHeight(style);
            boolean inRange;
            // Mode 1 uses a strict bound, so a line that touches the bottom edge exactly still
            // counts as partial.
            if(mode == 1)
            {
                inRange = (y + lineHeight) < limitHint;
            } else
            {
                inRange = (y + lineHeight) <= limitHint;
            }
            // A line that does not fit is not consumed, so the text stays unfinished. Mode 1 still
            // counts that line in extraCount so it is drawn clipped; other modes leave it out.
            // Either way y passes the limit and the loop ends.
            if(inRange)
            {
                cIdx += lineLengths[charCount + extraCount];
                if(mode != 1)
                {
                    extraCount++;
                }
            }
            y += lineHeight;
            if(mode == 1)
            {
                extraCount++;
            }
            // A 'p' inside the last line ends the page when stopAtBreak is set
            int searchStart = AppTHQsusu.max(0, cIdx - lineLengths[charCount + extraCount - 1]);
            linePos = AppTHQsusu.indexOf(text, 'p', searchStart, cIdx);
            boolean pIsLast = (linePos >= searchStart) && (linePos < cIdx);
            if(pIsLast && stopAtBreak)
            {
                break;
            }
        }

        // In mode 1 with scrollsThrough the session stays busy until the top line itself reaches the
        // text end, so the last lines can scroll fully out.
        if(((cIdx < textLength) && ((charCount + extraCount) < 170)))
        {
            setBusy(true);
        } else if((mode == 1) && scrollsThrough && (lineStart < textLength))
        {
            setBusy(true);
        } else
        {
            setBusy(false);
        }
    }

    /**
     * Each entry below charCount must already be measured, as it is once those lines have passed
     * through the window; an entry of -1 would pull lineStart back.
     */
    private void recomputeOffset()
    {
        lineStart = 0;
        for(int i = 0; i < charCount; i++)
        {
            lineStart += lineLengths[i];
        }
    }

    private void setBusy(boolean busy)
    {
        // Notifies only when the value changes, so refreshes on every frame do not call
        // updateState again and again.
        if(busy != activeFlag)
        {
            activeFlag = busy;
            AppTHQsusu.updateState();
        }
    }

    final void setAutoScroll(boolean autoScroll)
    {
        this.autoScroll = autoScroll;
        // Restarting the clock keeps the first timed tick from jumping forward by the time spent
        // with auto scroll off.
        lastTickTime = AppTHQsusu.currentTime();
    }

    final boolean isAutoScroll()
    {
        return autoScroll;
    }

    private void resetWidths()
    {
        // -1 marks a line as unmeasured; refreshCache fills it in the first time it reaches that
        // line.
        for(int i = 0; i < 170; i++)
        {
            lineLengths[i] = -1;
        }
    }

    private void resetState()
    {
        charCount = 0;
        lineStart = 0;
        activeFlag = true;
        // -1 is the rest value of scrollX: the top line sits at y 0 with nothing scrolled off.
        scrollX = -1;
        if(scrollsThrough)
        {
            // The text starts limitHint + initialScroll below the top and scrolls in, and the
            // timed movement in scrollTick is switched on.
            scrollY = limitHint + initialScroll;
            setAutoScroll(true);
        } else
        {
            scrollY = 0;
        }
        revealedChars = 0;
        revealLine = 0;
        textOffset = 0;
        revealY = 0;
        lastTickTime = AppTHQsusu.currentTime();
    }

    public final void skip()
    {
        if(!this.isAtEnd())
        {
            for(int i = revealLine; i < (charCount + extraCount) - 1; i++)
            {
                textOffset += lineLengths[i];
            }
            revealLine = (charCount + extraCount) - 1;
            revealedChars = lineLengths[revealLine];
        } else
        {
            if(scrollY > 0)
            {
                scrollY = 0;
            } else
            {
                charCount += extraCount;
                if(mode == 2)
                {
                    revealedChars = 0;
                    for(int i = revealLine; i < charCount; i++)
                    {
                        textOffset += lineLengths[i];
                    }
                    revealLine = charCount;
                    revealY = 0;
                }
                if(mode == 1)
                {
                    // In mode 1 the last counted line was only partly visible, so stepping back
                    // one line makes it the new top line, unscrolled.
                    scrollX = -1;
                    charCount--;
                }
            }
            refreshCache();
        }
        lastTickTime = AppTHQsusu.currentTime();
        AppTHQsusu.repaint(true);
    }

    void dispatchTick()
    {
        switch(mode)
        {
            case 1:
                scrollTick();
                break;
            case 2:
                revealTick();
                break;
            default:
                pageTick();
                break;
        }
    }

    private void scrollTick()
    {
        if(autoScroll)
        {
            int now = AppTHQsusu.currentTime();
            if(isActive())
            {
                // The distance is the number of whole frames since the last tick, and at least 1
                // pixel; for example, 100 ms with a frameTime of 25 moves 4 pixels. Once no text
                // is left, nothing moves and the clock is not updated.
                int dt = AppTHQsusu.max((now - lastTickTime) / AppTHQsusu.frameTime, 1);
                lastTickTime = now;
                if(scrollY > 0)
                {
                    scrollY = scrollY - dt;
                } else
                {
                    scrollX = scrollX - dt;
                    int lineHeight = AppTHQsusu.lineHeight(AppTHQsusu.nextLine(-1, text, lineStart, styleB, styleA));
                    // When the top line has fully left the clip, it is dropped and scrollX wraps
                    // back: with 20-pixel lines, -21 becomes -1.
                    if((scrollX + lineHeight) < 0)
                    {
                        charCount++;
                        scrollX += lineHeight;
                    }
                }
                refreshCache();
                AppTHQsusu.repaint(true);
            }
        } else
        {
            scrollStep(AppTHQsusu.keyAction());
        }
    }

    private void revealTick()
    {
        if(!isAtEnd())
        {
            // revealedChars counts the revealed characters of the current line, one per 30 ms.
            // lastTickTime advances only once a character is due, so short frames add up.
            boolean lineDone = revealedChars >= lineLengths[revealLine];
            if(lineDone)
            {
                // A finished line starts the next one below it: revealY grows by the finished
                // line's height and textOffset by its length.
                revealedChars = 0;
                int style = AppTHQsusu.nextLine(-1, text, textOffset, styleB, styleA);
                revealY += AppTHQsusu.lineHeight(style);
                textOffset += lineLengths[revealLine];
                revealLine++;

            } else
            {
                int now = AppTHQsusu.currentTime();
                // For example, 70 ms since lastTickTime reveals 2 characters, and the 10 ms
                // remainder is not carried over, since lastTickTime becomes now.
                int dt = (now - lastTickTime) / 30;
                int length = lineLengths[revealLine];
                revealedChars = AppTHQsusu.min(revealedChars + dt, length);
                if(dt > 0)
                {
                    lastTickTime = now;
                }
            }
            if(isAtEnd())
            {
                // Reaching the end changes what isAtEnd reports, so a state update and a full
                // repaint follow; otherwise repaint is called with false.
                AppTHQsusu.updateState();
                AppTHQsusu.repaint(true);
            } else
            {
                AppTHQsusu.repaint(false);
            }
        }
    }

    public boolean isAtEnd()
    {
        // Other modes have no reveal and always count as at the end. Mode 2 is at the end once the
        // last line of the window is fully revealed.
        boolean result;
        if(mode == 2)
        {
            boolean lastLine = revealLine == (charCount + extraCount) - 1;
            boolean lineShown = revealedChars >= lineLengths[revealLine];

            result = lastLine && lineShown;
        } else
        {
            result = true;
        }
        return result;
    }

    public final boolean isActive()
    {
        return activeFlag;
    }

    public final boolean canSeekBack()
    {
        // True when earlier lines exist above the window, or when the top line is already partly
        // scrolled off.
        return (charCount > 0) ||
            (scrollX < -1);
    }

    /**
     * Moves the text by dir pixels: positive moves forward (text goes up) and negative moves back.
     * A positive scrollY lead-in is used up first. Forward movement is refused once no text is
     * left, and backward movement at the very start clamps scrollX to -1.
     */
    private void advanceBy(int dir)
    {
        boolean backward = dir < 0;
        int initX = scrollX;
        int initY = scrollY;
        int lineHeight = AppTHQsusu.lineHeight(AppTHQsusu.nextLine(-1, text, lineStart, styleB, styleA));

        if(scrollY > 0)
        {
            if(backward && canSeekBack())
            {
                scrollY = scrollY - dir;
            } else if(!backward && isActive())
            {
                scrollY = scrollY - dir;
            }
        } else if(backward && canSeekBack())
        {
            scrollX = scrollX - dir;
        } else if(!backward && isActive())
        {
            scrollX = scrollX - dir;
        }

        if(scrollX != initX)
        {
            if(scrollX < initX)
            {
                if(isActive())
                {
                    if((scrollX + lineHeight) < 0)
                    {
                        charCount++;
                        scrollX = scrollX + lineHeight;
                    }
                } else
                {
                    scrollX = initX;
                }
            } else
            {
                // Moving back past the top line pulls the previous line in above it: with scrollX
                // 3 and a 20-pixel previous line, scrollX becomes -17.
                if(scrollX >= 0)
                {
                    if(charCount > 0)
                    {
                        charCount--;
                        recomputeOffset();
                        lineHeight = AppTHQsusu.lineHeight(AppTHQsusu.nextLine(-1, text, lineStart, styleB, styleA));
                        scrollX = scrollX - lineHeight;
                    } else
                    {
                        scrollX = -1;
                    }
                }
            }
        }

        if((scrollX != initX) || (scrollY != initY))
        {
            refreshCache();
            AppTHQsusu.repaint(true);
        }
    }

    /**
     * Key action 1 moves back and 4 moves forward, by 2 pixels per tick, with the same lead-in,
     * line-crossing and end handling as advanceBy.
     */
    private void scrollStep(int keyAction)
    {
        int preScrollX = scrollX;
        int preScrollY = scrollY;

        int lineHeight = AppTHQsusu.lineHeight(AppTHQsusu.nextLine(-1, text, lineStart, styleB, styleA));

        if(scrollY > 0)
        {
            if(keyAction == 1 && canSeekBack())
            {
                scrollY += 2;
            } else
            {
                if(keyAction == 4 && isActive())
                {
                    scrollY -= 2;
                }
            }
        } else
        {
            if(keyAction == 1 && canSeekBack())
            {
                scrollX += 2;
            } else
            {
                if(keyAction == 4 && isActive())
                {
                    scrollX -= 2;
                }
            }
        }

        if(scrollX != preScrollX)
        {
            if(scrollX < preScrollX)
            {
                if(isActive())
                {
                    if((scrollX + lineHeight) < 0)
                    {
                        charCount++;
                        scrollX += lineHeight;
                    }
                } else
                {
                    scrollX = preScrollX;
                }
            } else if(scrollX >= 0)
            {
                if(charCount > 0)
                {
                    charCount--;
                    recomputeOffset();
                    lineHeight = AppTHQsusu.lineHeight(AppTHQsusu.nextLine(-1, text, lineStart, styleB, styleA));
                    scrollX -= lineHeight;
                } else
                {
                    scrollX = -1;
                }
            }
        }

        if((scrollX != preScrollX) || (scrollY != preScrollY))
        {
            refreshCache();
            AppTHQsusu.repaint(true);
        }
    }

    private void pageTick()
    {
        // turnPage runs only when repeatTime gives a non-negative value for the 800 limit, and that
        // value becomes the new lastTickTime.
        int diff = AppTHQsusu.repeatTime(lastTickTime, 800);
        if(diff >= 0)
        {
            turnPage(AppTHQsusu.keyAction(), diff);
        }
    }

    /**
     * Moves charCount back to where the previous page began. Lines above are added while their
     * total height stays within limitHint, and a second page break stops the walk, since the first
     * one found ends the previous page. With 20-pixel lines, no breaks and limitHint 100, it steps
     * back five lines.
     */
    private void rewindPage()
    {
        boolean breakSeen = false;
        int totalHeight = 0;
        int lineBase = lineStart;
        int style = AppTHQsusu.nextLine(-1, text, lineBase, styleB, styleA);
        totalHeight += AppTHQsusu.lineHeight(style);
        while((totalHeight <= limitHint) && (charCount > 0))
        {
            boolean holdsBreak;
            int prevStart = lineBase - lineLengths[charCount - 1];
            int breakPos = AppTHQsusu.indexOf(text, 'p', prevStart, lineBase);
            holdsBreak = (breakPos >= prevStart) && (breakPos < lineBase);
            if(holdsBreak)
            {
                if(breakSeen)
                {
                    break;
                }
                breakSeen = true;
            }
            charCount--;
            style = AppTHQsusu.nextLine(-1, text, prevStart, styleB, styleA);
            totalHeight += AppTHQsusu.lineHeight(style);
            lineBase = prevStart;
        }
    }

    /**
     * Event 1 goes back and 4 goes forward, by a page when stopAtBreak is set and by one line
     * otherwise. charCount is clamped at 0, and a forward move with no text left is undone.
     * lastTickTime takes the given time only when the position changed, so the next repeat counts
     * from this turn.
     */
    private void turnPage(int event, int time)
    {
        int prevCount = charCount;
        if(event == 1)
        {
            if(stopAtBreak)
            {
                rewindPage();
            } else
            {
                charCount--;
            }
        } else
        {
            if(event == 4)
            {
                if(stopAtBreak)
                {
                    charCount += extraCount;
                } else
                {
                    charCount++;
                }
            }
        }
        if(charCount < 0)
        {
            charCount = 0;
        } else if((charCount > prevCount) && !isActive())
        {
            charCount = prevCount;
        }
        if(charCount != prevCount)
        {
            refreshCache();
            AppTHQsusu.repaint(true);
            lastTickTime = time;
        }
    }

    public int getColor()
    {
        boolean exhausted = !isActive() && isAtEnd();
        boolean autoScrolling = isAutoScroll();
        // -128 replaces the session colour while it scrolls by itself or once all text has been shown.
        return (exhausted || autoScrolling) ? -128 : color;
    }

    final String getText()
    {
        return text;
    }

    final void clearText()
    {
        // text is static, so this clears the text for every instance.
        text = null;
        textLength = 0;
    }

    private static int initialScroll;
    private static String text;
    /**
     * Number of lines above the visible window, which is also the index of its top line in
     * lineLengths.
     */
    static int charCount;
    /**
     * Number of lines in the visible window, set by refreshCache.
     */
    static int extraCount;
    /**
     * Character offset of the top line: the sum of the lineLengths entries below charCount.
     */
    private static int lineStart;
    /**
     * Mode 2: number of characters shown of line revealLine, which starts at textOffset and is
     * drawn at revealY.
     */
    private static int revealedChars;
    private static int textOffset;
    private static int revealLine;
    /**
     * Pixel offset of the top line: -1 at rest, decreasing as the line scrolls up until it wraps.
     */
    private static int scrollX;
    /**
     * Positive while the text is still scrolling in from below; movement uses it up before
     * touching scrollX.
     */
    private static int scrollY;
    private static int textLength;
    private static int revealY;
    private static int lastTickTime;
    /**
     * True while text remains below the window; read through isActive.
     */
    private static boolean activeFlag;
    private int widthHint;
    private int limitHint;
    private int styleA;
    private int styleB;
    private int mode;
    private int color;
    /**
     * Character count of each line, for up to 170 lines, -1 when unmeasured; shared by all
     * instances.
     */
    private static short[] lineLengths = new short[170];
    private boolean autoScroll = false;
    private static boolean wrapEnabled;
    boolean centred = false;
    boolean scrollsThrough = false;
    boolean stopAtBreak = false;
    /**
     * Mode 1 drag state: whether a press is held, the last pointer y, and the momentum in 8.8
     * fixed point.
     */
    private boolean touchActive;
    private int touchY;
    private int dragAccum;

    /**
     * Packed target rectangle set by init; it is used for clipping and for the width and height
     * limits.
     */
    long packedParams;

    ScrollSession(int scrollMode)
    {
        mode = scrollMode;
    }

}
