/*
 * A non-focusable picture item sized to its image. paint places the image inside the item's box
 * using alignment flags, and can add a focus backdrop and a bottom rule.
 */
package com.sina.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片
 */
public class ImageItem extends ControlItem{
	/**
	 * Bit flags combined in align: the low three bits set horizontal placement and the next three
	 * set vertical placement.
	 */
	public static final byte HCENTER = 1;
	public static final byte LEFT = 2;
	public static final byte RIGHT = 4;
	public static final byte VCENTER = 8;
	public static final byte TOP = 16;
	public static final byte BOTTOM = 32;
	
	private Image image;
	
	private int align;
	private boolean showLine;
	
	public String name;
	
	
	private ImageItem(){
		this.focusable = false;
	}
	
	public ImageItem(String path){
		this();
		try{
			// If loading fails, image stays null, the size stays 0 and paint draws nothing.
			image = Image.createImage(path);
			width = image.getWidth();
			height = image.getHeight();
		}catch(Exception e){}
	}
	
	public ImageItem(Image image){
		this();
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}
	
	public void setalign(int i){
		this.align = i;
	}

	public void doEntry() {
	}


	public void paint(Graphics g, int clipx, int clipy) {
		// A picture that failed to load draws nothing.
		if(image == null){
			return;
		}
		// Exactly one horizontal flag must be set; zero or a mix such as HCENTER|RIGHT falls back
		// to the left edge.
		int h = align&7;
		if(h == HCENTER){
			h =  paintx + (width - image.getWidth())/2;
		}else if(h == RIGHT){
			h =  paintx + width - image.getWidth();
		}else{
			h =  paintx;
		}
		
		// TOP, zero or a mix draws at painty. With align VCENTER|HCENTER, a 100 by 40 box and a 60
		// by 20 image, the image is drawn at paintx+20, painty+10.
		int v = align&56;
		if(v == VCENTER){
			v =  painty + (height - image.getHeight())/2;
		}else if(v == BOTTOM){
			v =  painty + height - image.getHeight();
		}else{
			v =  painty;
		}
		// Focus fills a rectangle 2 pixels larger on each side behind the image.
		if(focus){
			g.setColor(0x80ff);
			g.fillRect(h-2, v-2, image.getWidth()+4, image.getHeight()+4);
		}
		g.drawImage(image,h,v, Graphics.LEFT|Graphics.TOP);
		if(showLine){
			g.setColor(0xbdbdbd);
			g.drawLine(paintx, painty+height-1, paintx+width, painty+height-1);
		}
	}
	
	public void showLine() {
		showLine = true;
	}
}
