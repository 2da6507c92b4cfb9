/*
 * Shows one page of accounts from a WebAccountListModel as a scrolling list under a current-user
 * header and a tab bar. Keys, menu picks and list presses either call back into that model
 * (paging, refresh, sending) or switch to other ClientManager stages. update(0) rebuilds the rows,
 * while update(1) only swaps head images into rows that already exist. tick keeps asking the model
 * for head images while they are pending and no load runs. Text typed into the InputBoxes opened
 * here comes back through setText and is routed by box id.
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
import com.sina.weibo.data.Account;
import com.sina.weibo.data.WebAccountListModel;

import javax.microedition.lcdui.TextField;

public class GuanzhuListView extends AbstractView implements ListListener,
		InputListener {

	/**
	 * Model shared with the caller; its type picks the selected tab and where the right key leads
	 * (0 goes to FENSI_LIST, any other value to MYBOLG_VIEW).
	 */
	private WebAccountListModel blm;
	/**
	 * The array index of each label is the id doMenuItem switches on, so reordering these breaks
	 * the menu actions.
	 */
	private String[] menuItems = { "打开", "发表微博", "发私信", "搜索", "切换用户", "推荐好友",
			"退出" };

	public GuanzhuListView(ClientManager cm, WebAccountListModel blm) {
		super(cm);
		viewID = ClientManager.GUANZHU_LIST;
		this.blm = blm;
		init();
	}

	public void keyPressed(int keyCode) {
		// While the menu is open every key goes to the menu and none reaches the list.
		if (menu.isOpen) {
			this.menuKeyPressed(keyCode);
			return;
		}
		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_UP:
			if (list.movePre()) {
				list.gotFocus((byte) 1);
			}
			break;
		case Tools.KEY_DOWN:
			if (list.moveNext()) {
				list.gotFocus((byte) 0);
			}
			break;
		case Tools.KEY_LEFT:
			cm.back(false);
			break;
		case Tools.KEY_RIGHT:
			if (blm.type == 0) {
				cm.changeStageWithId(viewID, ClientManager.FENSI_LIST, 0, false);
			} else {
				cm.changeStageWithId(viewID, ClientManager.MYBOLG_VIEW, 0, false);
			}
			break;
		case Tools.KEY_SOFTRIGHT:
			// Refresh asks for page 0, then sets pageId to 1 so the paging rows start from the
			// first page.
			blm.getAcount(0);
			blm.pageId = 1;
			break;
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		default:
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
			cm.changeStageWithId(viewID, ClientManager.BOWENINPUT_VIEW, 0, false);
			break;
		case 2:
			// Each WeiboListItem's ID is its index into blm.account, set in update, so it finds
			// the recipient's uid and nick.
			Object o = list.getFocusItem();
			if (o instanceof WeiboListItem) {
				int id = ((WeiboListItem) o).getID();
				touid = ((Account) blm.account.elementAt(id)).uid;
				// Box id 2 marks a private message (up to 300 chars); setText sends it to touid.
				new InputBox(new StringBuffer("给").append(
						((Account) blm.account.elementAt(id)).nick).append(
						"回信：").toString(), "", 300, TextField.ANY, this, 2);
			}
			break;
		case 3:
			cm.search();// 搜索
			break;
		case 4:
			cm.changeStageWithId(viewID, ClientManager.ACCOUNTVIEW, 0, false);// 切换用户
			break;
		case 5:// 推荐好友
			// Box id 1 marks an SMS invitation; the entered phone number becomes the SMS target.
			new InputBox("手机号：", "", 17, TextField.PHONENUMBER, this, 1);
			break;
		case 6:
			cm.quit();
			break;
		}
		super.closeMenuList();
	}

	private void init() {
		BackItem li = new BackItem(new StringBuffer("当前用户：").append(
				cm.currentAccount.nick).toString());
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);
		// The tab index is offset by blm.type, so type 0 selects tab 4.
		TabBar tb = new TabBar(G.TabItems, 4 + blm.type);
		tb.setPainty(li.getHeight());
		// The list fills the screen height left after the header, the menu bar and the tab bar.
		list = new ListRollContainer(G.W, G.H - li.getHeight()
				- G.MenuBarHeight - tb.getHeight());
		list.setPainty(li.getHeight() + tb.getHeight());
		lrc.addItem(list);
		lrc.addItem(tb);
		menu.setRight("刷新");
		this.update(0);
	}

	public void update(int type) {
		if (blm.account.size() > 0) {
			if (type == 1) {
				for (int i = 0; i < blm.account.size(); i++) {
					WeiboListItem li = null;
					// When pageId is above 1, row 0 is the previous-page item, so account i sits
					// at row i+1; on page 2, account 0 is row 1.
					if (blm.pageId > 1) {
						li = (WeiboListItem) list.getItem(i + 1);
					} else {
						li = (WeiboListItem) list.getItem(i);
					}

					Account bowen = (Account) blm.account.elementAt(i);
					li.setIcon(bowen.headIMG);
				}
				this.render();
				// Returning here skips the gotFocus below, so refreshing icons leaves focus where
				// it was.
				return;
			} else if (type == 0) {
				list.removeAll();
				if (blm != null && blm.account != null) {
					if (blm.pageId > 1) {
						ListItem li = new ListItem("上一页", -1, this, list, ListItem.MIDDLE);
						list.addItem(li);
					}
					blm.loadList = false;
					for (int i = 0; i < blm.account.size(); i++) {
						Account bowen = (Account) blm.account.elementAt(i);
						WeiboListItem li = new WeiboListItem(bowen.nick, bowen.sex,
								bowen.fensishu, "", i, this, list);

						li.setIcon(bowen.headIMG);

						list.addItem(li);
					}
					// A next-page row appears only if more accounts exist beyond this page:
					// pagesize 20, pageId 2, count 45 gives 45 > 40.
					if (blm.count > (blm.pagesize * blm.pageId)) {
						ListItem li = new ListItem("下一页", -2, this, list, ListItem.MIDDLE);
						list.addItem(li);
					}
				}
			}
		} else {
			list.removeAll();
			// Id -99 makes listitemPressed reload page 0.
			ListItem li = new ListItem("请刷新数据", -99, this, list, ListItem.MIDDLE);
			list.addItem(li);
		}
		list.gotFocus((byte) 1);
		this.render();

	}

	public void listitemPressed(int id) {
		// Non-negative ids are account indices; -1, -2 and -99 are the previous, next and refresh
		// rows. The prefix operators change pageId before the request.
		if (id >= 0) {
			cm.changeStageWithObject(viewID, ClientManager.USER_BOWEN_LIST,
					blm.account.elementAt(id), false);
		} else if (id == -1) {
			if (blm.pageId > 1) {
				blm.getAcount(--blm.pageId);
			}
		} else if (id == -2) {
			blm.getAcount(++blm.pageId);
		} else if (id == -99) {
			blm.getAcount(0);
		}
	}

	protected void showMenu() {
		// Rebuilt on every open because entry 2 (private message) is hidden when there are no
		// accounts or type is 0.
		menu.clear();
		for (int i = 0; i < menuItems.length; i++) {
			if (blm.account.size() == 0 || blm.type == 0) {
				if (i == 2) {
					continue;
				}
			}
			MenuItem menuitem = new MenuItem(menuItems[i], i, this);
			menu.addItem(menuitem);
		}
		super.openMenuList();
	}

	public void tick(long time) {
		if (blm.loadHead && !blm.loading) {
			if (blm.account.size() > 0) {
				blm.loadNextHead();
			}
		}
	}

	/**
	 * Set by doMenuItem before the message box opens, read by setText for id 2.
	 */
	private String touid;

	public void setText(String text, int id) {
		// Null or empty input is ignored for both boxes.
		if (text != null && !"".equals(text)) {
			if (id == 1) {
				SMSManager
						.sendSMS(
								new StringBuffer(
										"Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/")
										.append(cm.currentAccount.uid)
										.toString(), text);
			} else if (id == 2) {
				blm.sendSixin(text, touid);
			}
		}
	}
}
