/*
 * Stand-in for the phone's Advanced Multimedia Supplements (JSR-234), which no registry serves: the
 * members SinawidgetMIDlet.scaleImage and Images.makeMonoImage call, see GlobalManager.
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface EffectControl extends Control {

	void setEnabled(boolean enable);

	void setPreset(String preset);
}
