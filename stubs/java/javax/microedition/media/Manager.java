/*
 * Stand-in for the phone's camera, which MicroEmulator lacks (its Manager.createPlayer(String)
 * returns null): "capture://image" and "capture://video" give the camera of Camera.java. It takes
 * the place of microemu-midp's Manager on the emulator's classpath, with the one member the client
 * calls.
 */
package javax.microedition.media;

public final class Manager {

	public static Player createPlayer(String locator) throws MediaException {
		if (locator.startsWith("capture://")) {
			return new Camera();
		}
		throw new MediaException("no player for " + locator);
	}
}
