package com.sonyericsson.sina.util;

import com.sonyericsson.sina.img.Images;

import javax.microedition.lcdui.Image;

/**
 * The dynamic item.
 */
public class DynamicItem {

	/**
	 * BLOGFNAME.
	 */
	public static final int BLOGFNAME = 1;

	/**
	 * BLOGMESSAGE.
	 */
	public static final int BLOGMESSAGE = 2;

	/**
	 * UserName.
	 */
	public String fname;

	/**
	 * UID.
	 */
	public String fuid;

	/**
	 * Logo URL.
	 */
	public String flogo = "";

	/**
	 * Image.
	 */
	public Image img = null;

	/**
	 * Blend Image.
	 */
	public Image imgBlend = null;

	/**
	 * Default icon.
	 */
	public boolean bDefault = true;

	/**
	 * Time.
	 */
	public String ctime;

	/**
	 * Blog.
	 */
	public String strBlog;

	/**
	 * If has picture.
	 */
	public boolean hasAttach;

	/**
	 * The item type.
	 */
	public int type;

	/**
	 * Sprites.
	 */
	public int[][] sprites;

	/**
	 * Set image.
	 * 
	 * @param img Item image.
	 */
	public void setImage(Image img) {
		this.img = img;
		// The blend is rebuilt on every call. A null img yields a null imgBlend, because
		// blendImage catches the exception.
		this.imgBlend = Images.blendImage(img);
	}

	/**
	 * 返回微博详细信息.
	 * 
	 * @return 微博信息或null
	 */
	public String getStrMessage() {
		// Null until set, because strBlog has no initial value.
		return strBlog;
	}

	/**
	 * Set quickly information.
	 * 
	 * @param strMessage Information.
	 */
	public void setStrMessage(String strMessage) {
		this.strBlog = strMessage;
	}

}
