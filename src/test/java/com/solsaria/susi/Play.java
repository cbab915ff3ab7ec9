package com.solsaria.susi;

import java.awt.image.BufferedImage;
import java.util.Arrays;

/** Plays the game as its loop does, headless: starts it, presses keys, runs ticks and paints frames. */
final class Play
{
    static void start(int w, int h)
    {
        AppTHQsusu.castState = 0;
        AppTHQsusu.poseState = 0;
        AppTHQsusu.phase = 0;
        AppTHQsusu.impactStage = 0;
        AppTHQsusu.selectedEntity = -1;
        Arrays.fill(AppTHQsusu.particleKind, 0);
        Arrays.fill(AppTHQsusu.groupFlagged, false);
        AppTHQsusu.setup(w, h);
    }

    /** Presses and releases a key, then runs one tick. */
    static void key(int code)
    {
        AppTHQsusu.handleKeyPressed(code);
        AppTHQsusu.handleKeyReleased(code);
        AppTHQsusu.step();
    }

    static void ticks(int n)
    {
        for(int i = 0; i < n; i++)
        {
            AppTHQsusu.step();
        }
    }

    /** What the window shows now. */
    static BufferedImage frame()
    {
        AppTHQsusu.repaint(true);
        AppTHQsusu.step();
        BufferedImage image = new BufferedImage(AppTHQsusu.gameCanvas.getWidth(), AppTHQsusu.gameCanvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        AppTHQsusu.gameCanvas.paint(image.createGraphics());
        return image;
    }

    /** The first row from the top of the rectangle that holds a pixel of the colour, or -1. */
    static int firstRow(BufferedImage image, int rgb, int x, int y, int w, int h)
    {
        for(int row = Math.max(0, y); row < Math.min(image.getHeight(), y + h); row++)
        {
            if(holds(image, rgb, row, x, w))
            {
                return row;
            }
        }
        return -1;
    }

    /** The last row from the top of the rectangle that holds a pixel of the colour, or -1. */
    static int lastRow(BufferedImage image, int rgb, int x, int y, int w, int h)
    {
        for(int row = Math.min(image.getHeight(), y + h) - 1; row >= Math.max(0, y); row--)
        {
            if(holds(image, rgb, row, x, w))
            {
                return row;
            }
        }
        return -1;
    }

    private static boolean holds(BufferedImage image, int rgb, int row, int x, int w)
    {
        for(int col = Math.max(0, x); col < Math.min(image.getWidth(), x + w); col++)
        {
            if((image.getRGB(col, row) & 0xffffff) == rgb)
            {
                return true;
            }
        }
        return false;
    }

    /** The story scrolled out by itself, then the help. */
    static void toHelp()
    {
        start(800, 480);
        while(AppTHQsusu.activeSession().getMode() == 1)
        {
            AppTHQsusu.step();
        }
    }

    /** FIRE through the help pages to fishing, with the panel's hint typed out. */
    static void toFishing()
    {
        toHelp();
        while(AppTHQsusu.activeSession().getMode() != 2)
        {
            key(-5);
        }
        finishPanel();
    }

    /** FIRE completes the panel's page while it is being typed. */
    static void finishPanel()
    {
        while(!AppTHQsusu.activeSession().isAtEnd())
        {
            key(-5);
        }
    }

    static int count(int kind)
    {
        return (int) Arrays.stream(AppTHQsusu.particleKind).filter(k -> k == kind).count();
    }
}
