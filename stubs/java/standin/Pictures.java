/*
 * Part of the stand-in for the microblog server (see MicroblogServer): the avatars it hands out,
 * drawn from each user's uid, and the pictures of the seed posts, drawn from the post's id; the camera
 * stand-in encodes its pictures here too.
 */
package standin;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Pictures {

	private static Color colour(String id, float brightness) {
		return Color.getHSBColor((id.hashCode() & 0xff) * 0.618034f, 0.5f, brightness);
	}

	/** A 50x50 PNG: a square in the uid's colour with a lighter square inside. */
	static byte[] avatar(String uid) {
		BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour(uid, 0.6f));
		g.fillRect(0, 0, 50, 50);
		g.setColor(colour(uid, 0.9f));
		g.fillRect(12, 12, 26, 26);
		g.dispose();
		return encode(img, "png");
	}

	/** A 320x240 JPEG: a gradient between two colours of the post id. */
	static byte[] seedPicture(String postId) {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(new GradientPaint(0, 0, colour(postId, 0.9f), 320, 240, colour(postId + "*", 0.4f)));
		g.fillRect(0, 0, 320, 240);
		g.dispose();
		return encode(img, "jpg");
	}

	public static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
