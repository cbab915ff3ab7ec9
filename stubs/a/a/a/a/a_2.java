// Stand-in for the device's full-screen game canvas a.a.a.a.a_2, which cannot be had, over
// javax.swing: an off-screen buffer flushed to the window, with the device's key codes, pointer
// events, size changes and hiding passed to the subclass.
package a.a.a.a;

import a.a.a.h;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class a_2 extends JComponent
{
    private BufferedImage buffer;
    private h graphics;
    private final Set<Integer> held = new HashSet<>();

    /** With suppressKeys set, no key events reach the canvas. */
    protected a_2(boolean suppressKeys)
    {
        setSize(a.a.a.a_2.width, a.a.a.a_2.height);
        setPreferredSize(getSize());
        setFocusable(true);
        newBuffer();
        if(!suppressKeys)
        {
            addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    int code = deviceCode(e);
                    // A held key repeats on the desktop; the device reports one press.
                    if(code != 0 && held.add(code))
                    {
                        a(code);
                    }
                }

                @Override
                public void keyReleased(KeyEvent e)
                {
                    int code = deviceCode(e);
                    if(held.remove(code))
                    {
                        b(code);
                    }
                }
            });
        }
        MouseAdapter mouse = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                requestFocusInWindow();
                a(e.getX(), e.getY());
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                b(e.getX(), e.getY());
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                c(e.getX(), e.getY());
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                if(getWidth() > 0 && getHeight() > 0 && (getWidth() != buffer.getWidth() || getHeight() != buffer.getHeight()))
                {
                    newBuffer();
                    d(getWidth(), getHeight());
                }
            }
        });
    }

    private void newBuffer()
    {
        buffer = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
        graphics = new h(buffer.createGraphics());
    }

    /** Arrow keys as -1 up, -2 down, -3 left, -4 right, Enter and space as -5 fire, digits as themselves. */
    private static int deviceCode(KeyEvent e)
    {
        switch(e.getKeyCode())
        {
            case KeyEvent.VK_UP:
                return -1;
            case KeyEvent.VK_DOWN:
                return -2;
            case KeyEvent.VK_LEFT:
                return -3;
            case KeyEvent.VK_RIGHT:
                return -4;
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_SPACE:
                return -5;
            default:
                return (e.getKeyCode() >= KeyEvent.VK_0 && e.getKeyCode() <= KeyEvent.VK_9) ? '0' + e.getKeyCode() - KeyEvent.VK_0 : 0;
        }
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        Window window = SwingUtilities.getWindowAncestor(this);
        window.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowIconified(WindowEvent e)
            {
                f();
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        g.drawImage(buffer, 0, 0, null);
    }

    /** The desktop window has no status or soft-key bars to hide, so it is always full screen. */
    protected final void a(boolean fullScreen)
    {
    }

    /** The graphics of the off-screen buffer. */
    public final h a()
    {
        return graphics;
    }

    /** Shows the off-screen buffer. */
    protected final void b()
    {
        repaint();
    }

    public final int c()
    {
        return getWidth();
    }

    public final int d()
    {
        return getHeight();
    }

    protected abstract void a(int keyCode);

    protected abstract void b(int keyCode);

    public abstract void a(int x, int y);

    public abstract void b(int x, int y);

    public abstract void c(int x, int y);

    protected abstract void f();

    protected abstract void d(int w, int h);
}
