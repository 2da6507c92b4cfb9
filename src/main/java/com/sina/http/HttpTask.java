/*
 * Holds one queued request; HttpEngine orders tasks by priority, removes duplicates by id, and
 * sends the URL and body to the listener's callbacks.
 */
package com.sina.http;

public class HttpTask {
	private int taskId;
	private String taskUrl;
	private byte[] postData;
	private HttpListener taskListener;
	private int taskPriority;
	private int taskParameter;
	/**
	 * Attempt limit read by HttpEngine.run; callers raise it after construction.
	 */
	public int reconnMaxNum = 1;
	private ErrorReport errorReport;
	/**
	 * False from the constructor; setBinary switches the body to multipart.
	 */
	private boolean binaryData;

	public HttpTask(int id, int parameter, String url, byte[] data, HttpListener listener, ErrorReport report, int priority) {
		taskId = id;
		taskUrl = url;
		postData = data;
		taskListener = listener;
		taskPriority = priority;
		taskParameter = parameter;
		errorReport = report;
		binaryData = false;
	}

	public void setBinary() {
		binaryData = true;
	}

	public String getUrl() {
		return taskUrl;
	}

	public byte[] getData() {
		return postData;
	}

	public HttpListener getListener() {
		return taskListener;
	}

	public int getId() {
		return taskId;
	}

	public int getPriority() {
		return taskPriority;
	}

	public int getParameter() {
		return taskParameter;
	}

	public boolean useBinary() {
		return binaryData;
	}

	public ErrorReport getErrorReport() {
		return errorReport;
	}
}
