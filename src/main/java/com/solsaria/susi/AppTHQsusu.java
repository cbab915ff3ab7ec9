package com.solsaria.susi;

import gfx.render.core.Canvas;
import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * The game: its start and loop, the rules of the story, help and fishing screens, and the
 * drawing, text, input and timing helpers that the views and renderers share.
 */
public final class AppTHQsusu
{
    static final Object lock = new Object();
    static final int frameTime = 40;

    private static final int STORY = 0;
    private static final int HELP = 1;
    private static final int FISHING = 2;

    // Key actions as keyAction reports them
    private static final int UP = 1;
    private static final int LEFT = 2;
    private static final int DOWN = 4;
    private static final int RIGHT = 8;
    private static final int FIRE = 16;

    private static final int SKY_TOP = 0x020617;
    private static final int SKY_BOTTOM = 0x1e3a6e;
    private static final int WATER_BOTTOM = 0x0b1c2a;

    static final Screen screen = new Screen();
    static GameCanvas gameCanvas;
    private static a.a.a.a_2 display;
    static BufferedImage cache;
    static Canvas canvas;

    private static ScrollSession session;
    private static int screenId;
    private static int sessionColor;
    private static boolean repaintPending;

    // What the footer shows, from updateState
    private static boolean moreAbove;
    private static boolean moreBelow;
    private static boolean pageDone;
    private static int footerColor;

    // Input
    static int pointerX;
    static int pointerY;
    private static boolean pointerPressed;
    private static boolean pointerReleased;
    private static int keysHeld;
    private static int keysPressed;
    private static boolean hidden;

    // Scene state read by SkyRenderer
    static int tick;
    static int bobTick;
    static int starProgress = -1;
    static int starStartTime = -1;
    static int shakeX;
    static int shakeY;
    static int scaleUnit;
    static int impactStage;
    static int viewOffsetY;
    static int descentOffset;
    static int groundY;
    static int stripeHeight;
    static int headLift;
    static int selectedEntity = -1;
    static int labelY;
    static int selectedLabelY;
    static int overrideSprite = -1;
    static int facingSign = -1;
    static int poseFrame;
    static int poseState;
    static int poseTimer;
    static boolean splashDone;
    static boolean toolVisible = true;
    static int rodTipX;
    static int castState;
    static int targetX;
    static int targetY;
    static int castDepth;
    static int rodBend;
    static int bobberX;
    static int bobberY;
    static int catchFrame = -1;
    static int castEntity = 0;
    static int markerX;
    static int catchResult;
    static int resultTextId = -1;
    static final StringBuffer textBuffer = new StringBuffer();
    static int catchCount;
    static int biteTime;

    // The player (castEntity) and the characters on the shore
    static final int[] entityX = new int[4];
    static final int[] entityY = new int[4];
    static final int[] entityKind = { 0, 0, 1, 2 };
    static final int[] entityFacing = { 0, 0, 1, 0 };
    static final int[] entityGroup = { 0, 0, 1, 2 };
    static final boolean[] groupFlagged = new boolean[3];

    static int phase;
    static int phaseStart;
    private static int viewX;
    private static int rumbleTicks;
    private static int rumbleStrength;
    private static int highlight;

    // The particle pool: kind 0 is a free slot
    private static final int RIPPLE = 1;
    private static final int SPLASH = 2;
    private static final int IMPACT_DUST = 3;
    private static final int DEBRIS = 4;
    static final int[] particleKind = new int[64];
    private static final int[] particleSeed = new int[64];
    private static final int[] particleStart = new int[64];
    private static final int[] particleLife = new int[64];
    private static final int[] particleX = new int[64];
    private static final int[] particleY = new int[64];

    private static final long startMillis = System.currentTimeMillis();
    private static final Random random = new Random();
    private static int seed;

    private static final Properties texts = new Properties();
    private static final a.a.a.b[] fonts = { new a.a.a.b(16), new a.a.a.b(22) };
    private static final BufferedImage[] sprites = new BufferedImage[77];
    private static final int[] frames = new int[77];

    // Clip state of applyClip, until restoreClip
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;
    private static Shape clipSaved;
    private static Shape stateSaved;
    private static Shape screenClipSaved;
    private static Shape translucentSaved;

    static
    {
        int[] ids = { 59, 60, 61, 63, 64, 65, 66, 67, 71, 72, 73, 76 };
        int[] counts = { 35, 34, 42, 12, 4, 36, 36, 36, 1, 4, 1, 1 };
        try
        {
            texts.load(new InputStreamReader(AppTHQsusu.class.getResourceAsStream("/texts.properties"), StandardCharsets.UTF_8));
            for(int i = 0; i < ids.length; i++)
            {
                sprites[ids[i]] = ImageIO.read(AppTHQsusu.class.getResource("/sprites/" + ids[i] + ".png"));
                frames[ids[i]] = counts[i];
            }
        } catch(IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts the game on a device screen of 800x480, or of the WIDTHxHEIGHT given, and runs the
     * game loop.
     */
    public static void main(String[] args) throws InterruptedException
    {
        String[] size = (args.length > 0 ? args[0] : "800x480").split("x");
        setup(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        gameCanvas.show(display);
        while(true)
        {
            synchronized(lock)
            {
                step();
            }
            Thread.sleep(frameTime);
        }
    }

    static void setup(int width, int height)
    {
        display = new a.a.a.a_2(width, height);
        gameCanvas = new GameCanvas();
        screen.onResize();
        screen.rebuild();
        open(STORY, getText(1));
        rebuildCache();
        updateState();
    }

    /** One frame of the loop: the rules and the active session advance, then the frame is painted if asked. */
    static void step()
    {
        if(!hidden)
        {
            tick++;
            update();
            session.dispatchTick();
            keysPressed = 0;
        }
        if(repaintPending)
        {
            gameCanvas.drawContent();
        }
    }

    private static void update()
    {
        repaint(true);
        updateState();
        if(rumbleTicks > 0)
        {
            rumbleTicks--;
        }
        int amplitude = rumbleTicks > 0 ? rumbleStrength >> 3 : 0;
        viewX = toWorld(random((amplitude << 1) + 1) - amplitude);
        boolean fire = (keysPressed & FIRE) != 0;
        if(screenId == STORY)
        {
            // FIRE ends the scroll-in, then turns pages; the help opens once all has scrolled out.
            if(fire && session.isActive())
            {
                session.skip();
            } else if(fire || !session.isActive())
            {
                open(HELP, getText(2));
            }
        } else if(screenId == HELP)
        {
            if(fire && session.isActive())
            {
                session.skip();
            } else if(fire)
            {
                open(FISHING, getText(20));
            }
        } else
        {
            fish(fire);
        }
    }

    private static void fish(boolean fire)
    {
        poseTimer++;
        if(phase != 0)
        {
            advancePhase();
            return;
        }
        bobTick++;
        int before = castState;
        if(fire && !session.isAtEnd())
        {
            // FIRE completes the panel's page before it acts in the game
            session.skip();
            fire = false;
        }
        if(castState == 0)
        {
            select();
        }
        if(fire)
        {
            if(castState == 0 && selectedEntity > 0)
            {
                startPhase(60);
                toolVisible = false;
            } else
            {
                cast();
            }
        }
        if(castState == 2 && currentTime() >= biteTime)
        {
            castState = 3;
            catchFrame = random(frames[72]);
        } else if(castState == 3)
        {
            castDepth += 16;
            if(castDepth >= 1024)
            {
                endCast(-2, 355);
                catchFrame = -1;
            }
        }
        poseFrame = poseState == 7 ? 0 : 1 + (bobTick >> 3) % 4;
        rodBend = (castState == 7 && catchResult > 0) ? 24 : 0;
        if(castState != before)
        {
            session.setText(getText(20 + castState));
        }
    }

    /** LEFT and RIGHT step through the characters and none; a tap picks the one under it, or none. */
    private static void select()
    {
        int step = ((keysPressed & RIGHT) != 0 ? 1 : 0) - ((keysPressed & LEFT) != 0 ? 1 : 0);
        if(step != 0)
        {
            int position = (max(selectedEntity, 0) + step + entityX.length) % entityX.length;
            selectedEntity = position == castEntity ? -1 : position;
        }
        if(pointerPressed)
        {
            selectedEntity = -1;
            for(int i = 0; i < entityX.length; i++)
            {
                int x = toScreen(entityX[i]) - viewOriginX(0);
                int y = toScreen(entityY[i]) + viewOffsetY;
                if(i != castEntity && abs(pointerX - x) < spriteHalfWidth(63) && pointerY <= y && pointerY > y - spriteHeight(63))
                {
                    selectedEntity = i;
                }
            }
        }
    }

    /** FIRE while fishing: cast, strike, or put the result away. */
    private static void cast()
    {
        switch(castState)
        {
            case 0:
                castState = 2;
                castDepth = 0;
                biteTime = currentTime() + 1500 + random(3000);
                break;
            case 2:
                raiseRod();
                endCast(-1, 354);
                break;
            case 3:
                raiseRod();
                catchCount++;
                endCast(catchCount, -1);
                starProgress = catchCount - 1;
                starStartTime = currentTime();
                break;
            default:
                castState = 0;
                poseState = 0;
                catchFrame = -1;
                break;
        }
    }

    private static void raiseRod()
    {
        poseState = 7;
        poseTimer = 0;
    }

    private static void endCast(int result, int tip)
    {
        catchResult = result;
        resultTextId = tip;
        castState = 7;
    }

    private static void startPhase(int next)
    {
        phase = next;
        phaseStart = currentTime();
    }

    /** 60, 61 and 62 follow one another; after 62 the view is back and the character's group is flagged. */
    private static void advancePhase()
    {
        if(phase == 61)
        {
            headLift = phaseElapsed() >> 5;
        }
        viewOffsetY = toScreen(descentOffset);
        if(phaseTime() >= phaseDuration())
        {
            if(phase < 62)
            {
                startPhase(phase + 1);
            } else
            {
                phase = 0;
                groupFlagged[entityGroup[selectedEntity]] = true;
                selectedEntity = -1;
                descentOffset = 0;
                viewOffsetY = 0;
                shakeX = 0;
                shakeY = 0;
                toolVisible = true;
            }
        }
    }

    static int currentPhase()
    {
        return phase;
    }

    static int phaseTime()
    {
        return currentTime() - phaseStart;
    }

    /** The phase's time, held at its duration once that has passed. */
    static int phaseElapsed()
    {
        return min(phaseTime(), phaseDuration());
    }

    static int phaseDuration()
    {
        return phase == 60 ? 1500 : 3000;
    }

    /** Makes the session of a screen, with its rectangle, font, colour and modes, and gives it the text. */
    private static void open(int id, String text)
    {
        screenId = id;
        ScrollSession s = new ScrollSession(id == STORY ? 1 : id == HELP ? 0 : 2);
        s.scrollsThrough = id == STORY;
        s.centred = id == STORY;
        s.stopAtBreak = id == HELP;
        sessionColor = id == STORY ? Palette.colors3[0] : id == HELP ? Palette.colors1[0] : Palette.colors0[3];
        s.init(id == STORY ? LayoutBounds.rect21 : id == HELP ? LayoutBounds.rect23 : LayoutBounds.rect28, 4, id == STORY ? 1 : 0, sessionColor);
        session = s;
        s.setText(text);
    }

    static ScrollSession activeSession()
    {
        return session;
    }

    /** The session again, for the rectangle of the new size, with the same text. */
    static void rebuildSession()
    {
        open(screenId, session.getText());
    }

    static void updateState()
    {
        if(session != null)
        {
            moreAbove = session.canSeekBack();
            moreBelow = session.isActive();
            pageDone = session.isAtEnd();
            footerColor = session.getColor();
        }
    }

    /** The sky and water gradient behind every landscape frame. */
    static void rebuildCache()
    {
        int w = max(1, Metrics.screenWidth);
        int h = max(1, Metrics.screenHeight);
        int water = groundY - 52;
        cache = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Canvas c = new Canvas(cache.createGraphics());
        for(int y = 0; y < h; y++)
        {
            setColor(c, y < water ? blendColor(SKY_TOP, SKY_BOTTOM, y * 255 / h) : blendColor(Palette.colors1[2], WATER_BOTTOM, (y - water) * 255 / max(1, h - water)));
            fillRect(c, 0, y, w, 1);
        }
    }

    /** Asks for a frame. Every frame is drawn whole, since the sky moves on each one. */
    static void repaint(boolean full)
    {
        repaintPending = true;
    }

    static void beginPaint()
    {
        canvas = gameCanvas.a();
        repaintPending = false;
    }

    static void endPaint()
    {
        pointerPressed = false;
        pointerReleased = false;
    }

    /** A landscape frame: sky, scene, the session's text, header, footer and overlay. */
    static void paintScreen(a.a.a.h g, int w, int h)
    {
        setClip(g, 0, 0, w, h);
        g.g.drawImage(cache, 0, 0, null);
        SkyRenderer.drawNightSky(SKY_TOP, SKY_BOTTOM, 1024, starStartTime, true);
        if(screenId == FISHING)
        {
            if(phase == 62)
            {
                SkyRenderer.drawImpactFx(g);
            }
            for(int i = 0; i < entityX.length; i++)
            {
                resetDrawState();
                if(i == castEntity)
                {
                    SkyRenderer.drawPlayer(g, i, toScreen(entityX[i]) - viewOriginX(0));
                } else
                {
                    SkyRenderer.drawCharacter(g, i, toScreen(entityX[i]) - viewOriginX(0));
                }
            }
            drawParticles(g);
        }
        setColor(g, sessionColor);
        session.draw(g);
        drawHeader();
        drawFooter();
        drawOverlay();
        endPaint();
    }

    static void drawHeader()
    {
        setColor(canvas, Palette.colors1[0]);
        drawTextLine(canvas, getText(10 + screenId), -1, LayoutBounds.rect17X, LayoutBounds.rect17Y + 4, LayoutBounds.rect17W);
    }

    /** Arrows for more text above and below, and a mark once the panel's page is done, in the session's colour or grey. */
    static void drawFooter()
    {
        setColor(canvas, footerColor == -128 ? 0x808080 : footerColor);
        int x = LayoutBounds.rect27X + LayoutBounds.rect27W - 16;
        int y = LayoutBounds.rect27Y + (LayoutBounds.rect27H >> 1);
        if(moreAbove)
        {
            fillTriangle(canvas, x, y - 14, x - 7, y - 4, x + 7, y - 4);
        }
        if(moreBelow)
        {
            fillTriangle(canvas, x, y + 14, x - 7, y + 4, x + 7, y + 4);
        }
        if(pageDone && session.getMode() == 2)
        {
            fillTriangle(canvas, x - 20, y - 6, x - 20, y + 6, x - 12, y);
        }
    }

    /** While the game is paused, the screen is dimmed under a notice. */
    static void drawOverlay()
    {
        if(hidden)
        {
            setClip(canvas, 0, 0, Metrics.screenWidth, Metrics.screenHeight);
            setArgbColor(canvas, 0xa0000000);
            fillRect(canvas, 0, 0, Metrics.screenWidth, Metrics.screenHeight);
            drawTextLine(canvas, getText(5), 3, 0, Metrics.screenHeight >> 1, Metrics.screenWidth);
        }
    }

    // ---- Input

    private static int action(int keyCode)
    {
        switch(keyCode)
        {
            case -1:
            case '2':
                return UP;
            case -3:
            case '4':
                return LEFT;
            case -2:
            case '8':
                return DOWN;
            case -4:
            case '6':
                return RIGHT;
            case -5:
            case '5':
                return FIRE;
            default:
                return 0;
        }
    }

    static void handleKeyPressed(int keyCode)
    {
        synchronized(lock)
        {
            if(hidden)
            {
                resume();
                return;
            }
            keysHeld |= action(keyCode);
            keysPressed |= action(keyCode);
        }
    }

    static void handleKeyReleased(int keyCode)
    {
        synchronized(lock)
        {
            keysHeld &= ~action(keyCode);
        }
    }

    /** The actions of the keys held or pressed since the last tick: UP 1, LEFT 2, DOWN 4, RIGHT 8, FIRE 16. */
    static int keyAction()
    {
        return keysHeld | keysPressed;
    }

    /**
     * The time now when a key acts: at once when pressed since the last tick, then every limit ms
     * after last while it is held; otherwise -1.
     */
    static int repeatTime(int last, int limit)
    {
        int now = currentTime();
        return (keysPressed != 0 || (keysHeld != 0 && now - last >= limit)) ? now : -1;
    }

    /** type is 1 for a press, 2 for a drag and 4 for a release; a frame takes the press and release in. */
    static void handlePointer(int x, int y, int type)
    {
        synchronized(lock)
        {
            if(hidden && type == 1)
            {
                resume();
                return;
            }
            pointerX = x;
            pointerY = y;
            if(type == 1)
            {
                pointerPressed = true;
            } else if(type == 4)
            {
                pointerReleased = true;
            }
        }
    }

    /** Whether the pointer was pressed since the last frame; a drag then moves from there. */
    static boolean isPointerPressed()
    {
        return pointerPressed;
    }

    /** Whether the pointer was released since the last frame. */
    static boolean isPointerReleased()
    {
        return pointerReleased;
    }

    /** The game is paused until the next key or press. */
    static void onHide()
    {
        synchronized(lock)
        {
            hidden = true;
            repaint(true);
        }
    }

    private static void resume()
    {
        hidden = false;
        // The session's timing restarts, so the pause is not taken as time to catch up.
        session.setAutoScroll(session.isAutoScroll());
    }

    // ---- Maths and time

    static int currentTime()
    {
        return (int) (System.currentTimeMillis() - startMillis);
    }

    static int abs(int v)
    {
        return v < 0 ? -v : v;
    }

    static int min(int a, int b)
    {
        return a < b ? a : b;
    }

    static int max(int a, int b)
    {
        return a > b ? a : b;
    }

    static int random(int n)
    {
        return n > 0 ? random.nextInt(n) : 0;
    }

    static void setSeed(int s)
    {
        seed = s;
    }

    /** The next of the repeatable sequence that setSeed starts, in 0..n-1. */
    static int nextSeeded(int n)
    {
        seed = seed * 1103515245 + 12345;
        return n > 0 ? ((seed >>> 16) & 0x7fff) % n : 0;
    }

    /** r·cos of an angle in 512 units to a turn. */
    static int polarX(int angle, int r)
    {
        return (int) Math.round(r * Math.cos(angle * Math.PI / 256));
    }

    /** r·sin of an angle in 512 units to a turn. */
    static int polarY(int angle, int r)
    {
        return (int) Math.round(r * Math.sin(angle * Math.PI / 256));
    }

    /** A sine wave in 0..254 over t, octave doubling its frequency and shift halving it. */
    static int wave(int t, int octave, int shift)
    {
        return polarY((t << octave) >> shift, 127) + 127;
    }

    /** Mixes the 0xRRGGBB colour a towards b by t/255. */
    static int blendColor(int a, int b, int t)
    {
        t = t < 0 ? 0 : t > 255 ? 255 : t;
        int color = 0;
        for(int shift = 0; shift < 24; shift += 8)
        {
            int from = (a >> shift) & 0xff;
            color |= (from + (((b >> shift) & 0xff) - from) * t / 255) << shift;
        }
        return color;
    }

    /** From from to to as pos goes from 0 to span, slowing towards from. */
    static int ease(int from, int to, int pos, int span)
    {
        pos = max(0, min(pos, span));
        return span <= 0 ? to : from + (int) ((long) (to - from) * pos * pos / ((long) span * span));
    }

    /** World coordinates are fixed point with 8 fraction bits. */
    static int toWorld(int pixels)
    {
        return pixels << 8;
    }

    static int toScreen(int world)
    {
        return world >> 8;
    }

    /** The view's left edge in pixels; farther layers move by half as much each. */
    static int viewOriginX(int layer)
    {
        return toScreen(viewX) >> layer;
    }

    /** Shakes the view for ticks frames by up to strength / 8 pixels. */
    static void startRumble(int ticks, int strength)
    {
        rumbleTicks = ticks;
        rumbleStrength = strength;
    }

    // ---- Drawing

    static void setColor(Canvas c, int rgb)
    {
        c.g.setColor(new Color(rgb & 0xffffff));
    }

    static void setArgbColor(Canvas c, int argb)
    {
        c.g.setColor(new Color(argb, true));
    }

    static void fillRect(Canvas c, int x, int y, int w, int h)
    {
        c.g.fillRect(x, y, w, h);
    }

    static void fillArc(Canvas c, int x, int y, int w, int h, int start, int arc)
    {
        c.g.fillArc(x, y, w, h, start, arc);
    }

    static void fillEllipse(Canvas c, int x, int y, int w, int h)
    {
        c.g.fillOval(x, y, w, h);
    }

    static void fillTriangle(Canvas c, int x1, int y1, int x2, int y2, int x3, int y3)
    {
        c.g.fillPolygon(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 }, 3);
    }

    static void drawLine(Canvas c, int x1, int y1, int x2, int y2)
    {
        c.g.drawLine(x1, y1, x2, y2);
    }

    static void setClip(Canvas c, int x, int y, int w, int h)
    {
        c.g.setClip(x, y, w, h);
    }

    static void clipRect(Canvas c, int x, int y, int w, int h)
    {
        c.g.clipRect(x, y, w, h);
    }

    /** Clips the screen's canvas to the rectangle, until resetClip. */
    static void clipScreen(int x, int y, int w, int h)
    {
        screenClipSaved = canvas.g.getClip();
        canvas.g.clipRect(x, y, w, h);
    }

    static void resetClip()
    {
        canvas.g.setClip(screenClipSaved);
    }

    static void saveState(Canvas c)
    {
        stateSaved = c.g.getClip();
    }

    static void restoreState(Canvas c)
    {
        c.g.setClip(stateSaved);
    }

    /** Translucent shapes are drawn smoothed, inside a clip that endTranslucent gives back. */
    static void beginTranslucent(Canvas c)
    {
        translucentSaved = c.g.getClip();
        c.g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    static void endTranslucent(Canvas c)
    {
        c.g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        c.g.setClip(translucentSaved);
    }

    /** The highlight goes back to none, so the next sprite layer is drawn plain. */
    static void resetDrawState()
    {
        highlight = 0;
    }

    /**
     * Draws steps rings shrinking around x, y, from base towards glow by strength/255, and returns
     * the colour of the innermost, which the caller goes on with.
     */
    static int drawGlow(Canvas c, int x, int y, int size, int steps, int glow, int base, int strength)
    {
        int color = base;
        for(int i = 1; i <= steps; i++)
        {
            color = blendColor(base, glow, strength * i / steps);
            int s = size * (steps - i + 1) / steps;
            setColor(c, color);
            fillEllipse(c, x - (s >> 1), y - (s >> 1), s, s);
        }
        return color;
    }

    /** Clips to a packed LayoutBounds rectangle offset by x, y and moves the origin to its corner, until restoreClip. */
    static void applyClip(long rect, int x, int y)
    {
        clipX = (short) (rect >>> 48) + x;
        clipY = (short) (rect >>> 32) + y;
        clipW = rectWidth(rect);
        clipH = rectHeight(rect);
        clipSaved = canvas.g.getClip();
        canvas.g.translate(clipX, clipY);
        canvas.g.clipRect(0, 0, clipW, clipH);
    }

    static void restoreClip()
    {
        canvas.g.translate(-clipX, -clipY);
        canvas.g.setClip(clipSaved);
    }

    static boolean isInClip(int x, int y)
    {
        return x >= clipX && y >= clipY && x < clipX + clipW && y < clipY + clipH;
    }

    static int rectWidth(long rect)
    {
        return (int) (rect >>> 16) & 0xffff;
    }

    static int rectHeight(long rect)
    {
        return (int) rect & 0xffff;
    }

    // ---- Sprites

    static int spriteFrames(int id)
    {
        return frames[id];
    }

    static int spriteHalfWidth(int id)
    {
        return sprites[id].getWidth() / frames[id] >> 1;
    }

    static int spriteHeight(int id)
    {
        return sprites[id].getHeight();
    }

    private static BufferedImage frame(int id, int frame)
    {
        int w = sprites[id].getWidth() / frames[id];
        return sprites[id].getSubimage(frame % frames[id] * w, 0, w, sprites[id].getHeight());
    }

    /** Draws a frame of a sprite sheet centred on x, y. */
    static void drawSpriteFrame(Canvas c, int id, int x, int y, int frame)
    {
        BufferedImage image = frame(id, frame);
        c.g.drawImage(image, x - (image.getWidth() >> 1), y - (image.getHeight() >> 1), null);
    }

    static void drawSprite(Canvas c, int id, int x, int y)
    {
        drawSpriteFrame(c, id, x, y, 0);
    }

    /** A frame brightened by the highlight that applyHighlight set. */
    static void drawSpriteLayer(Canvas c, int id, int x, int y, int frame)
    {
        BufferedImage image = frame(id, frame);
        c.g.drawImage(image, new RescaleOp(1f + highlight / 255f, 0f, null), x - (image.getWidth() >> 1), y - (image.getHeight() >> 1));
    }

    static void applyHighlight(int level)
    {
        highlight = level;
    }

    /** A highlight pulsing between 0 and 128. */
    static int highlightLevel()
    {
        return 64 + polarY((tick << 4) & 511, 64);
    }

    // ---- Particles

    private static void spawn(int kind, int life, int x, int y)
    {
        for(int i = 0; i < particleKind.length; i++)
        {
            if(particleKind[i] == 0)
            {
                particleKind[i] = kind;
                particleSeed[i] = random(1 << 20);
                particleStart[i] = currentTime();
                particleLife[i] = life;
                particleX[i] = x;
                particleY[i] = y;
                return;
            }
        }
    }

    static void spawnRipple(int x)
    {
        spawn(RIPPLE, 1500, x, groundY - 52);
    }

    static void spawnSplash(int x, int y)
    {
        spawn(SPLASH, 800, x, y);
    }

    static void spawnImpactDust(int x, int y)
    {
        spawn(IMPACT_DUST, 1500, x, toScreen(y));
    }

    /** Pieces thrown up across the screen, falling from above the impact. */
    static void spawnImpactDebris(int x, int y)
    {
        for(int i = 0; i < 8; i++)
        {
            spawn(DEBRIS, 2000, x + toWorld(random(Metrics.screenWidth) - (Metrics.screenWidth >> 1)), toScreen(y) - random(groundY));
        }
    }

    static void releaseParticle(int index)
    {
        particleKind[index] = 0;
    }

    /** Each particle is drawn with its seed, its age 0..1024 over its life and its x on screen. */
    private static void drawParticles(Canvas c)
    {
        for(int i = 0; i < particleKind.length; i++)
        {
            if(particleKind[i] == 0)
            {
                continue;
            }
            int age = (currentTime() - particleStart[i]) * 1024 / particleLife[i];
            int x = toScreen(particleX[i]) - viewOriginX(0);
            if(age >= 1024)
            {
                releaseParticle(i);
            } else if(particleKind[i] == RIPPLE)
            {
                SkyRenderer.drawRipple(c, particleSeed[i], age, x, particleY[i]);
            } else if(particleKind[i] == SPLASH)
            {
                SkyRenderer.drawSplash(c, particleSeed[i], age, x, particleY[i]);
                SkyRenderer.drawSplashDrops(c, particleSeed[i], age, x, particleY[i]);
            } else if(particleKind[i] == IMPACT_DUST)
            {
                SkyRenderer.drawImpactCloud(c, particleSeed[i], age, x, particleY[i]);
                SkyRenderer.drawImpactGrains(c, particleSeed[i], age, x, particleY[i]);
            } else
            {
                SkyRenderer.drawDebris(c, i, age, x, particleY[i]);
            }
        }
    }

    // ---- Text

    static String getText(int id)
    {
        return texts.getProperty(String.valueOf(id));
    }

    static a.a.a.b defaultFont()
    {
        return fonts[0];
    }

    /** A line's style packs its font and spacing; a line goes on in the style of the one before. */
    static int nextLine(int previous, String text, int start, int font, int spacing)
    {
        return previous >= 0 ? previous : (font << 8) | spacing;
    }

    static int lineHeight(int style)
    {
        return fonts[style >> 8].b() + (style & 0xff);
    }

    /**
     * How many characters from start make one line of the width: up to a '|', else up to the last
     * space that fits, else as many characters as fit, at least one. Markup takes no width.
     */
    static int lineLength(int style, int width, String text, int start)
    {
        a.a.a.b font = fonts[style >> 8];
        int end = start;
        int lastSpace = -1;
        int used = 0;
        while(end < text.length() && text.charAt(end) != '|')
        {
            if(text.charAt(end) != 'p')
            {
                used += font.a(text, end, 1);
            }
            if(used > width && end > start)
            {
                return (lastSpace >= 0 ? lastSpace + 1 : end) - start;
            }
            if(text.charAt(end) == ' ')
            {
                lastSpace = end;
            }
            end++;
        }
        return min(end + 1, text.length()) - start;
    }

    /** Texts with spaces are wrapped at words, so a line's edge spaces are not drawn. */
    static boolean isWrapEnabled(String text)
    {
        return text.indexOf(' ') >= 0;
    }

    static int indexOf(String text, char c, int from, int to)
    {
        int i = text.indexOf(c, from);
        return (i >= 0 && i < to) ? i : -1;
    }

    private static String visible(String line, boolean wrap)
    {
        line = line.replace("|", "").replace("p", "");
        return wrap ? line.trim() : line;
    }

    /**
     * Draws count lines from line first, whose text starts at start, one under the other from y.
     * revealed, when not -1, is how many characters of them are drawn. Anchor 17 centres them
     * on the clip of applyClip, 20 puts them at x.
     */
    static void drawText(a.a.a.h g, int x, int y, String text, int start, short[] widths, int revealed, int first, int count, int font, int spacing, int anchor, boolean wrap)
    {
        g.a(fonts[font]);
        int height = lineHeight(nextLine(-1, text, start, font, spacing));
        if((anchor & 1) != 0)
        {
            x += clipW >> 1;
        }
        for(int i = first; i < first + count && widths[i] >= 0; i++)
        {
            String line = visible(text.substring(start, start + (revealed >= 0 ? min(revealed, widths[i]) : widths[i])), wrap);
            g.a(line, 0, line.length(), x, y, anchor);
            y += height;
            start += widths[i];
        }
    }

    /** The text in lines of the large font that fit the width. */
    private static List<String> wrapLines(String text, int width)
    {
        List<String> lines = new ArrayList<>();
        int style = nextLine(-1, text, 0, 1, 0);
        for(int i = 0; i < text.length(); )
        {
            int length = lineLength(style, width, text, i);
            lines.add(visible(text.substring(i, i + length), true));
            i += length;
        }
        return lines;
    }

    /** The height of the text box of drawTextBox, at most h. */
    static int measureTextBox(int w, int h, String text, int padX, int padY)
    {
        return min(h, wrapLines(text, w - (padX << 1)).size() * fonts[1].b() + (padY << 1));
    }

    /** The text wrapped and centred in the box, in Palette colour colorIndex, over a dark backdrop when asked. */
    static void drawTextBox(Canvas c, int x, int y, int w, int h, String text, int padX, int padY, int colorIndex, boolean backdrop)
    {
        int boxHeight = measureTextBox(w, h, text, padX, padY);
        int lineY = y + ((h - boxHeight) >> 1);
        if(backdrop)
        {
            setArgbColor(c, 0x90000000);
            fillRect(c, x, lineY, w, boxHeight);
        }
        setColor(c, Palette.colors0[colorIndex]);
        a.a.a.h g = (a.a.a.h) c;
        g.a(fonts[1]);
        lineY += padY;
        for(String line : wrapLines(text, w - (padX << 1)))
        {
            g.a(line, 0, line.length(), x + (w >> 1), lineY, 17);
            lineY += fonts[1].b();
        }
    }

    /** One line centred in the width, in Palette colour colorIndex, or in the current colour for -1. */
    static void drawTextLine(Canvas c, String text, int colorIndex, int x, int y, int width)
    {
        if(colorIndex >= 0)
        {
            setColor(c, Palette.colors0[colorIndex]);
        }
        a.a.a.h g = (a.a.a.h) c;
        g.a(fonts[0]);
        g.a(text, 0, text.length(), x + (width >> 1), y, 17);
    }

    /** A character's label, centred on x, in its kind's Palette colour, paler once flagged. */
    static void drawEntityLabel(Canvas c, int kind, int x, int y, boolean flagged)
    {
        setColor(c, flagged ? Palette.colors3[kind] : Palette.colors2[kind]);
        drawTextLine(c, getText(30 + kind), -1, x, y, 0);
    }

    static void setText(String s)
    {
        textBuffer.setLength(0);
        textBuffer.append(s);
    }

    static void insertText(StringBuffer buffer, int at, String s)
    {
        buffer.insert(at, s);
    }

    /** During a bite only the line being typed is drawn, so the call to strike stands alone. */
    static boolean showFullText()
    {
        return castState != 3;
    }

    /** Sizes and places read from the layout; rebuild places the player and the characters. */
    static final class Screen
    {
        void onResize()
        {
            groundY = LayoutBounds.rect27Y;
            scaleUnit = Metrics.screenHeight / 48;
            stripeHeight = max(1, Metrics.screenHeight / 120);
            labelY = toWorld(groundY - 52 - 130);
            selectedLabelY = labelY - toWorld(14);
        }

        void rebuild()
        {
            int player = LayoutBounds.rect7X + (LayoutBounds.rect7W >> 1);
            for(int i = 0; i < entityX.length; i++)
            {
                entityX[i] = toWorld(player + (Metrics.screenWidth - player) * i / entityX.length);
                entityY[i] = toWorld(groundY - 52);
            }
            markerX = player - 177;
        }
    }
}
