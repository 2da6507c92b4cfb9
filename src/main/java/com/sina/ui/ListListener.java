/*
 * Callback that a ListItem invokes with its id when the row is entered.
 */
package com.sina.ui;

public interface ListListener
{
	public void listitemPressed(int id);
}
