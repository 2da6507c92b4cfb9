/*
 * Shows a vertical list of radio options under an optional wrapped title, using shared static on
 * and off images. focusIndex follows moveNext and movePre, while selectedId changes only in
 * doEntry, which then notifies the listener. update derives height from the title and one row per
 * option.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RadioButtonList extends ControlItem {
	public String[] title;
	public int titleHeight;
	private String[] list;
	public RadioListListener listener;
	public int selectedId;
	private int focusIndex;
	public int radioHeight;
	public int itemwidth;
	public static Image buttons;
	public static Image button;
	public Image imageSelect;
	public Image imageNotSelect;

	private int contentColor = 0x000000;

	static {
		try {
			buttons = Image.createImage("/radio_S.PNG");
			button = Image.createImage("/radio.PNG");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * itemwidth, the width of the focus frame, stays 18 pixels narrower; the title is not
	 * rewrapped.
	 */
	public void setWidth(int width) {
		this.width = width;
		this.itemwidth = width - 18;
	}

	public RadioButtonList(String title, String[] list,
			RadioListListener listener) {
		width = G.W - 10;
		if (title != null) {
			this.title = Tools.stringFormatArray(title, width, G.SHOW_FONT);
		}
		this.itemwidth = width - 18;
		selectedId = 0;
		this.listener = listener;
		this.list = list;
		update();
	}

	/**
	 * Only replaces the options; height changes only when update is called.
	 */
	public void setList(String[] list) {
		this.list = list;
	}

	public void update() {
		if (title != null) {
			titleHeight = title.length * G.SYS_FONTLINE_HEIGHT + 2;
		}
		// Row height is the larger of line height and selected-image height, plus 4; a line of 18
		// and an image of 20 give 24, so three options add 72.
		radioHeight = G.SYS_FONTLINE_HEIGHT + 4;
		if(radioHeight < buttons.getHeight()+4){
			radioHeight = buttons.getHeight() +4;
		}
		height = titleHeight + list.length * radioHeight;
	}

	public void paint(Graphics g, int clipx, int clipy) {
		int y = painty;
		g.setColor(contentColor);
		if (title != null) {
			for (int i = 0; i < title.length; i++) {
				g.drawString(title[i], paintx, y + i * G.SYS_FONTLINE_HEIGHT,
						Graphics.TOP | Graphics.LEFT);
			}
			y += titleHeight;
		}
		for (int i = 0; i < list.length; i++) {
			// The frame appears only while the control has focus.
			if (focusIndex == i && focus) {
				g.setColor(G.MenuSelectColor);
				g.drawRect(paintx, y, this.itemwidth, radioHeight);
			} else {
				g.setColor(G.ContentColor);
			}
			if (selectedId == i) {
				g.drawImage(buttons,
						paintx + 5,
						y + (radioHeight - buttons.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}else{
				g.drawImage(button,
						paintx + 5,
						y + (radioHeight - button.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}
			// Text starts past the selected image's width on every row, so both images share one
			// column.
			g.drawString(list[i], paintx + 5 + buttons.getWidth() + 2, y
					+ (radioHeight - g.getFont().getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			y += radioHeight;
		}
	}

	public boolean moveNext() {
		if (focusIndex < list.length - 1) {
			focusIndex++;
			return false;
		} else {
			return true;
		}
	}

	public boolean movePre() {
		if (focusIndex > 0) {
			focusIndex--;
			return false;
		} else {
			return true;
		}
	}

	public void doEntry() {
		// Choosing the option that is already selected does not notify the listener.
		if (focusIndex != selectedId) {
			selectedId = focusIndex;
			listener.changedRadioList(this);
		}
	}

	public void setContentColor(int c) {
		contentColor = c;
	}
}
