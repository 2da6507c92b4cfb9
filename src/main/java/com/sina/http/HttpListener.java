/*
 * Callbacks through which HttpEngine delivers response bodies and errors.
 */
package com.sina.http;

public interface HttpListener {
	public boolean receiveHttpResponse(int taskId, int taskParameter, byte[] data);

	public void handleHttpError(int taskId, String errorMessage);
}
