// Stand-in for the device's font class a.a.a.b, which cannot be had, over java.awt.Font.
package a.a.a;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class b
{
    final Font font;
    private final FontMetrics metrics;

    public b(int size)
    {
        font = new Font(Font.SANS_SERIF, Font.BOLD, size);
        metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
    }

    /** Width in pixels of length characters of s from offset. */
    public int a(String s, int offset, int length)
    {
        return metrics.stringWidth(s.substring(offset, offset + length));
    }

    /** Height of a line. */
    public int b()
    {
        return metrics.getHeight();
    }
}
