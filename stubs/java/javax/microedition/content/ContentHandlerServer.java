/*
 * Stand-in for the phone's content handler registry (CHAPI, JSR-211), which no registry serves; see
 * Registry.
 */
package javax.microedition.content;

public interface ContentHandlerServer {

	void setListener(RequestListener listener);

	Invocation getRequest(boolean wait);

	boolean finish(Invocation invocation, int status);
}
