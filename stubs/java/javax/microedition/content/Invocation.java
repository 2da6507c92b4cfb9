/*
 * Stand-in for the phone's content handler registry (CHAPI, JSR-211), which no registry serves; see
 * Registry.
 */
package javax.microedition.content;

public class Invocation {

	public static final int OK = 5;

	private final String url;
	private String[] args = new String[0];
	int status;

	public Invocation(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	/**
	 * The stand-in's invocations come from the user, who waits for no answer.
	 */
	public boolean getResponseRequired() {
		return false;
	}

	public void setArgs(String[] args) {
		this.args = args == null ? new String[0] : args;
	}
}
