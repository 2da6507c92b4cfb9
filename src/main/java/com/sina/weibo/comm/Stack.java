/*
 * Last-in, first-out stack over a Vector; push, pop and clear lock the Vector so each runs as one
 * step across threads.
 */
package com.sina.weibo.comm;

import java.util.Vector;

/**
 * 简单的线程安全堆栈对象
 */
public class Stack {
	private Vector vc = new Vector();

	public void push(Object data) {
		synchronized (vc) {
			vc.addElement(data);
		}
	}

	public Object pop() {
		synchronized (vc) {
			// An empty stack returns null instead of throwing.
			if (vc.size() <= 0)
				return null;
			Object data = vc.elementAt(vc.size() - 1);
			vc.removeElementAt(vc.size() - 1);
			return data;
		}
	}

	public boolean empty() {
		if (vc.size() <= 0)
			return true;
		else
			return false;
	}

	public void clear() {
		synchronized (vc) {
			vc.removeAllElements();
		}
	}
}
