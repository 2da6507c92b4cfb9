/*
 * Stand-in for the phone's Advanced Multimedia Supplements (JSR-234), which no registry serves: the
 * members SinawidgetMIDlet.scaleImage and Images.makeMonoImage call, see GlobalManager.
 */
package javax.microedition.amms;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

public interface MediaProcessor extends Controllable {

	void setInput(InputStream input, int length) throws MediaException;

	void setInput(Object image) throws MediaException;

	void setOutput(OutputStream output);

	void complete() throws MediaException;
}
