package com.sonyericsson.sina.util;

/**
 * Class.
 */
public class LoginData {
	/**
	 * String.
	 */
	public String strLogin = "";

	/**
	 * String.
	 */
	public String strPassword = "";

	/**
	 * Store password.
	 */
	public boolean bStorePassword = false;

	/**
	 * Flash frequency.
	 */
	public int nAutoUpdateFrequency = 600;

	/**
	 * Permit prompt.
	 */
	public boolean bNetPrompt = true;

	/**
	 * Mark.
	 */
	public String strMagic = "";

	/**
	 * GS id.
	 */
	public String gsid;
}
