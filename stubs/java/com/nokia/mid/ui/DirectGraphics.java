/*
 * Stand-in for Nokia's UI API, which no registry serves: the members Images.scaleImage calls, an
 * ARGB image drawn from a pixel array (see DirectUtils).
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

	int TYPE_INT_8888_ARGB = 8888;

	void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width,
			int height, int manipulation, int format);
}
