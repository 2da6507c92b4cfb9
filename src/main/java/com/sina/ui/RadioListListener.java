/*
 * Callback that receives a RadioButtonList whenever its selection changes.
 */
package com.sina.ui;

public interface RadioListListener {
	public void changedRadioList(RadioButtonList rbl);
}
