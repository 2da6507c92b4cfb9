/*
 * Shows the private-message exchange with one user: a header with that user's icon, nick and time,
 * then messages from model.sixinvc with previous and next page items. update rebuilds the page
 * whenever the model holds messages, and page items change model.pageId and request that page
 * through getSixinList. Replying opens an InputBox whose text comes back through setText to
 * model.sendSixin, and the menu or a header click opens the user's page.
 */
package com.sina.weibo.view;

import com.sina.ui.CommentListItem;
import com.sina.ui.HeadItem;
import com.sina.ui.HeadListener;
import com.sina.ui.InputBox;
import com.sina.ui.InputListener;
import com.sina.ui.ListItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.MenuItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Sixin;
import com.sina.weibo.data.UserSixinListModel;

import javax.microedition.lcdui.TextField;

public class UserSixinListView extends AbstractView implements ListListener, InputListener, HeadListener
{

	private UserSixinListModel model;
	
	/**
	 * Index 0 is the reply entry and index 1 opens the user's page, matching the cases in
	 * doMenuItem.
	 */
	private String menuItems[] = {"回信", "进入博主首页"};

	public UserSixinListView(ClientManager cm, UserSixinListModel model) {
		super(cm);
		viewID = ClientManager.USER_SIXIN_VIEW;
		this.model = model;
		init();
	}

	public void doMenuItem(int id) {
		// Both menu ids are below 3, so guests are refused every entry.
		if (cm.currentAccount == null) {
			if (id < 3) {
				cm.showRegAlert("只有登录用户才能使用该功能！");
				closeMenuList();
				return;
			}
		}
		switch(id) {
		case 0:
			// Reply input of up to 300 characters; the text returns through setText.
			new InputBox("给" + model.sixin.nick + "回信：", "", 300, TextField.ANY, this, 1);
			break;
		case 1:
			cm.getUser(model.sixin.nick);
			break;
		default:
			break;
		}
		closeMenuList();
	}

	public void keyPressed(int keyCode) {
		if (menu.isOpen) {
			menuKeyPressed(keyCode);
			return;
		}

		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_SOFTRIGHT:
			cm.back(false);
			break;
		case Tools.KEY_UP:
			if (list.movePre())
				list.gotFocus((byte) 1);
			break;
		case Tools.KEY_DOWN:
			if (list.moveNext())
				list.gotFocus((byte) 0);
			break;
		}
	}

	public void destroy() {	}

	private void init() {
		
		HeadItem head = new HeadItem(model.sixin.headIcon, model.sixin.nick, model.sixin.time, "", "", this);
		// Only header element 1 is flagged here, the one headClicked responds to.
		head.focuses[1] = true;
		lrc.addItem(head);

		list = new ListRollContainer(G.W, G.H - head.getHeight()
				- G.MenuBarHeight);
		list.setPainty(head.getHeight());
		lrc.addItem(list);
		update(0);

	}

	public void update(int type) {
		// With no messages the old items are kept and no placeholder is added, but focus and
		// render still run.
		if (model.sixinvc.size() > 0) {
			list.removeAll();
			if (model != null && model.sixinvc != null) {
				if (model.pageId > 1) {
					ListItem li = new ListItem("上一页", -1, this, list,
							(byte) 1);
					list.addItem(li);
				}

				for (int i = 0; i < model.sixinvc.size(); i++) {
					Sixin sixin = (Sixin) model.sixinvc.elementAt(i);
					CommentListItem li = new CommentListItem(sixin.shownick,
							sixin.time, sixin.content, i, this, list);
					// Messages of type 0 get content colour 0x992800; other types keep the default
					// colour.
					if(sixin.type==0) li.setContentColor(0x992800); 
					list.addItem(li);
				}
				// Next-page appears only when count exceeds pagesize times pageId, as in the other
				// list views.
				if (model.count > model.pagesize * model.pageId)
					list.addItem(new ListItem("下一页", -2, this, list,
							(byte) 1));
			}
		}
		list.gotFocus((byte) 1);

		render();
	}

	public void listitemPressed(int id) {
		// Presses on message items (ids 0 and up) do nothing; only the page items react.
		if(id < 0) {
			if(id == -1) {
		    	if(model.pageId > 1)
		    	model.getSixinList(--model.pageId);
		    } else if(id == -2) {
		    	model.getSixinList(++model.pageId);
		    }
		}
	}

	public void setText(String text, int id) {
		// Null or empty text sends nothing.
		if(text != null && !"".equals(text))
		model.sendSixin(text);
	}
	
	protected void showMenu() {

		// The menu entries are built on first open and reused afterwards.
		if (menu.empty()) {
			for (int i = 0; i < menuItems.length; i++) {
				MenuItem menuitem = new MenuItem(menuItems[i], i, this);
				menu.addItem(menuitem);
			}
		}
		openMenuList();
	}

	public void headClicked(int id) {
		if(id == 1) {
			cm.getUser(model.sixin.nick);
		} 
	}

}
