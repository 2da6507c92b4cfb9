/*
 * A full-screen picker listing a ComboBoxItem's options under its joined caption, in a scrolling
 * window of rows. offIndex is the first option shown and selectedIndex the highlighted row inside
 * the window, so the chosen option is offIndex+selectedIndex. Up and down move the highlight and
 * wrap at the ends. Fire or the left soft key writes the index into the item and calls
 * OKComboBoxList; the right soft key calls CancelComboBoxList.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.view.AbstractView;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ComboBoxListStage extends AbstractView {
	public ComboBoxListener listener;

	public String title;
	public ComboBoxItem comboBoxItem;
	
	public int listItemHeight = G.SYS_FONTLINE_HEIGHT + 6;
	public int showHeight = G.H - G.TitleBarHeight - G.MenuBarHeight;
	/**
	 * Rows that fit between the title and menu bars, by integer division.
	 */
	public int maxListNum = showHeight/ listItemHeight;
	
	public int offIndex;
	private int selectedIndex;
	
	public int itemImageW = 20;
	public int itemImageH = 20;
	
	public ComboBoxListStage instance;

	public ComboBoxListStage(ComboBoxItem cbItem,ComboBoxListener listener) {
		this.listener = listener;
		this.comboBoxItem = cbItem;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cbItem.title.length; i++) {
			sb.append(cbItem.title[i]);
		}
		this.title = sb.toString();
		offIndex = comboBoxItem.selectedId;
		selectedIndex = 0;
		// The window starts at the current option; if it would run past the end it is pulled back
		// so the last page is full. Either way the highlight lands on the current option. With 10
		// options, 6 rows and selectedId 7, offIndex becomes 4 and selectedIndex 3.
		if (offIndex + maxListNum > comboBoxItem.textList.length - 1) {
			offIndex = comboBoxItem.textList.length - maxListNum;
			if (offIndex < 0) {
				offIndex = 0;
			}
			selectedIndex = (byte) (comboBoxItem.selectedId - offIndex);
		}
		instance = this;
	}

	public void keyPressed(int keyCode) {
		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		// Going above the top row scrolls up if possible; otherwise it wraps to the last option on
		// the last full page.
		case Tools.KEY_UP: //上
			selectedIndex -= 1;
			if (selectedIndex < 0) {
				if (offIndex > 0) {
					selectedIndex = 0;
					offIndex -= 1;
				} else {
					selectedIndex = (byte) (Math.min(maxListNum,
							comboBoxItem.textList.length) - 1);
					offIndex = (byte) (comboBoxItem.textList.length - maxListNum);
					if (offIndex < 0) {
						offIndex = 0;
					}
				}
			}
			break;
		// Going past the last option wraps to the top; going past the window's last row scrolls
		// down by one instead.
		case Tools.KEY_DOWN: //下
			selectedIndex += 1;
			if (offIndex + selectedIndex > comboBoxItem.textList.length - 1) {
				selectedIndex = 0;
				offIndex = 0;
				break;
			}
			if (selectedIndex > maxListNum - 1) {
				offIndex += 1;
				selectedIndex = (byte) (maxListNum - 1);
			}
			break;
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			//添加事件
			comboBoxItem.selectedId = offIndex + selectedIndex;
			this.listener.OKComboBoxList(comboBoxItem);
			break;
		case Tools.KEY_SOFTRIGHT: //取消
			this.listener.CancelComboBoxList(comboBoxItem);
			break;
		default:
			break;
		}
		// Repaints after every key, including after the listener callbacks.
		this.render();
	}

	public void paint(Graphics g) {
		int offx = 5;
		int offy = 5;
		g.setColor(0x00ebebeb);
		g.fillRect(0, 5, G.W, G.TitleBarHeight);
		g.setColor(0x00000000);
		g.drawString(title, 5, 6, Graphics.LEFT | Graphics.TOP);
		offy += G.TitleBarHeight + 2;
		//绘制绘制区域
		g.setClip(0, G.TitleBarHeight, G.W, showHeight);
		for (int i = offIndex, j = 0; i < this.comboBoxItem.textList.length
																&& j < maxListNum; i++, j++) {
			if (j == selectedIndex) {
				g.setColor(G.MenuSelectColor);
			} else {
				g.setColor(G.ComboBackColor);
			}
			g.fillRect(0, offy, G.W - offx, listItemHeight - 1);
			//text
			String txt = comboBoxItem.textList[i];
			//image
			if (comboBoxItem.imageList != null) {
				Image img = comboBoxItem.imageList[i];
				if (img != null) {
					g.setClip( offx, offy + 1, this.itemImageW, this.itemImageH);
					g.drawImage(img, offx, offy + 1, Graphics.LEFT
							| Graphics.TOP);
					g.setClip(0, G.TitleBarHeight, G.W, showHeight);
					g.setColor(0x00000000);
					g.drawString(txt, 4 + offx + itemImageW, offy + 4,
							Graphics.LEFT | Graphics.TOP);
				}
			}
			// A row with an icon has its text beside the icon already.
			if (comboBoxItem.imageList == null || comboBoxItem.imageList[i] == null) {
				// Highlighted rows without an icon get white text; text beside an icon is always
				// black.
				if (j == selectedIndex) {
					g.setColor(0x00ffffff);
				} else {
					g.setColor(0x00000000);
				}
				g.drawString(txt, offx, offy + 4, Graphics.LEFT | Graphics.TOP);
			}
			offy += listItemHeight;
		}
		// The scroll bar appears only when there are more options than rows.
		if (comboBoxItem.textList.length > this.maxListNum) {
			Tools.drawListRollBar(g, G.TitleBarHeight+2+5, listItemHeight,
					offIndex, comboBoxItem.textList.length,
					maxListNum, maxListNum, 0);
		}
		Tools.drawMenuBar(g, "选择","取消", null);
	}

	public void destroy() {
	}

	public void destroyApp() {
	}
}
