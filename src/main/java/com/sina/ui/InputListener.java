/*
 * Receives text confirmed in an InputBox, with the id of the requesting field.
 */
package com.sina.ui;

public interface InputListener {
	
	public void setText(String text,int id);

}
