/*
 * Bundles one request's numeric id, target URL, body bytes and HttpListener into a value object
 * read through getters; the constructor stores every argument as given, including null.
 */
package com.sina.http;

public class WeiboTask {
	
	private int taskId;
	
	private String taskUrl;
	
	byte[] postData;
	
	private HttpListener taskListener;

	public WeiboTask(int taskId, String taskUrl, byte[] postData, HttpListener taskListener) {
		super();
		this.taskId = taskId;
		this.taskUrl = taskUrl;
		this.taskListener = taskListener;
		this.postData = postData;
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
}
