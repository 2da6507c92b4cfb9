/*
 * Stand-in for the phone's Advanced Multimedia Supplements (JSR-234), which no registry serves: the
 * members SinawidgetMIDlet.scaleImage and Images.makeMonoImage call, see GlobalManager.
 */
package javax.microedition.amms.control.imageeffect;

import javax.microedition.amms.control.EffectControl;

public interface ImageTransformControl extends EffectControl {

	int getSourceWidth();

	int getSourceHeight();

	void setSourceRect(int x, int y, int width, int height);

	void setTargetSize(int width, int height, int rotation);
}
