/*
 * Callback that a LinkItem invokes with its id when the link is entered.
 */
package com.sina.ui;

public interface LinkListener
{
	
	
	

	public void linked(int id);
}
