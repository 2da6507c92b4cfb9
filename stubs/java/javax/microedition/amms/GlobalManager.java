/*
 * Stand-in for the phone's Advanced Multimedia Supplements (JSR-234), which no registry serves.
 * createMediaProcessor gives an image processor that does the work with the JDK's javax.imageio:
 * it reads the input picture, crops it to the source rectangle, scales it to the target size and
 * writes it in the format set (JPEG at the "quality" parameter, 0 to 100).
 */
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {

	public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
		return new ImageProcessor();
	}
}
