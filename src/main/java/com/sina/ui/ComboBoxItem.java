/*
 * A form field that shows a wrapped caption above a one-line box holding the selected option and a
 * drop-down mark. textList and the optional imageList are filled in by the caller, and selectedId
 * indexes both. Choosing the field hands it to the ComboBoxListener, which opens the picker and
 * writes the chosen index back into selectedId.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ComboBoxItem extends ControlItem{
	
	public String[] title;
	public String[] textList;
	public int selectedId;
	public Image[] imageList;
	public int itemwidth;
	public int comboxWidth = 12;
	public ComboBoxListener listener;
	public int comboxHeight;
	public int titleHeight;
	

	/**
	 * The caption wraps to the screen width minus 10; the option box is 12 pixels narrower to
	 * leave room for the mark.
	 */
	public ComboBoxItem(String title,ComboBoxListener listener){
		width = G.W - 10;
		this.title = Tools.stringFormatArray(title, width,G.SHOW_FONT);
		itemwidth = width - comboxWidth;
		selectedId = 0;
		this.listener = listener;
		update();
	}
	
	/**
	 * Height is the caption lines plus one option line plus padding; with a 2-line caption and
	 * line height 16, titleHeight is 34 and height is 34+16+3=53. Call again after changing title.
	 */
	public void update() {
		titleHeight = title.length * G.SYS_FONTLINE_HEIGHT + 2;
		comboxHeight = G.SYS_FONTLINE_HEIGHT + 2;
		height = titleHeight + G.SYS_FONTLINE_HEIGHT + 3;
	}

	public void paint(Graphics g, int clipx, int clipy){
		int offy = painty;
		g.setColor(G.ComboTxtColor);
		for (int i = 0; i < title.length; i++) {
			g.drawString(title[i], paintx, offy+i*G.SYS_FONTLINE_HEIGHT, Graphics.LEFT|Graphics.TOP);
		}
		offy+=titleHeight;
		if(focus){
			//绘制选择背景
			g.setColor(G.ComboBackColor);
			g.fillRect(paintx + 2, offy + 2, itemwidth-3, comboxHeight-3);
		}
		//绘制combox
		g.setColor(G.ComboBackBorder);
		g.drawRect(paintx, offy, itemwidth, comboxHeight);
		drawMark(g,paintx+itemwidth-1,offy+2,comboxHeight-3);
		if(focus){
			g.setColor(G.ComboTxtSelectColor);
		}else{
			g.setColor(G.ComboTxtColor);
		}
		//绘制选项
		if(textList != null){
			// An icon moves the option text to x+20; without one the text starts at x+2.
			if(imageList != null && imageList[selectedId] != null){
				g.drawImage(imageList[selectedId], paintx+1, offy+1, Graphics.LEFT|Graphics.TOP);
				g.drawString(textList[selectedId], paintx+20, offy+1, Graphics.LEFT|Graphics.TOP);
			}else{
				g.drawString(textList[selectedId], paintx+2, offy+1, Graphics.LEFT|Graphics.TOP);
			}
		}
	}
	
	/**
	 * Fills a size-by-size square ending at x, then draws h-1 rows that widen upward, forming a
	 * downward triangle; with size 13, h is 6 and five rows are drawn.
	 */
	private void drawMark(Graphics g,int x,int y,int size){
		g.setColor(G.ComboBackBorder);
		g.fillRect(x - size, y, size,size);
		g.setColor(G.MenuSelectColor);
		//绘制三角
		int h = size / 2;
		int offy = y + h/2;
		for (int i = 0; i < h - 1; i++) {
			g.drawLine(x-h-i, offy+h-i, x-h+i, offy+h-i);
		}
	}

	public void doEntry() {
		listener.openComboBoxList(this);
	}
}
