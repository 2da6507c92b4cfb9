/*
 * Shows a paged list of posts from the model, under a header that names the current user or a
 * guest, a tab bar whose items depend on login state and model.type, and an options menu.
 * update(0) rebuilds the rows from model.bowenvc, marks rows whose post has a picture URL, and
 * adds page entries, or a -99 refresh entry when the list is empty. update(1) only updates head
 * icons, and tick keeps asking the model for the next head image while it is idle. Posting and
 * searching from the menu need a logged-in account, and the invite entry asks for a phone number
 * that setText sends an invitation message to.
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
import com.sina.weibo.comm.SMSManager;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Bowen;
import com.sina.weibo.data.SuibianListModel;

import javax.microedition.lcdui.TextField;

/**
 * 随便看看视图
 * 
 */
public class SuibianListView extends AbstractView implements ListListener, InputListener {

	/**
	 * Each position here is the id handled in doMenuItem, because showMenu gives every item its
	 * array index.
	 */
	private String[] menuItems = { "打开", "发表微博", "搜索", "切换用户", "推荐好友", "退出" };

	/**
	 * 数据模型
	 */
	private SuibianListModel model;

	public SuibianListView(ClientManager cm, SuibianListModel model) {
		super(cm);
		viewID = ClientManager.SUIBIANLIST_VIEW;
		this.model = model;
		init();
	}

	public void keyPressed(int keyCode) {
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
			if (cm.currentAccount != null || model.type != 1)
				cm.back(false);
			break;
		case Tools.KEY_RIGHT:
			// Right moves to the recommended-accounts view only when model.type is 1.
			if (model.type == 1)
				cm.changeStageWithId(viewID, ClientManager.TUIJIAN_ACCOUNT, 0, false);
			break;
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_SOFTRIGHT:
			// The right soft key, labelled as refresh in init, reloads from page 0 and then sets
			// pageId to 1.
			model.getBowenList(0);
			model.pageId = 1;
			break;

		}
	}

	public void destroy() {
	}

	public void doMenuItem(int id) {

		switch (id) {

		case 0:
			list.doEntry();
			break;
		case 1:
			// A guest gets a registration prompt instead; the break leaves the switch, so
			// closeMenuList still runs.
			if (cm.currentAccount == null) {
				cm.showRegAlert("只有登录用户才能使用该功能！");
				break;
			}
			cm.changeStageWithId(viewID, ClientManager.BOWENINPUT_VIEW, 0, false);
			break;

		case 2:
			if (cm.currentAccount == null) {
				cm.showRegAlert("只有登录用户才能使用该功能！");
				break;
			}
			cm.search();
			break;
		case 3:
			cm.changeStageWithId(viewID, ClientManager.ACCOUNTVIEW, 0, false);
			break;
		case 4:
			// Asks for a phone number of up to 17 characters; the entered number comes back
			// through setText.
			new InputBox("手机号：", "", 17, TextField.PHONENUMBER, this, 1);
			break;
		case 5:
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
		TabBar tb = null;
		// A guest gets the common tab set and a logged-in user the full set, and model.type
		// chooses the second TabBar argument within each set.
		if (cm.currentAccount == null) {
			if (model.type == 1)
				tb = new TabBar(G.CommTabItems, 0);
			else
				tb = new TabBar(G.CommTabItems, 2);
		} else {
			if (model.type == 1)
				tb = new TabBar(G.TabItems, 7);
			else
				tb = new TabBar(G.TabItems, 9);
		}
		tb.setPainty(li.getHeight());

		list = new ListRollContainer(G.W, G.H - li.getHeight() - G.MenuBarHeight - tb.getHeight());
		list.setPainty(li.getHeight() + tb.getHeight());
		lrc.addItem(list);

		lrc.addItem(tb);
		menu.setRight("刷新");
		update(0);
	}

	public void update(int type) {
		if (model.bowenvc.size() > 0) {
			if (type == 1) {
				for (int i = 0; i < model.bowenvc.size(); i++) {
					WeiboListItem li = null;
					if (model.pageId > 1)
						li = (WeiboListItem) list.getItem(i + 1);
					else
						li = (WeiboListItem) list.getItem(i);
					Bowen bowen = (Bowen) model.bowenvc.elementAt(i);
					li.setIcon(bowen.headIcon);
				}
				render();
				return;

			}
			if (type == 0) {
				list.removeAll();
				if (model != null && model.bowenvc != null) {
					if (model.pageId > 1) {
						ListItem li = new ListItem("上一页", -1, this, list, ListItem.MIDDLE);
						list.addItem(li);
					}
					model.loadList = false;
					for (int i = 0; i < model.bowenvc.size(); i++) {
						Bowen bowen = (Bowen) model.bowenvc.elementAt(i);
						WeiboListItem li = new WeiboListItem(bowen.userName, bowen.time, bowen.content, bowen.rtreason,
								i, this, list);
						li.setIcon(bowen.headIcon);
						// Only posts with a non-empty picture URL get the picture marker on their
						// row.
						if (bowen.picURL != null && !"".equals(bowen.picURL)) {
							li.showPic(true);
						}
						list.addItem(li);
					}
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
			// Unlike the other list views, this one passes the row index as the first argument and
			// the whole model as the object.
			cm.changeStageWithObject(id, ClientManager.BOWEN_VIEW, model, false);
		} else {
			if (id == -1) {
				if (model.pageId > 1)
					model.getBowenList(--model.pageId);
			} else if (id == -2) {
				model.getBowenList(++model.pageId);
			} else if (id == -99) {
				// The refresh entry resets pageId to 1 before it reloads, while the soft-key
				// refresh sets it after the call.
				model.pageId = 1;
				model.getBowenList(0);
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
		if (model.loadHead && !model.loading && model.bowenvc.size() > 0) {
			model.loadNextHead();
		}
	}

	public void setText(String text, int id) {
		if (text == null || "".equals(text))
			return;
		// The invitation includes the sender's uid only for a logged-in user; the entered text is
		// used as the recipient number.
		if (cm.currentAccount != null) {
			SMSManager.sendSMS("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/"
					+ cm.currentAccount.uid, text);
		} else {
			SMSManager.sendSMS("Hi，看看大家都在聊什么？加入新浪微博,随时随地分享新鲜事儿!\nhttp://t.sina.cn/", text);
		}
	}

}
