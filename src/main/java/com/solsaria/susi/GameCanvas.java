package com.solsaria.susi;

final class GameCanvas extends a.a.a.a.a_2
{
	/**
	 * A portrait canvas gets a black screen with string 4 word-wrapped in white. Any other shape
	 * is painted by paintScreen.
	 */
	public final void drawContent()
    {
		a.a.a.h g = a();

		AppTHQsusu.beginPaint();

		// Taller than wide: draw string 4 word-wrapped and centred
		if(d() > c()) {
                    AppTHQsusu.clipRect(g, 0, 0, c(), d());
                    AppTHQsusu.setColor(g, 0x000000);
                    AppTHQsusu.fillRect(g, 0, 0, c(), d());
                    AppTHQsusu.setColor(g, 0xffffff);

                    a.a.a.b fnt = AppTHQsusu.defaultFont();
                    g.a(fnt);

                    String text = AppTHQsusu.getText(4);
	    	    int border = 0;
	            int lastSpace = 0;
	            int start = 0;
	            int next = 0;
	            while (start<text.length()) {
                        if (text.charAt(start)==' ')
                            lastSpace = start;
                        // Once the run from border reaches three quarters of the width, it is
                        // drawn up to the last space seen. The next run starts after that space,
                        // and runs are placed 1.5 font heights apart from a quarter of the height
                        // down. A run with no space after border goes on until one.
                        if (lastSpace>border && fnt.a(text, border, start-border)>=(3*(c())/4)) {
                            g.a(text, border, lastSpace-border, c()/2, d()/4+fnt.b()*next*3/2, 17);
                            start = lastSpace+1;
                            next++;
                            border = start;
                        }
                        start++;
	            }
	            if (lastSpace!=text.length())
                        g.a(text, border, text.length()-border, c()/2, d()/4+fnt.b()*next*3/2, 17);

		    AppTHQsusu.drawHeader();
                    AppTHQsusu.drawFooter();
                    AppTHQsusu.drawOverlay();

		    AppTHQsusu.endPaint();
                } else {
                    AppTHQsusu.paintScreen(g, c(), d());
                }
		b();
	}

	@Override
	protected final void a(int n)
    {
		// Keys are ignored in portrait, where only the wrapped string is shown.
		if(d() <= c()) {
			AppTHQsusu.handleKeyPressed(n);
		}
	}

	@Override
	protected final void b(int n)
    {
		if(d() <= c()) {
			AppTHQsusu.handleKeyReleased(n);
		}
	}

	@Override
	public final void a(int x, int y)
    {
		AppTHQsusu.handlePointer(x, y, 1);
	}

	@Override
	public final void b(int x, int y)
    {
		AppTHQsusu.handlePointer(x, y, 4);
	}

	@Override
	public final void c(int x, int y)
    {
		AppTHQsusu.handlePointer(x, y, 2);
	}

	@Override
	protected final void f()
    {
		AppTHQsusu.onHide();
	}

	/**
	 * Under the shared lock, the layout is recomputed before the screen and session rebuild, since
	 * both read LayoutBounds. The session's auto-scroll flag is kept across rebuildSession.
	 */
	@Override
	protected final void d(int w, int h)
    {
            synchronized (AppTHQsusu.lock)
            {
                     LayoutBounds.setSize(w, h);
                     AppTHQsusu.screen.onResize();
                     if(AppTHQsusu.activeSession() != null)
                     {
                             boolean autoScroll = AppTHQsusu.activeSession().isAutoScroll();
                             AppTHQsusu.screen.rebuild();
                             AppTHQsusu.rebuildSession();
                             AppTHQsusu.activeSession().setAutoScroll(autoScroll);
                     } else
                     {
                             AppTHQsusu.screen.rebuild();
                     }
                     // The cache is rebuilt only when one existed before the resize.
                     if(AppTHQsusu.cache != null)
                     {
                             AppTHQsusu.cache = null;
                             AppTHQsusu.rebuildCache();
                     }

                     AppTHQsusu.updateState();
                     AppTHQsusu.repaint(true);
            }
	}

	GameCanvas()
    {
		super(false);
		a(true);
        // The layout is sized to the canvas before anything is painted.
        LayoutBounds.setSize(c(), d());
	}

	void show(a.a.a.a_2 display)
    {
		display.a(this);
	}
}
