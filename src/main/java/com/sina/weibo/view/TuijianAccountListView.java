/*
 * Shows a list of recommended accounts taken from a TuijianAccountListModel, under a header with
 * the current user's nick and a tab bar. init lays out the header, list and tab bar and then calls
 * update(0), which rebuilds the list items from model.account; update(1) only swaps icons on items
 * that already exist. tick asks the model for the next head image while loadHead is set and no
 * load is running. Key presses move focus, go back, refresh through model.getAcount or switch
 * stage, while several menu actions and item presses are refused for guests. setText receives the
 * phone number typed for menu item 4 and sends an invitation SMS.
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
import com.sina.weibo.data.TuijianAccountListModel;

import javax.microedition.lcdui.TextField;

/**
 * 推荐帐号列表
 */
public class TuijianAccountListView extends AbstractView implements ListListener, InputListener {

	/**
	 * Each entry's array index becomes its menu item id in doMenuItem, so reordering changes which
	 * action runs.
	 */
	private String menuItems[] = {"打开", "发表微博", "搜索", "切换用户", "推荐好友", "退出"};
	private TuijianAccountListModel model;



	public TuijianAccountListView(ClientManager cm, TuijianAccountListModel model) {
		super(cm);
		viewID = ClientManager.TUIJIAN_ACCOUNT;
		this.model = model;
		
		init();
	}

	/**
	 * Soft-left and fire are handed to AbstractView, left goes back, soft-right refreshes from the
	 * model, and right switches to the TUIJIANLIST_VIEW stage.
	 */
	public void keyPressed(int keyCode) {
		if(menu.isOpen) {
			menuKeyPressed(keyCode);
			return;
		}
		
		byte keyType = Tools.keyCompare(keyCode);
		switch(keyType) {
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_LEFT:
			cm.back(false);
			break;
		case Tools.KEY_UP:
			// Focus is only updated when the move succeeded, with 1 after moving up and 0 after
			// moving down.
			if(list.movePre())
				list.gotFocus((byte) 1);
			break;
		case Tools.KEY_DOWN:
			if(list.moveNext())
				list.gotFocus((byte) 0);
			break;
		case Tools.KEY_SOFTRIGHT:
			model.getAcount();
			break;
		case Tools.KEY_RIGHT:
			cm.changeStageWithId(this.viewID, ClientManager.TUIJIANLIST_VIEW, 0, false);
			break;

		}
	}

	public void destroy() {
	}

	public void doMenuItem(int id) {
		// Guests are stopped for ids 0, 1 and 2 (open, post, search), while switching user,
		// inviting and quitting stay open to them; the menu is still closed before returning.
		if(cm.currentAccount == null&&id<3) {
			cm.showRegAlert("只有登录用户才能使用该功能！");
			closeMenuList();
			return;
		}
		switch(id) {
		case 0:
			list.doEntry();
			break;
		case 3:
			cm.changeStageWithId(this.viewID, ClientManager.ACCOUNTVIEW, 0, false);
			break;
		case 1:
			cm.changeStageWithId(this.viewID, ClientManager.BOWENINPUT_VIEW, 0, false);
			break;
		case 2:
			cm.search();
			break;
		case 4:
			// Phone-number input of at most 17 characters; the entered text returns through
			// setText with id 1.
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
		if(cm.currentAccount == null)
			li = new BackItem("当前用户：微博游客");
		else
			li = new BackItem("当前用户：" + cm.currentAccount.nick);
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);

		// Guests get G.CommTabItems with 1, logged-in users G.TabItems with 8.
		TabBar tb = null;
		if(cm.currentAccount == null)
			tb = new TabBar(G.CommTabItems,1);
		else
			tb = new TabBar(G.TabItems,8);
		tb.setPainty(li.getHeight());
		// The list gets the height left after the header, the tab bar and G.MenuBarHeight, and is
		// drawn just below the header and tab bar.
		list = new ListRollContainer(G.W, G.H-li.getHeight()-G.MenuBarHeight-tb.getHeight());
		list.setPainty(li.getHeight()+tb.getHeight());
		lrc.addItem(list);
		lrc.addItem(tb);
		menu.setRight("刷新");
		update(0);
	}

	/**
	 * Type 0 rebuilds all items and type 1 only refreshes icons; when the model has no accounts,
	 * either type shows a single "请刷新数据" item with id -99 that triggers a reload.
	 */
	public void update(int type) {
		if (model.account.size()>0) {
			if(type == 1) {
				for(int i=0; i<model.account.size(); i++) {
					// Assumes list item i is the WeiboListItem that update(0) built for account i.
					WeiboListItem li = (WeiboListItem) list.getItem(i);
					Account acc = (Account) model.account.elementAt(i);
					li.setIcon(acc.headIMG);
				}
				render();
				return;
			} else if(type == 0) {
				list.removeAll();

				if(model!=null&&model.account!=null){
					model.loadList = false;
					for(int i=0; i<model.account.size(); i++) {
						Account acc = (Account) model.account.elementAt(i);
						// The item id is the account index i, which listitemPressed uses to look
						// up model.account.
						WeiboListItem li = new WeiboListItem(acc.nick, acc.sex, acc.fensishu, "", i, this, list);
						li.setIcon(acc.headIMG);	
					list.addItem(li);
					}
				}
			}
		} else {
			list.removeAll();
			ListItem li = new ListItem("请刷新数据", -99, this, list, ListItem.MIDDLE);
			list.addItem(li);
		}
		// Reached only after a full rebuild or the empty case, since type 1 has already returned.
		list.gotFocus((byte) 1);
		render();
	}

	public void listitemPressed(int id) {
		// Non-negative ids are account indexes; opening a user's posts is refused for guests.
		if(id >= 0) {
			if(cm.currentAccount == null)
				cm.showRegAlert("只有登录用户才能使用该功能！");
			else
				cm.changeStageWithObject(this.viewID, ClientManager.USER_BOWEN_LIST, model.account.elementAt(id), false);
		}
		//按回车更新数据
		else if(id==-99){
			model.getAcount();
		
		}
	}

	/** 显示菜单列表
	 */
	protected void showMenu() {		
		
		// The menu entries are built on first open and reused afterwards.
		if (menu.empty()) {
			for (int i=0; i<menuItems.length; i++) {
				MenuItem menuitem = new MenuItem(menuItems[i], i, this);
				menu.addItem(menuitem);
			}
		}
		openMenuList();
	}

	public void tick(long time) {
		if(model.loadHead) {
			// At most one head-image request per tick, and none while the model is already
			// loading.
			if(!model.loading&&model.account.size() >0){
				model.loadNextHead();
			}
		}
	}

	public void setText(String text, int id) {
		// Null or empty input sends nothing; a logged-in user's invitation carries their uid.
		if(text != null && !"".equals(text)) {
			if(cm.currentAccount != null)
				SMSManager.sendSMS("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/" + cm.currentAccount.uid, text);
			else
				SMSManager.sendSMS("Hi，看看大家都在聊什么？加入新浪微博,随时随地分享新鲜事儿!\nhttp://t.sina.cn/", text);

		}
	}
}
