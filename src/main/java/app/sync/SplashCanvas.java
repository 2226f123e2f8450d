/*
 * A full-screen splash canvas that paints a green background with a starting message once; each
 * time it is shown it starts a thread that asks for a repaint and then sleeps 250 ms.
 */
package app.sync;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas implements Runnable {

	private volatile boolean running;

	private volatile boolean initialized;

	public SplashCanvas() {
		this.running = true;
		this.initialized = false;
	}

	protected void showNotify() {
		this.setFullScreenMode(true);
		(new Thread(this)).start();
	}

	protected void hideNotify() {
		this.running = false;
	}

	protected void paint(Graphics g) {
		// The flag makes every later repaint draw nothing.
		if (!this.initialized) {
			this.initialized = true;
			g.setColor(0x99CC00);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(255, 255, 255);
			g.drawString("Initializing Application...", 5, 10, 0);
		}
	}

	public void run() {
		this.repaint();

		try {
			Thread.sleep(250);
		} catch (Exception exception) {
			// splash delay only; interruption is harmless
		}
	}
}
