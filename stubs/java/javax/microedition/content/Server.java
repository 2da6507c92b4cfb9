/*
 * Stand-in for the phone's content handler registry (CHAPI, JSR-211), which no registry serves; see
 * Registry.
 */
package javax.microedition.content;

import java.util.Vector;

class Server implements ContentHandlerServer {

	final Vector requests = new Vector();
	private RequestListener listener;

	/**
	 * A listener set while requests wait is told of them on a thread of its own, once the MIDlet
	 * has had a second to finish starting.
	 */
	public void setListener(RequestListener l) {
		listener = l;
		if (l == null || requests.isEmpty()) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				listener.invocationRequestNotify(Server.this);
			}
		}.start();
	}

	/**
	 * Requests only come with the start, so waiting for one more would never end; none left gives
	 * null.
	 */
	public synchronized Invocation getRequest(boolean wait) {
		if (requests.isEmpty()) {
			return null;
		}
		Invocation invocation = (Invocation) requests.elementAt(0);
		requests.removeElementAt(0);
		return invocation;
	}

	public boolean finish(Invocation invocation, int status) {
		invocation.status = status;
		return false;
	}
}
