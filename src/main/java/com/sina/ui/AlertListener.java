/*
 * Callback that receives every key an Alert gets, tagged with that alert's name.
 */
package com.sina.ui;

public interface AlertListener {
	public void alertKeyPressed(int keyCode, String name);
}
