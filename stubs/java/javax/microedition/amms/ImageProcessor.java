/*
 * Part of the JSR-234 stand-in (see GlobalManager): the image processor and its transform and
 * format controls, with javax.imageio doing the work.
 */
package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Converts a picture for the client with javax.imageio: setInput reads all bytes or an Image into
 * ARGB and resets the source rectangle and target size to the full picture, and complete scales
 * that rectangle only when enabled, then writes the chosen format to setOutput's stream. Unlike
 * JSR-234, the length argument is ignored, any non-zero rotation and every preset throw, and the
 * work runs synchronously in complete.
 */
class ImageProcessor implements MediaProcessor, ImageTransformControl, ImageFormatControl {

	private BufferedImage source;
	private OutputStream output;
	private boolean enabled;
	private int x, y, width, height;
	private int targetWidth, targetHeight;
	private String format = "image/jpeg";
	private int quality = 75;

	public void setInput(InputStream input, int length) throws MediaException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = input.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			setSource(ImageIO.read(new ByteArrayInputStream(bytes.toByteArray())));
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
	}

	public void setInput(Object image) throws MediaException {
		if (!(image instanceof Image)) {
			throw new MediaException("not an image: " + image);
		}
		Image img = (Image) image;
		int[] argb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		BufferedImage b = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
		b.setRGB(0, 0, img.getWidth(), img.getHeight(), argb, 0, img.getWidth());
		setSource(b);
	}

	private void setSource(BufferedImage image) throws MediaException {
		if (image == null) {
			throw new MediaException("unreadable picture");
		}
		source = image;
		width = targetWidth = image.getWidth();
		height = targetHeight = image.getHeight();
	}

	public void setOutput(OutputStream output) {
		this.output = output;
	}

	public void complete() throws MediaException {
		BufferedImage result = source;
		if (enabled) {
			result = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = result.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(source, 0, 0, targetWidth, targetHeight, x, y, x + width, y + height, null);
			g.dispose();
		}
		try {
			Iterator writers = ImageIO.getImageWritersByMIMEType(format);
			if (!writers.hasNext()) {
				throw new MediaException("no writer for " + format);
			}
			ImageWriter writer = (ImageWriter) writers.next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (param.canWriteCompressed()) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(quality / 100f);
			}
			ImageOutputStream ios = ImageIO.createImageOutputStream(output);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(result, null, null), param);
			ios.flush();
			writer.dispose();
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
	}

	public Control getControl(String type) {
		if (type.endsWith("ImageTransformControl") || type.endsWith("ImageFormatControl")) {
			return this;
		}
		return null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	public void setPreset(String preset) {
		throw new IllegalArgumentException("no preset " + preset);
	}

	public int getSourceWidth() {
		return source.getWidth();
	}

	public int getSourceHeight() {
		return source.getHeight();
	}

	public void setSourceRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setTargetSize(int width, int height, int rotation) {
		if (rotation != 0) {
			throw new IllegalArgumentException("rotation " + rotation);
		}
		targetWidth = width;
		targetHeight = height;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int setParameter(String parameter, int value) {
		if (!"quality".equals(parameter)) {
			throw new IllegalArgumentException(parameter);
		}
		quality = value;
		return value;
	}
}
