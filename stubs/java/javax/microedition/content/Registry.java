/*
 * Stand-in for the phone's content handler registry (CHAPI, JSR-211), which no registry serves.
 * getServer gives the MIDlet's content handler server. A picture handed to the program when it
 * starts, named by the system property standin.invoke as a file: URL of the emulator's file
 * system, becomes an Invocation that the server holds and announces to its RequestListener, as the
 * phone does when a user sends a picture to the program.
 */
package javax.microedition.content;

import java.util.Hashtable;

public class Registry {

	private static final Hashtable servers = new Hashtable();

	public static synchronized ContentHandlerServer getServer(String classname) {
		Server server = (Server) servers.get(classname);
		if (server == null) {
			server = new Server();
			String url = System.getProperty("standin.invoke");
			if (url != null && url.length() > 0) {
				server.requests.addElement(new Invocation(url));
			}
			servers.put(classname, server);
		}
		return server;
	}
}
