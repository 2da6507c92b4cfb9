/*
 * A selectable list row that wraps its title to the container width minus 13 px, sizes itself at
 * lineHeight per row with a 30 px minimum, and reports its id to a ListListener when entered.
 * paint fills the background with a tiled image or a Tools.drawTranceColor gradient; when
 * unfocused it fills only if showBack is set. It then draws an optional icon and the title rows
 * aligned LEFT, MIDDLE or RIGHT, an optional G.right marker and an optional grey bottom rule.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListItem extends ControlItem
{


	public static final byte LEFT=0;
	public static final byte MIDDLE=1;
	public static final byte RIGHT=2;
	private ListListener listener;
	private int index;
	private String[] title;
	private byte align;
	
	private Image icon;
	/**
	 * Row pitch. update raises it to 30 when the whole item would be shorter than 30 px and never
	 * lowers it again, so a later multi-row title keeps 30 px rows.
	 */
	private int lineHeight=22;

	private Image selectBack;
	private Image unselectBack;
	private boolean showBack=true;
	private int startColor=0xffffff;
	private int endColor=0xacacac;
	private int txtColor=0x000000;
	private boolean showLine;
	private boolean showRight;
	
	
	public ListItem(int id,ListListener listener,RollContainer rc)
	{
		this("",id,listener,rc);
	}
	public ListItem(String title,int id,ListListener listener,RollContainer rc)
	{
		this(title,id,listener,rc,LEFT);
	}

	/**
	 * LEFT is a byte constant, so this call resolves to the byte-align constructor rather than to
	 * itself. Type 1 keeps the default gradient, type 2 picks a lighter end colour, and any other
	 * value leaves the defaults.
	 */
	public ListItem(String title,int id,ListListener listener,RollContainer rc,int type){
		this(title,id,listener,rc,LEFT);
		if(type==1){
			startColor=0xffffff;
			endColor=0xacacac;
			txtColor=0x000000;
		}
		else if(type==2){
			startColor=0xffffff;
			endColor=0xd0d0d0;
			txtColor=0x000000;
		}
	}
	public ListItem(String title,int id,ListListener listener,RollContainer rc,byte align)
	{

		// width has to be set before setTitle, because the title is wrapped to width - 13.
		width=rc.width;
		setTitle(title);
		this.index=id;
		this.listener=listener;
		this.align=align;
		update();
	}

	public void gotFocus(byte pos)
	{
		super.gotFocus(pos);
		
	}

	public void gotFocus()
	{
		super.gotFocus();
		
	}

	
	public void lostFocus()
	{
		super.lostFocus();
		
	}

	private void update(){
		// height is recomputed only when a title is set; e.g. 2 rows at pitch 22 give 44, while 1
		// row gives 22, which is then raised to 30 along with lineHeight.
		if(title!=null)
			height=lineHeight*title.length;
		if(height<30){
			height=30;
			lineHeight=30;
		}
	}

	public void setTitle(String name)
	{
		this.title=Tools.stringFormatArray(name,width-13, G.SHOW_FONT);
		update();
	}

	public void doEntry()
	{
		if(listener!=null)
			listener.listitemPressed(index);
	}

	public void setSelectBack(Image path){
		try
		{
			selectBack=path;
		} catch (Exception e)
		{
			
		}
	}
	public void setUnselectBack(Image path){
		try
		{
			unselectBack=path;
		} catch (Exception e)
		{
			
		}

	}
	public void setShowBack(boolean b){
		showBack=b;
	}

	public void paint(Graphics g,int clipx,int clipy)
	{
		if(focus){
			if(selectBack!=null)
			{
				// Tiles the image horizontally only, at painty; it is not repeated down a
				// multi-row item.
				for(int x=paintx;x<paintx+width;x+=selectBack.getWidth())
					g.drawImage(selectBack,x,painty, Graphics.LEFT | Graphics.TOP);
			}else{
			
			Tools.drawTranceColor(g, 0xfff6e2, 0xf0a83f, paintx, painty, width, height);
			}
		}else{
			if(showBack){
			if(unselectBack!=null)
			{
				for(int x=paintx;x<paintx+width;x+=unselectBack.getWidth())
					g.drawImage(unselectBack,x,painty, Graphics.LEFT | Graphics.TOP);
			}else{
			
			Tools.drawTranceColor(g, startColor, endColor, paintx, painty, width, height);
			}
			}
		}
		g.setColor(txtColor);
		if(align==LEFT){
				if(icon!=null){
					g.drawImage(icon, paintx+5,painty+(lineHeight-icon.getHeight())/2, Graphics.LEFT | Graphics.TOP);
					for(int i=0;i<title.length;i++){
						// Row i is drawn at painty + i*lineHeight, centred inside its pitch by the
						// font height.
						g.drawString(title[i], paintx+10+icon.getWidth(), painty+(lineHeight-g.getFont().getHeight())/2+i*lineHeight, Graphics.LEFT | Graphics.TOP);
					}
				}else{
					for(int i=0;i<title.length;i++){
						g.drawString(title[i], paintx+5, painty+(lineHeight-g.getFont().getHeight())/2+i*lineHeight, Graphics.LEFT | Graphics.TOP);
					}
				}
		}else if(align==MIDDLE){
					if(icon!=null){
						
						// MIDDLE centres the icon and the first row as one block and uses
						// title[0]'s width for every row; e.g. width 240, first row 100, icon 20
						// put the icon at x+60 and the text at x+85.
						g.drawImage(icon, paintx+(width-g.getFont().stringWidth(title[0])-icon.getWidth())/2,painty+(lineHeight-icon.getHeight())/2, Graphics.LEFT | Graphics.TOP);
						for(int i=0;i<title.length;i++){
							g.drawString(title[i], paintx+(width-g.getFont().stringWidth(title[0])+icon.getWidth())/2+5, painty+(lineHeight-g.getFont().getHeight())/2+i*lineHeight, Graphics.LEFT | Graphics.TOP);
						}
					}else{
						for(int i=0;i<title.length;i++){
							// Without an icon the first row is centred alone, e.g. (240-100)/2 =
							// 70, and later rows share that x.
							g.drawString(title[i], paintx+(width-g.getFont().stringWidth(title[0]))/2, painty+(lineHeight-g.getFont().getHeight())/2+i*lineHeight, Graphics.LEFT | Graphics.TOP);
						}
					}

		}else{
			// RIGHT places every row where title[0] would end flush with the right edge, and puts
			// the icon's right edge 5 px before that start.
			if(icon!=null)
				g.drawImage(icon, paintx+width-g.getFont().stringWidth(title[0])-icon.getWidth()-5,painty+(lineHeight-icon.getHeight())/2, Graphics.LEFT | Graphics.TOP);
					for(int i=0;i<title.length;i++){
						g.drawString(title[i], paintx+width-g.getFont().stringWidth(title[0]), painty+(lineHeight-g.getFont().getHeight())/2+i*lineHeight, Graphics.LEFT | Graphics.TOP);
					}


		}
		if(showRight)
			g.drawImage(G.right, paintx+width-G.right.getWidth()-5, painty+(height-G.right.getHeight())/2, Graphics.LEFT | Graphics.TOP);
		 if(showLine){
			 g.setColor(0xbdbdbd);
		 g.drawLine(paintx, painty+height-1, paintx+width, painty+height-1);
		 }
	}

	public int getID(){
		return index;
	}
	public void setIcon(Image image){
		icon=image;
	}
	public void showLine(){
		showLine=true;
	}
	public void showRight(){
		showRight=true;
	}
	
}
