/*
 * Shows the current user's private messages as a paged list, under a header that names the user
 * and a tab bar, with an options menu to open, reply, post, search or quit. update(0) rebuilds the
 * list from model.sixinvc and adds previous-page and next-page entries with negative ids; when
 * there are no messages it adds a single refresh entry with id -99 instead. update(1) only updates
 * head icons on rows that already exist, and tick pulls the next head image while the model is
 * idle. A reply takes two steps: doMenuItem stores the sender's uid in touid and opens an input
 * box, and setText later sends the typed text to that uid.
 */
package com.sina.weibo.view;

import com.sina.ui.BackItem;
import com.sina.ui.InputBox;
import com.sina.ui.InputListener;
import com.sina.ui.ListItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.MenuItem;
import com.sina.ui.TabBar;
import com.sina.ui.WeiboListItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Sixin;
import com.sina.weibo.data.SixinListModel;

import javax.microedition.lcdui.TextField;

/**
 * 私信列表视图
 * 
 */
public class SixinListView extends AbstractView implements ListListener, InputListener {

	private String[] menuItems = { "打开", "回信", "发表微博", "搜索", "退出" };
	private SixinListModel model;
	/**
	 * Holds the uid of the message being answered; it is set when the reply box opens and read by
	 * setText.
	 */
	private String touid;

	public SixinListView(ClientManager cm, SixinListModel model) {
		super(cm);
		viewID = ClientManager.SIXINLIST_VIEW;
		this.model = model;
		init();
	}

	public void keyPressed(int keyCode) {
		// While the menu is open, every key goes to the menu and none reaches the list.
		if (menu.isOpen) {
			menuKeyPressed(keyCode);
			return;
		}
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
		case Tools.KEY_LEFT:
			// Left goes back unless no account is logged in and model.type is 1 at the same time.
			if (cm.currentAccount != null || model.type != 1)
				cm.back(false);
			break;
		case Tools.KEY_RIGHT:
			try {
				cm.changeStageWithId(viewID, ClientManager.GUANZHU_LIST, 0, false);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
			break;
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_SOFTRIGHT:
			// The right soft key, labelled as refresh in init, reloads from page 0 and then sets
			// pageId to 1 so that paging restarts from the first page.
			model.getSixinList(0);
			model.pageId = 1;
			break;

		}
	}

	public void destroy() {
	}

	public void doMenuItem(int mid) {
		switch (mid) {

		case 0:
			list.doEntry();
			break;
		case 1:
			// Only rows built as WeiboListItem carry a message index, so a focused row of any
			// other kind opens no reply box.
			if (list.getFocusItem() instanceof WeiboListItem) {
				int id = ((WeiboListItem) list.getFocusItem()).getID();
				touid = ((Sixin) model.sixinvc.elementAt(id)).uid;
				new InputBox("给" + ((Sixin) model.sixinvc.elementAt(id)).nick + "回信：", "", 300, TextField.ANY, this, 1);
			}

			break;
		case 2:
			cm.changeStageWithId(viewID, ClientManager.BOWENINPUT_VIEW, 0, false);
			break;
		case 3:
			cm.search();
			break;
		case 4:
			cm.quit();
			break;
		}

		closeMenuList();
	}

	private void init() {
		BackItem li = null;
		if (cm.currentAccount == null)
			li = new BackItem("当前用户：微博游客");
		else
			li = new BackItem("当前用户：" + cm.currentAccount.nick);
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);

		TabBar tb = new TabBar(G.TabItems, 3);
		tb.setPainty(li.getHeight());

		list = new ListRollContainer(G.W, G.H - li.getHeight() - G.MenuBarHeight - tb.getHeight());
		list.setPainty(li.getHeight() + tb.getHeight());
		lrc.addItem(list);

		lrc.addItem(tb);
		menu.setRight("刷新");
		update(0);
	}

	public void update(int type) {
		if (model.sixinvc.size() > 0) {
			if (type == 1) {
				for (int i = 0; i < model.sixinvc.size(); i++) {
					WeiboListItem li = null;
					// When pageId is above 1, row 0 is the previous-page entry, so message i is
					// found at row i + 1.
					if (model.pageId > 1)
						li = (WeiboListItem) list.getItem(i + 1);
					else
						li = (WeiboListItem) list.getItem(i);
					Sixin sixin = (Sixin) model.sixinvc.elementAt(i);
					li.setIcon(sixin.headIcon);
				}
				render();
				return;

			}
			if (type == 0) {
				list.removeAll();
				if (model != null && model.sixinvc != null) {
					if (model.pageId > 1) {
						ListItem li = new ListItem("上一页", -1, this, list, ListItem.MIDDLE);
						list.addItem(li);
					}
					model.loadList = false;
					for (int i = 0; i < model.sixinvc.size(); i++) {
						Sixin sixin = (Sixin) model.sixinvc.elementAt(i);
						WeiboListItem li = new WeiboListItem(sixin.shownick, sixin.time, sixin.content, "", i, this,
								list);
						li.setIcon(sixin.headIcon);
						list.addItem(li);
					}
					// The next-page entry is added only while count exceeds the messages covered
					// so far; for example, count 25 with pagesize 10 shows it on page 2 (20
					// covered) but not on page 3 (30 covered).
					if (model.count > model.pagesize * model.pageId) {
						ListItem li = new ListItem("下一页", -2, this, list, ListItem.MIDDLE);
						list.addItem(li);
					}
				}
			}
		} else {
			list.removeAll();
			ListItem li = new ListItem("请刷新数据", -99, this, list, ListItem.MIDDLE);
			list.addItem(li);
		}
		list.gotFocus((byte) 1);
		render();
	}

	public void listitemPressed(int id) {
		if (id >= 0) {
			cm.changeStageWithObject(viewID, ClientManager.USER_SIXIN_VIEW, model.sixinvc.elementAt(id), false);
		} else {
			if (id == -1) {
				if (model.pageId > 1)
					model.getSixinList(--model.pageId);
			} else if (id == -2) {
				model.getSixinList(++model.pageId);
			} else if (id == -99) {
				model.getSixinList(0);
			}
		}
	}

	protected void showMenu() {
		if (menu.empty()) {
			for (int i = 0; i < menuItems.length; i++) {
				MenuItem menuitem = new MenuItem(menuItems[i], i, this);
				menu.addItem(menuitem);
			}
		}
		openMenuList();
	}

	public void tick(long time) {
		if (model.loadHead && !model.loading && model.sixinvc.size() > 0) {
			model.loadNextHead();
		}
	}

	public void setText(String text, int id) {
		// Null or empty text sends nothing.
		if (text == null || "".equals(text))
			return;
		model.sendSixin(text, touid);
	}

}
