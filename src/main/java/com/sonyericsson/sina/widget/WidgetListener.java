/*
 * Declares five no-argument void callbacks for mode changes and up/down moves.
 */
package com.sonyericsson.sina.widget;

public interface WidgetListener {

	public void inInteractive();

	public void outFullScreen();

	public void inSmall();

	public void moveUp();

	public void moveDown();
}
