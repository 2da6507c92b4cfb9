/*
 * Stand-in for the phone's Advanced Multimedia Supplements (JSR-234), which no registry serves: the
 * members SinawidgetMIDlet.scaleImage and Images.makeMonoImage call, see GlobalManager.
 */
package javax.microedition.amms.control;

public interface ImageFormatControl extends FormatControl {
}
