/*
 * Stand-in for the phone's camera (see Manager): a player whose VideoControl shows a viewfinder over
 * the canvas it is given, and whose snapshot is a JPEG of the scene the camera sees. The scene is
 * drawn on the spot, 320x240: a sky, a ball that moves with the clock, and the time.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import standin.Pictures;

class Camera implements Player, VideoControl {

	private int state = UNREALIZED;
	private Canvas canvas;
	private boolean visible;
	private MIDletAccess midlet;
	private DisplayAccess display;

	/** The scene at 320x240, or shrunk to the width given. */
	private static byte[] scene(String format, int width) {
		long now = System.currentTimeMillis();
		BufferedImage img = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.scale(width / 320.0, width / 320.0);
		g.setPaint(new GradientPaint(0, 0, new Color(0x6FA8DC), 0, 240, new Color(0xF6E6C8)));
		g.fillRect(0, 0, 320, 240);
		g.setColor(new Color(0xE06666));
		g.fillOval((int) (now / 20 % 280), 100, 40, 40);
		g.setColor(Color.BLACK);
		g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date(now)), 10, 230);
		g.dispose();
		return Pictures.encode(img, format);
	}

	public Object initDisplayMode(int mode, Object arg) {
		if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
			throw new IllegalArgumentException("direct video on a canvas only");
		}
		canvas = (Canvas) arg;
		return null;
	}

	/**
	 * While visible, the emulator's painting of the display draws the viewfinder over the canvas,
	 * and the canvas is repainted ten times a second.
	 */
	public synchronized void setVisible(boolean show) {
		if (show == visible || canvas == null) {
			return;
		}
		visible = show;
		if (show) {
			midlet = MIDletBridge.getMIDletAccess();
			display = midlet.getDisplayAccess();
			midlet.setDisplayAccess((DisplayAccess) Proxy.newProxyInstance(DisplayAccess.class.getClassLoader(),
					new Class[] { DisplayAccess.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
							Object result;
							try {
								result = m.invoke(display, args);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							}
							if (m.getName().equals("paint") && visible && display.getCurrent() == canvas) {
								byte[] frame = scene("png", Math.min(320, canvas.getWidth()));
								Graphics g = (Graphics) args[0];
								g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
								g.drawImage(Image.createImage(frame, 0, frame.length), canvas.getWidth() / 2,
										canvas.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
							}
							return result;
						}
					}));
			new Thread() {
				public void run() {
					while (visible) {
						canvas.repaint();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}.start();
		} else {
			midlet.setDisplayAccess(display);
			canvas.repaint();
		}
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		if (state != STARTED) {
			throw new MediaException("camera not started");
		}
		return scene("jpg", 320);
	}

	public void realize() {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() {
		prefetch();
		state = STARTED;
	}

	public void stop() {
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		stop();
	}

	public void close() {
		setVisible(false);
		state = CLOSED;
	}

	public Control getControl(String type) {
		return type.endsWith("VideoControl") ? this : null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "image/jpeg";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener playerListener) {
	}

	public void removePlayerListener(PlayerListener playerListener) {
	}
}
