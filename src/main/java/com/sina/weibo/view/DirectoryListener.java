/*
 * Callbacks receiving either a chosen target path string or a cancellation.
 */
package com.sina.weibo.view;

public interface DirectoryListener {
	void setPath(String target);
	
	void cancel();
}
