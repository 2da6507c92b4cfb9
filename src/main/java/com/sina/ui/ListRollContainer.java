/*
 * A RollContainer that stacks its items vertically on a white background. addItem clamps or fills
 * each item's width to the container width minus itemOffx. paint lays out the non-hidden items top
 * to bottom from painty + itemOffy - totaloffy and draws only those that overlap the visible band.
 * It rebuilds maxHeight as the content height on every paint, and tiles an unfocus overlay over
 * the whole area when unfocus is set.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;

import javax.microedition.lcdui.Graphics;

public class ListRollContainer extends RollContainer
{


	
	private int itemOffx;
	private int itemOffy;
	public ListRollContainer(int low, int hight)
	{
		super(low, hight,true);
		backColor=0xffffff;
	}
	public ListRollContainer(int low, int hight,boolean b)
	{
		super(low, hight,b);
		backColor=0xffffff;
	}
	public void addItem(ControlItem cm){
		vc.addElement(cm);
		// Items wider than the space, or with no width yet, are sized to fill it exactly.
		if(cm.width>width-itemOffx||cm.width<=0){
			cm.width=width-itemOffx;
		}
		maxHeight+=cm.height;
	}
	public void setItemX(int x){
		itemOffx=x;
	}
	public void setItemY(int x){
		itemOffy=x;
	}

	public void paint(Graphics g, int offx, int offy)
	{
		if(setClip)
			g.setClip(offx, offy, width+paintx-offx, height+painty-offy);
		g.setColor(backColor);
		g.fillRect(offx, offy, width+paintx-offx, height+painty-offy);
		int localoffy=painty+itemOffy-totaloffy;
		rolloffy=0;
		for (int i=0; i<vc.size(); i++)
		{
			ControlItem item = (ControlItem) vc.elementAt(i);
			if(!item.isHidden()){
			// Only items still at or left of the container's x are moved to the indent; an item
			// already placed further right keeps its x.
			if(item.paintx<=paintx){
				item.setPaintx(paintx+itemOffx);
			}
			item.setPainty(localoffy);
			// With painty 50 and height 200, an item spanning 30 to 60 is drawn, and one starting
			// at 250 is skipped but still takes up space.
			if((localoffy+item.getHeight())>=painty&&localoffy<(painty+height)){
				item.paint(g, item.paintx, item.painty);
			}
			localoffy+=item.getHeight();
			}
		}
		// Adding totaloffy back gives the content bottom regardless of how far the list is
		// scrolled.
		maxHeight=localoffy+totaloffy;

		if(unfocus)
		{
			for(int i=0;i<height ;i+=G.listUnfocusImg.getHeight())
				for(int j=0;j<width;j+=G.listUnfocusImg.getWidth()){
					g.drawImage(G.listUnfocusImg,paintx+j, painty+i,Graphics.TOP|Graphics.LEFT);
				}
		}
		
		
		
	}
	public int getMaxHeight(){
		return maxHeight;
	}


}
