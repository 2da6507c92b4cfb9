/*
 * Stand-in for Nokia's UI API, which no registry serves: createImage gives a mutable image filled
 * with one ARGB colour, and getDirectGraphics draws ARGB pixel arrays onto a Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	public static Image createImage(int width, int height, int argb) {
		Image img = Image.createImage(width, height);
		Graphics g = img.getGraphics();
		g.setColor(argb);
		g.fillRect(0, 0, width, height);
		return img;
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
					int width, int height, int manipulation, int format) {
				if (format != TYPE_INT_8888_ARGB || manipulation != 0) {
					throw new IllegalArgumentException("format " + format + ", manipulation " + manipulation);
				}
				g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
			}
		};
	}
}
