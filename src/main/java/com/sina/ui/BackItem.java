/*
 * A non-focusable 22-pixel title strip. Type 1 paints a gradient and grey bar with centred text;
 * any other type paints a black bar with the small icon and the text at a fixed x.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import javax.microedition.lcdui.Graphics;

/**
 * 顶部返回
 */
public class BackItem extends ControlItem{
	
	private String info;
	private int type;
	
	public BackItem(String title) {
		info = title;
		focusable = false;
		height = 22;
	}
	
	public void paint(Graphics g, int clipx, int clipy){
		// This branch fills y 0 to 22 itself, but centres the text using paintx, width and painty.
		if(type == 1) {
			Tools.drawTranceColor(g, 0x00f2f2f3, 0x00d3d4d5, 0, 0, G.W, 13);
			g.setColor(0x00b5b6b8);
			g.fillRect(0, 13, G.W, 9);
			g.setColor(0x00000000);
			g.drawString(info, paintx + (width - g.getFont().stringWidth(info))/2, painty + (height- g.getFont().getHeight())/2, Graphics.LEFT
					| Graphics.TOP);
			return;
		}
		g.setColor(0x00000000);
		g.fillRect(paintx, painty, width, height);
		g.drawImage(G.SmallIcon,paintx+3,painty+(height-G.SmallIcon.getHeight())/2,  Graphics.LEFT| Graphics.TOP);
		// Text starts at fixed x 25, just right of the icon drawn at paintx+3.
		if(info != null){
			g.setColor(G.TitleBarTxtColor);
			g.drawString(info, 25, painty + (height- g.getFont().getHeight())/2, Graphics.LEFT
					| Graphics.TOP);
		}
	}

	public void doEntry() {
	}
	public void setType(int i) {
		type = i;
	}
}
