/*
 * A soft-key menu bar that, once opened, shows its MenuItem entries in a rounded panel rising from
 * the bottom of the screen. selectid indexes the focused entry, and the first entry added gets
 * focus. moveNext and movePre wrap around the list and defer to an open submenu. doEntry first
 * opens the menu and, once it is open, enters the selected entry. close resets selectid and focus
 * and recursively closes entries that have children, so the menu reopens at its first entry.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Menu extends ControlItem
{
	protected Vector menus = new Vector();
	public boolean isOpen;
	private String left;
	private String right;
	private String middle;
	protected int selectid;
	/**
	 * Package-private no-arg constructor, reached implicitly by MenuItem, whose constructor does
	 * not call super explicitly.
	 */
	Menu()
	{

	}

	public Menu(String left, String right)
	{
		this.left = left;
		this.right = right;

	}

	public void addItem(MenuItem mi)
	{
		menus.addElement(mi);
		if (menus.size() == 1)
			mi.gotFocus();
	}

	public void setMiddle(String m)
	{
		middle = m;
	}

	public void paint(Graphics g, int clipx, int clipy)
	{
		if (isOpen)
		{
			// While open the soft-key labels are fixed; left, right and middle are shown only when
			// closed.
			Tools.drawMenuBar(g, "选择", "取消", null);
			if (menus.size() > 0)
			{
				g.setClip(0, 0, G.W, G.H);
				g.setColor(G.MenuListBorder);

				// The panel grows with the entry count, and the border sits 2 px outside the fill;
				// e.g. H 320, item height 20 and 3 entries put the border top at 320-9-60 = 251.
				g.fillRoundRect(3, G.H - 9 - G.MenuItemHeight * menus.size(), G.MenuItemWidth, G.MenuItemHeight * menus.size() + 6, 10, 10);
				g.setColor(G.MenuListBack);
				g.fillRoundRect(5, G.H - 7 - G.MenuItemHeight * menus.size(), G.MenuItemWidth - 4, G.MenuItemHeight * menus.size() + 2, 10, 10);
				g.setFont(G.SHOW_FONT);
				// Painting runs from the last entry upward, so the last entry sits just above the
				// bar and entry 0 at the top.
				int offy = G.H - 6 - G.MenuItemHeight;
				int offx = 3;

				for (int i = menus.size() - 1; i >= 0; i--)
				{
					// The clip is reset before each entry because MenuItem.paint narrows it to its
					// own rectangle.
					g.setClip(0, 0, G.W, G.H);
					MenuItem mi = (MenuItem) menus.elementAt(i);
					mi.paint(g, offx, offy);

					offy -= G.MenuItemHeight;

				}
			}
		}
		else
			Tools.drawMenuBar(g, left, right, middle);

	}

	public void doEntry()
	{
		if (isOpen)
		{
			if (menus.size() > 0)
			{
				// Relies on selectid being in range; close and clear reset it to 0.
				MenuItem mi = (MenuItem) menus.elementAt(selectid);
				mi.doEntry();
			}
		}
		else
			isOpen = true;

	}

	/**
	 * The selected item handles the key first while its submenu is open. Selection only moves,
	 * wrapping last to first, when that submenu is closed or returns true. Returns false only when
	 * the selection moved.
	 */
	public boolean moveNext()
	{
		if (menus.size() > 0)
		{
			MenuItem mi = (MenuItem) menus.elementAt(selectid);
			if (!mi.isOpen || mi.moveNext())
			{
				mi.lostFocus();
				if (selectid < menus.size() - 1)
					selectid++;
				else
					selectid = 0;
				mi = (MenuItem) menus.elementAt(selectid);
				mi.gotFocus();
				return false;
			}
			else
				return true;
		}
		else
			return true;

	}

	/**
	 * Mirrors moveNext, wrapping from the first entry to the last.
	 */
	public boolean movePre()
	{
		if (menus.size() > 0)
		{
			MenuItem mi = (MenuItem) menus.elementAt(selectid);
			if (!mi.isOpen || mi.movePre())
			{
				mi.lostFocus();
				if (selectid > 0)
					selectid--;
				else
					selectid = menus.size() - 1;
				mi = (MenuItem) menus.elementAt(selectid);
				mi.gotFocus();
				return false;
			}
			else
				return true;
		}
		else
			return true;

	}

	/**
	 * Descends through selected entries that have children; at a leaf it closes that leaf's parent
	 * submenu, if parent is set.
	 */
	public void closeChild()
	{
		if (menus.size() > 0)
		{
			MenuItem mi = (MenuItem) menus.elementAt(selectid);
			if (mi.menus.size() > 0)
				mi.closeChild();
			else if (mi.parent != null)
				mi.parent.isOpen = false;
		}

	}

	public void close()
	{

		isOpen = false;
		selectid = 0;
		for (int i = 0; i < menus.size(); i++)
		{
			MenuItem mi = (MenuItem) menus.elementAt(i);
			mi.lostFocus();
			// Entries with children close their own submenus and reset their own selection too.
			if (mi.menus.size() > 0)
				mi.close();

		}
		if (menus.size() > 0)
		{
			MenuItem mi = (MenuItem) menus.elementAt(selectid);
			mi.gotFocus();
		}

	}

	public boolean hasChild()
	{
		if (menus.size() > 0)
		{
			MenuItem mi = (MenuItem) menus.elementAt(selectid);
			if (mi.menus.size() > 0)
				return true;
			else
				return false;
		}
		else
			return false;

	}

	public void setLeft(String left)
	{
		this.left = left;

	}

	public void setRight(String right)
	{
		this.right = right;

	}
	/**
	 * Leaves isOpen unchanged; only the entries and the selection are reset.
	 */
	public void clear(){
		menus.removeAllElements();
		selectid = 0;
	}
	public boolean empty(){
		if(menus.size()==0)
			return true;
		else
			return false;
	}
}
