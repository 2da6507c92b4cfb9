/*
 * Stand-in for the phone's content handler registry (CHAPI, JSR-211), which no registry serves; see
 * Registry.
 */
package javax.microedition.content;

public interface RequestListener {

	void invocationRequestNotify(ContentHandlerServer handler);
}
