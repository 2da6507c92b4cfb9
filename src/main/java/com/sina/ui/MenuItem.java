package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.view.AbstractView;

import javax.microedition.lcdui.Graphics;

/**
 * Menu entry that is also a Menu. With children it opens as a submenu, whose focused entry then
 * takes the next entry; otherwise it hands its id to the view.
 */
public class MenuItem extends Menu
{

	private String title;
	private int id;

	public MenuItem parent;

	private AbstractView view;

	public MenuItem(String title, int id, AbstractView v)
	{
		this.title = title;
		this.id = id;
		this.view = v;
	}

	public void doEntry()
	{
		if (menus.size()>0)
			super.doEntry();
		else
			view.doMenuItem(id);
	}

	public void paint(Graphics g, int offx, int offy)
	{
		// The highlight is shown only while focused and its own submenu is not open.
		if (focus&&!isOpen)
		{
			g.setColor(G.MenuSelectColor);
			g.fillRoundRect(offx + 2, offy, G.MenuItemWidth - 5, G.MenuItemHeight, 5, 5);
			g.setColor(G.MenuListBack);
			g.fillRoundRect(offx + 4, offy + 2, G.MenuItemWidth - 9, G.MenuItemHeight - 4, 5, 5);

		}

		// Clips to this item's cell so a long title is cut off. Menu.paint resets the clip before
		// the next item.
		g.setClip(offx, offy, G.MenuItemWidth, G.MenuItemHeight);
		g.setColor(G.MenuListTxtColor);
		if (focus&&!isOpen)
			g.setColor(G.MenuSelectTxtColor);
		Tools.drawArrow(g, offy + G.MenuItemHeight / 2 + 5, offx + 5, 5, false);
		g.drawString(title, offx + 12, offy+2, Graphics.TOP | Graphics.LEFT);

	}

}
