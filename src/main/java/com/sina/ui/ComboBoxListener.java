/*
 * Callbacks for opening a combo box's picker and for confirming or cancelling it.
 */
package com.sina.ui;

public interface ComboBoxListener {
	
	public void openComboBoxList(ComboBoxItem comboBoxItem);

	public void OKComboBoxList(ComboBoxItem comboBoxItem);

	public void CancelComboBoxList(ComboBoxItem comboBoxItem);

}
