// Stand-in for the device's graphics class a.a.a.h, which cannot be had: the renderer's Canvas
// plus the device's text drawing, over java.awt.
package a.a.a;

import java.awt.Graphics2D;

public class h extends gfx.render.core.Canvas
{
    public h(Graphics2D g)
    {
        super(g);
    }

    public void a(b font)
    {
        g.setFont(font.font);
    }

    /**
     * Draws length characters of s from offset. The anchor is MIDP's: 1 centres the text on x,
     * otherwise x is its left edge; y is its top.
     */
    public void a(String s, int offset, int length, int x, int y, int anchor)
    {
        String part = s.substring(offset, offset + length);
        if((anchor & 1) != 0)
        {
            x -= g.getFontMetrics().stringWidth(part) / 2;
        }
        g.drawString(part, x, y + g.getFontMetrics().getAscent());
    }
}
