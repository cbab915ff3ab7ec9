// Stand-in for the device's display a.a.a.a_2, which cannot be had: it holds the device's screen
// size and shows a canvas in a desktop window (under Xvfb where there is no display).
package a.a.a;

import javax.swing.JFrame;

public class a_2
{
    /** The device's screen size, which a canvas has before it is shown. */
    public static int width;
    public static int height;

    public a_2(int screenWidth, int screenHeight)
    {
        width = screenWidth;
        height = screenHeight;
    }

    public void a(a.a.a.a.a_2 canvas)
    {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(canvas);
        frame.pack();
        frame.setVisible(true);
        canvas.requestFocusInWindow();
    }

}
