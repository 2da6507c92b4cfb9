package com.sonyericsson.sina.img;

import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public class ImageComForm extends Form {
	// Image size X.
	public final int[] sizeX = { 400, 600, 800 };

	// Image size Y.
	public final int[] sizeY = { 300, 450, 600 };

	// Phone size type.
	public int DATA_phoneSizeType = 0;

	// Image data.
	public byte[] photoData;

	// Image URL.
	public String url = "";

	// Image size item.
	public ChoiceGroup cgSizeOfImage;

	// Back button.
	public Command backCmd;

	// Send button.
	public Command sendCmd;

	// Image name.
	public String imgName;

	// Image title.
	public String imgTitle = "";

	// Thumb Image.
	public Image thumbImg;

	// Mode.
	public boolean horizontalMode = true;

	// Image size.
	private final String[] sizeOfImage = { "400*300", "600*450", "800*600" };

	public ImageComForm(final String message) {
		super(message);
		init();
	}

	/**
	 * Init.
	 */
	private void init() {
		// Created but not appended here. Entry order must match sizeX/sizeY: index 1 selects
		// 600x450.
		cgSizeOfImage = new ChoiceGroup(null, Choice.EXCLUSIVE, sizeOfImage, null);

		backCmd = new Command("返回", Command.EXIT, 0);
		sendCmd = new Command("发送", Command.OK, 0);

		addCommand(backCmd);
		addCommand(sendCmd);

		// The listener is whatever SinawidgetMIDlet.instance holds when this form is constructed.
		setCommandListener(SinawidgetMIDlet.instance);
	}

	/**
	 * Set image.
	 * 
	 * @param img
	 *            Image
	 */
	public void setImageItem(final Image img) {
		// Each call appends a new item below any earlier ones rather than replacing the image.
		ImageItem imageItem = new ImageItem("", img, ImageItem.LAYOUT_CENTER
				| ImageItem.LAYOUT_NEWLINE_AFTER, "图片不存在");
		append(imageItem);
	}

	/**
	 * Set image.
	 * 
	 * @param imageData
	 *            Encoded image data
	 */
	public void setImageItem(final byte[] imageData) {
		// Null data throws NullPointerException; undecodable bytes throw IllegalArgumentException.
		// Neither is caught here.
		Image img = Image.createImage(imageData, 0, imageData.length);
		ImageItem imageItem = new ImageItem("", img, ImageItem.LAYOUT_CENTER
				| ImageItem.LAYOUT_NEWLINE_AFTER, "图片不存在");
		append(imageItem);
	}
}
