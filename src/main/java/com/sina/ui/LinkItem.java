/*
 * A one-line text link sized to its name in G.SHOW_FONT plus 2 px. Entering it marks it linked and
 * passes its id to the LinkListener. paint underlines it while it is focused, and otherwise
 * colours it by whether it has been entered.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;

import javax.microedition.lcdui.Graphics;

public class LinkItem extends ControlItem
{
	
	
	private String name;
	private LinkListener listener;
	private int id;
	private boolean linked;
	public LinkItem(String name,int id,LinkListener listener)
	{
		this.name=name;
		this.id=id;
		this.listener=listener;
		width=G.SHOW_FONT.stringWidth(name);
		height=G.SHOW_FONT.getHeight()+2;
	}

	

	
	public void doEntry()
	{
		linked=true;
		listener.linked(id);
		
	}
	public void paint(Graphics g, int clipx, int clipy)
	{
		if(focus){
			g.setColor(G.LinkSelectColor);
			g.drawLine(paintx, painty+height-1, paintx+g.getFont().stringWidth(name), painty+height-1);
		}else{
			if(linked)
				g.setColor(G.LinkLinkedColor);
			else
				g.setColor(G.LinkTxtColor);
		}
		g.drawString(name, paintx, painty+1,Graphics.TOP|Graphics.LEFT);
	}


}
