/*
 * Loads the widget's bundled PNG resources once into static fields and builds translucent variants
 * of some of them by rewriting their ARGB pixel arrays. Static fields initialize in textual order,
 * so each derived field reads a base image already loaded above it. scaleImage resamples by
 * nearest neighbour and draws through the Nokia DirectGraphics API, while makeMonoImage runs the
 * image through an AMMS media processor and decodes the result. Loading and conversion failures
 * become null rather than exceptions.
 */
package com.sonyericsson.sina.img;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageEffectControl;
import javax.microedition.lcdui.Image;

public class Images {

	public static final Image ITEM_BG = createImage("/widget/bg_item.png");

	public static final Image ITEM_BG_BLEND = blendImage(ITEM_BG);
	public static final Image ITEM_BG_BLEND1 = blurImage(ITEM_BG, true);

	public static final Image ITEM_BG_FOCUSED = createImage("/widget/bg_item_focus.png");
	public static final Image LOGIN = createImage("/widget/login.png");
	public static final Image LOADING = createImage("/widget/loading.png");
	public static final Image DEFAULT = createImage("/head.png");

	public static final Image DEFAULT_BLEND = blendImage(DEFAULT);

	public static final Image PHOTO = createImage("/pic.png");

	public static final Image PHOTO_BLEND = blendImage(PHOTO);

	/**
	 * Returns null when the resource cannot be read, and blendImage then also yields null because
	 * its catch handles the resulting exception.
	 */
	public static Image createImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	/*
	 * Nearest-neighbour scaling: steps through the source with integer
	 * quotient/remainder accumulators for both axes.
	 */
	public static Image scaleImage(Image image, int newWidth, int newHeight) {
		int[] rawInput = new int[image.getHeight() * image.getWidth()];
		image.getRGB(rawInput, 0, image.getWidth(), 0, 0, image.getWidth(),
				image.getHeight());

		int[] rawOutput = new int[newWidth * newHeight];

		// The inner loop advances exactly one source row per output row (newWidth*XD + XR equals
		// the width), so YD subtracts that row before skipping whole rows. Example: 5x4 scaled to
		// 2x2 gives XD=2, XR=1, YD=5. Row 0 samples 0 and 2, the carry moves inOffset to 5, and YD
		// moves it to 10, which is source row 2.
		int YD = (image.getHeight() / newHeight) * image.getWidth()
				- image.getWidth();
		int YR = image.getHeight() % newHeight;
		int XD = image.getWidth() / newWidth;
		int XR = image.getWidth() % newWidth;
		int outOffset = 0;
		int inOffset = 0;
		int YE = 0;
		int XE = 0;
		for (int y = newHeight, x = 0; y > 0; y--) {
			XE = 0;
			for (x = newWidth; x > 0; x--) {
				rawOutput[outOffset++] = rawInput[inOffset];
				inOffset += XD;
				XE += XR;
				// The remainder accumulator adds one extra source pixel whenever the carried
				// fraction reaches a whole step.
				if (XE >= newWidth) {
					XE -= newWidth;
					inOffset++;
				}
			}
			inOffset += YD;
			YE += YR;
			if (YE >= newHeight) {
				YE -= newHeight;
				inOffset += image.getWidth();
			}
		}

		Image img = DirectUtils.createImage(newWidth, newHeight, 0);
		DirectGraphics dg = DirectUtils.getDirectGraphics(img.getGraphics());
		dg.drawPixels(rawOutput, true, 0, newWidth, 0, 0, newWidth, newHeight, 0,
				DirectGraphics.TYPE_INT_8888_ARGB);
		rawOutput = null;
		rawInput = null;
		return img;
	}

	public static Image makeMonoImage(Image in) {
		Image out = null;
		if (in == null)
			System.out.println("null input image");
		else {
			try {
				// retrieve MediaProcessor and initialize it
				MediaProcessor processor = GlobalManager.createMediaProcessor("image/raw");

				processor.setInput(in);

				// Where the image will be stored
				ByteArrayOutputStream os = new ByteArrayOutputStream();

				// The encoded output collects here only after complete(), so it is read back after
				// that call.
				processor.setOutput(os);

				// Get ImageEffectControl and apply "monochrome" effect
				ImageEffectControl imageEffect = (ImageEffectControl) processor
						.getControl("javax.microedition.amms.control.imageeffect.ImageEffectControl");
				if (imageEffect != null)
					imageEffect.setPreset("monochrome");

				imageEffect.setEnabled(true); // enables the effects

				// Set output image format to image/jpeg with parameter "quality" set to 75
				ImageFormatControl format = (ImageFormatControl) processor
						.getControl("javax.microedition.amms.control.ImageFormatControl");
				format.setFormat("image/jpeg");
				format.setParameter("quality", 75);

				// start the process
				processor.complete();

				// create a byte buffered input stream
				ByteArrayInputStream bais = new ByteArrayInputStream(os.toByteArray());

				// Any exception in the chain returns null. A null input only prints a message and
				// returns null.
				out = Image.createImage(bais);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return out;
	}

	public static Image blendImage(Image image) {
		try {
			int rawInt[] = new int[image.getWidth() * image.getHeight()];
			image.getRGB(rawInt, 0, image.getWidth(), 0, 0, image.getWidth(),
					image.getHeight());
			// Passes height minus width as the fade length. For a 40x60 icon that is 20, so each
			// faded row loses 100/20 = 5 of alpha.
			blendIcon(rawInt, image.getWidth(), image.getHeight() - image.getWidth());
			Image out = Image.createRGBImage(rawInt, image.getWidth(), image
					.getHeight(), true);
			rawInt = null;
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
	}

	public static Image blurImage(Image image, boolean blurAll) {
		try {
			int nWidth = image.getWidth();
			int nHeight = image.getHeight();
			int rawInt[] = new int[nWidth * nHeight];
			image.getRGB(rawInt, 0, nWidth, 0, 0, nWidth, nHeight);
			int color = 0;
			// This alpha starts at 200. When blurAll is false, rows above index nWidth are opaque.
			// From row nWidth, alpha drops by 200/(nHeight-nWidth-1) per row. Example: 10x50 loses
			// 5 per row.
			int alphaValue = 200 << 24;

			for (int i = 0; i < nHeight; i++) {
				int nStart = i * nWidth;
				if ((i < nWidth) && !blurAll)
					alphaValue = 0xff000000;
				else {
					if (i == nWidth)
						alphaValue = 200 << 24;
					if (i > nWidth)
						alphaValue -= ((200 / (nHeight - nWidth - 1)) << 24);
				}
				for (int j = 0; j < nWidth; j++) {
					color = rawInt[nStart + j];
					// Only the alpha byte is replaced, and the RGB values are kept.
					color = (color & 0x00ffffff) | alphaValue;
					rawInt[nStart + j] = color;
				}
			}
			Image out = Image.createRGBImage(rawInt, nWidth, nHeight, true);
			rawInt = null;
			return out;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * blend(ARGB image,pixel alpha value [not 0~256],not to blend pixel color,to make blend pixel
	 * color)
	 */
	public static void blend(int[] raw, int alphaValue, int maskColor, int dontmaskColor) {
		int len = raw.length;
		int color = 0;
		int alpha = 0;
		for (int i = 0; i < len; i++) {
			alpha = 0;
			// Pixels matching maskColor become fully transparent and those matching dontmaskColor
			// become opaque. All others get alphaValue, or 0 when it is not positive.
			color = raw[i] & 0x00ffffff;
			if (maskColor == color)
				alpha = 0;
			else if (dontmaskColor == color)
				alpha = 255;
			else if (alphaValue > 0)
				alpha = alphaValue;
			alpha = alpha << 24;
			color = color + alpha;
			raw[i] = color;
		}
	}

	public static void blend(int[] raw, int alphaValue) {
		// 0xffffffff can never equal a 24-bit RGB value, so every pixel simply gets alphaValue.
		blend(raw, alphaValue, 0xffffffff, 0xffffffff);
	}

	public static void blendIcon(int[] raw, int nWidth, int nFlipHeight) {
		int len = raw.length;
		int nHeight = len / nWidth;
		int color = 0;
		// Rows up to index nWidth+1 keep alpha 100, and each later row loses 100/nFlipHeight.
		int alphaValue = 100 << 24;

		for (int i = 0; i < nHeight; i++) {
			int nStart = i * nWidth;
			if (i > (nWidth + 1))
				alphaValue -= ((100 / nFlipHeight) << 24);
			for (int j = 0; j < nWidth; j++) {
				color = raw[nStart + j];
				// Adding after masking off the old alpha byte sets the new alpha without carrying
				// into RGB.
				color = (color & 0x00ffffff) + alphaValue;
				raw[nStart + j] = color;
			}
		}
	}

}
