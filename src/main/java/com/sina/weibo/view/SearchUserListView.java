/*
 * Shows the accounts found by a user search as a paged list, under a header that holds the search
 * key, and lets the user page, refresh, go back or open an account. update(0) rebuilds the list
 * from the model's account vector and adds previous-page and next-page entries with negative ids.
 * update(1) only copies head images onto items that already exist. tick asks the model for the
 * next head image whenever it is idle. Selecting an item hands its id to listitemPressed, which
 * treats ids of zero or more as account indexes and negative ids as page requests.
 */
package com.sina.weibo.view;

import com.sina.ui.BackItem;
import com.sina.ui.ListItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.WeiboListItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Account;
import com.sina.weibo.data.SearchAccountListModel;

import javax.microedition.lcdui.Graphics;

/**
 * 用户搜索视图
 * 
 */
public class SearchUserListView extends AbstractView implements ListListener {

	private SearchAccountListModel model;

	public SearchUserListView(ClientManager cm, SearchAccountListModel model) {
		super(cm);
		viewID = ClientManager.SEARCH_USER_VIEW;
		this.model = model;
		init();
	}

	public void keyPressed(int keyCode) {

		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_UP:
			if (list.movePre())
				list.gotFocus((byte) 1);
			break;
		case Tools.KEY_DOWN:
			if (list.moveNext())
				list.gotFocus((byte) 0);
			break;
		case Tools.KEY_SOFTLEFT:
			// The left soft key reloads from page 0 and then sets pageId to 1, so a later
			// next-page press computes ++pageId and asks for page 2.
			model.getAcount(0);
			model.pageId = 1;
			break;
		case Tools.KEY_SOFTRIGHT:
			cm.back(false);
			break;
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;

		}
	}

	public void paint(Graphics g) {
		try {
			lrc.paint(g);
			Tools.drawMenuBar(g, "刷新", "返回", null);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}

	}

	public void destroy() {
	}

	private void init() {
		BackItem li = new BackItem("搜索：" + model.key);
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);

		list = new ListRollContainer(G.W, G.H - li.getHeight() - G.MenuBarHeight);
		list.setPainty(li.getHeight());
		lrc.addItem(list);
		update(0);
	}

	public void update(int type) {
		if (model.account.size() > 0) {
			if (type == 1) {
				for (int i = 0; i < model.account.size(); i++) {
					WeiboListItem li = null;
					// When pageId is above 1, the first row is the previous-page entry, so account
					// i sits at list index i + 1; on page 2 the third account (i = 2) is item 3.
					if (model.pageId > 1)
						li = (WeiboListItem) list.getItem(i + 1);
					else
						li = (WeiboListItem) list.getItem(i);
					Account account = (Account) model.account.elementAt(i);
					li.setIcon(account.headIMG);
				}
				render();
				return;

			}
			if (type == 0) {
				list.removeAll();
				if (model != null && model.account != null) {
					if (model.pageId > 1) {
						ListItem li = new ListItem("上一页", -1, this, list, ListItem.MIDDLE);
						list.addItem(li);
					}
					model.loadList = false;
					for (int i = 0; i < model.account.size(); i++) {
						Account account = (Account) model.account.elementAt(i);
						WeiboListItem li = new WeiboListItem(account.nick, account.sex, account.fensishu, "", i, this,
								list);
						li.setIcon(account.headIMG);
						list.addItem(li);
					}
					// A next-page entry appears only while more results remain: with count 45 and
					// pagesize 20, page 2 covers 40 so the entry shows, but page 3 covers 60 so it
					// does not.
					if (model.count > model.pagesize * model.pageId) {
						ListItem li = new ListItem("下一页", -2, this, list, ListItem.MIDDLE);
						list.addItem(li);
					}
				}
			}
		}

		list.gotFocus((byte) 1);
		render();
	}

	public void listitemPressed(int id) {
		if (id >= 0) {
			// A non-negative id is the account's index in model.account, assigned as the loop
			// counter when the rows were built in update.
			cm.changeStageWithObject(viewID, ClientManager.USER_BOWEN_LIST, model.account.elementAt(id), false);
		} else {
			if (id == -1) {
				if (model.pageId > 1)
					model.getAcount(--model.pageId);
			} else if (id == -2) {
				model.getAcount(++model.pageId);
			} else if (id == -99) {
				model.getAcount(0);
			}
		}
	}

	public void tick(long time) {
		if (model.loadHead && !model.loading && model.account.size() > 0) {
			model.loadNextHead();
		}
	}

}
