/*
 * Stand-in for the MMAPI VideoControl, which microemu-midp lacks: the members BowenInputView calls
 * on the camera stand-in's player (see javax.microedition.media.Manager).
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
