// Stand-in for the renderer's graphics type gfx.render.core.Canvas, which cannot be had: a thin
// holder of a java.awt graphics context that the game draws through.
package gfx.render.core;

import java.awt.Graphics2D;

public class Canvas
{
    public final Graphics2D g;

    public Canvas(Graphics2D g)
    {
        this.g = g;
    }
}
