/*
 * Base for the client's screens: it owns a full-screen container (lrc) that subclasses fill with
 * items, an optional inner list that takes the fire key, and an options menu drawn over both.
 * While the menu is open, key presses go to it. Otherwise they move focus in the container. tick
 * and render request a canvas repaint when something changed. Subclasses supply showMenu,
 * doMenuItem, update and destroy.
 */
package com.sina.weibo.view;

import com.sina.ui.Menu;
import com.sina.ui.RollContainer;
import com.sina.weibo.Client4widget;
import com.sina.weibo.ClientManager;
import com.sina.weibo.LCanvas;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import javax.microedition.lcdui.Graphics;

public abstract class AbstractView {
	public ClientManager cm;
	protected RollContainer	lrc;
	public RollContainer	list;
	public Menu			 menu		 = new Menu("选项", "返回");
	public int			  viewID;
	public int 			  offx;
	public AbstractView(ClientManager cm) {
		this.cm = cm;
		lrc = new RollContainer(G.W, G.H);
		lrc.setBackColor(0xFFFFFF);
	}
	/**
	 * This constructor leaves cm and lrc null, so the up and down branches of keyPressed return
	 * early for views built this way.
	 */
	public AbstractView(){
		
	}
	protected void showMenu(){
		
	}

	public void keyPressed(int keyCode) {
		// menu keypress event goes to menu
		if (menu.isOpen) {
			menuKeyPressed(keyCode);
			return;
		}
		
		byte k = Tools.keyCompare(keyCode);
		// general keypress event goes to container of list
		switch (k) {
		case Tools.KEY_UP:
			if(lrc==null)return;
			if (lrc.movePre()) {
				lrc.gotFocus((byte) 1/*UP*/);
			}
			break;
		case Tools.KEY_DOWN:
			if(lrc==null)return;
			if (lrc.moveNext()) {
				lrc.gotFocus((byte) 0/*DOWN*/);
			}
			break;
		// Fire enters the inner list when a subclass has created one, otherwise the outer
		// container.
		case Tools.KEY_FIRE:
			if(list!=null)list.doEntry();
			else lrc.doEntry();
			break;
		case Tools.KEY_SOFTLEFT:
			if(menu.isOpen==false)showMenu();
			break;
		}
	}
	public void closeMenuList(){
		menu.close();
		render();
	}
	public void openMenuList(){
		menu.doEntry();
	}
    public void doMenuItem(int id){		
	}
	public void menuKeyPressed(int keyCode) {
		byte k = Tools.keyCompare(keyCode);
		switch (k) {
		case Tools.KEY_UP:
			menu.movePre();
			break;
		case Tools.KEY_DOWN:
			menu.moveNext();
			break;
		case Tools.KEY_FIRE:
			menu.doEntry();
			break;
		case Tools.KEY_SOFTLEFT:
			menu.doEntry();
			break;
		case Tools.KEY_SOFTRIGHT:
			closeMenuList();
			break;
		case Tools.KEY_LEFT:
			menu.closeChild();
			break;
		case Tools.KEY_RIGHT:
			// Right only enters a submenu when the focused item has one, while left closes the
			// open submenu.
			if (menu.hasChild()) {
				menu.doEntry();
			}
			break;
		default:
		}
	}

	/**
	 * The container is painted first and the menu second, so an open menu is drawn on top; runtime
	 * exceptions are printed instead of reaching the caller.
	 */
	public void paint(Graphics g){
		try{
			lrc.paint(g);
			menu.paint(g);
		}catch(RuntimeException e){
			e.printStackTrace();
		}
	}
	public abstract void destroy();
	public void tick(long duration){
		// The canvas is repainted only when the container's tick reports a change.
		if (lrc.tick(duration))
		render();
	}
	public final void render(){
		 Client4widget.mainCanvas.repaint();
		 LCanvas.needFlush = true;
	}
	public void move(int x, int y){
		lrc.move(x,y);
		offx+=x;
	}
	public void update(int type){
		
	}
}
