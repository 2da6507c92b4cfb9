/*
 * A non-focusable text label. Tools.stringFormatArray splits the text into rows, which are drawn
 * in a set colour and alignment, with an optional icon at the left, a tiled background image and a
 * grey bottom rule. height starts as the row count times the font height and can be raised by the
 * icon or the background. line is then recomputed as height divided by the row count, so the rows
 * share the taller box evenly.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LableItem extends ControlItem
{
	String[] info;
	/**
	 * Row pitch in pixels; paint raises it to at least the font height before drawing.
	 */
	public int line;
	private int color=G.ContentColor;
	private Image image;
	/**
	 * LEFT, MIDDLE or RIGHT; any other value is drawn the same as RIGHT.
	 */
	private int align;
	private Image backimage;
	private boolean showLine;
	public static final int LEFT=0;
	public static final int MIDDLE=1;
	public static final int RIGHT=2;
	public LableItem(String txt)
	{
		this(txt,G.W);
	}

	public LableItem(String txt,int w)
	{
		focusable=false;
		width=w;
		info=Tools.stringFormatArray(txt,width, G.SHOW_FONT);
		height=info.length*G.SHOW_FONT.getHeight();
		line=height/info.length;

	}

	public LableItem(String txt,String path,int aclor)
	{
		this(txt);
		color=aclor;
		try {
			
			
			image=Image.createImage(path);
			if(image.getHeight()>height)
				height=image.getHeight();
			line=height/info.length;
			
			
		} catch (IOException e) {
			// On a load failure image stays null and the label keeps its text-only size, though
			// the colour is already applied.
			e.printStackTrace();
		}

	}

	public void setback(String path)
	{
		try
		{
			backimage=Image.createImage(path); 
			if(height <backimage.getHeight())
			{
				height=backimage.getHeight();
				line=height/info.length;
			}
			
			
			
		} catch (IOException e)
		{
			e.printStackTrace();
		}


	}
	public void setContentColor(int aclor)
	{
		color=aclor;
	}

	public void setAlign(int x)
	{
		align=x;

	}

	
	public void paint(Graphics g, int clipx, int clipy)
	{
		int offx=0;
		int offy=painty;
		if(backimage!=null)
		{
			// Tiles the background over the whole box starting at its top-left; the last tile in
			// each direction may extend past width or height.
			for(int x=paintx;x<paintx+width;x+=backimage.getWidth())
			for(int y=painty;y<painty+height;y+=backimage.getHeight())
				g.drawImage(backimage,x,y, Graphics.TOP|Graphics.LEFT);
		}
		if(image!=null)
			g.drawImage(image,paintx, painty+(height-image.getHeight())/2,Graphics.LEFT | Graphics.TOP);
		if(info!=null)
		{
			g.setColor(color);
			if(line<G.SHOW_FONT.getHeight())
				line=G.SHOW_FONT.getHeight();
			// Centres the text in the first row's pitch; each later row is drawn line pixels
			// further down.
			offy+=(line-G.SHOW_FONT.getHeight())/2;
			for(int i=0;i<info.length;i++)
			{
				if(align==LEFT)
				{
					offx=paintx+2;
					if(image!=null)
						offx+=image.getWidth();

				}else if(align==MIDDLE)
				{
					// MIDDLE centres the row in width, then shifts it right by half the icon width
					// so it clears the icon.
					offx=paintx+(width-g.getFont().stringWidth(info[i]))/2;
					if(image!=null)
						offx+=image.getWidth()/2;
				}else
				{
					// RIGHT ignores the icon and puts the row's right edge at the box's right
					// edge.
					offx=paintx+width-g.getFont().stringWidth(info[i]);

				}
				g.drawString(info[i], offx, offy,Graphics.TOP|Graphics.LEFT);
				offy+=line;
			}
		}
		if(showLine)
		{
			g.setColor(0xbdbdbd);
			g.drawLine(paintx, painty+height-1, paintx+width, painty+height-1);
		}

	}

	
	public void doEntry()
	{

	}
	public void setTitle(String title){
		// As in the constructors: the icon or background may raise height, and line follows it.
		info=Tools.stringFormatArray(title,width, G.SHOW_FONT);
		height=info.length*G.SHOW_FONT.getHeight();
		if(image!=null&&image.getHeight()>height)
			height=image.getHeight();
		if(backimage!=null&&backimage.getHeight()>height)
			height=backimage.getHeight();
		line=height/info.length;

	}
	public void showLine(){
		showLine=true;
	}
}
