/*
 * Shows one page of posts from a BowenListModel, with a header that names the current user, a tab
 * bar, and optional previous-page and next-page rows. Row ids link taps to actions: an id of 0 or
 * more is an index into listModel.bowenvc and opens that post, -1 goes back a page, and -2 goes
 * forward a page. Paging changes listModel.pageId and asks the model for that page. update(0)
 * rebuilds every row, while update(1) only refreshes the icons of rows that already exist. tick
 * starts head-icon downloads one at a time.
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
import com.sina.weibo.data.BowenListModel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class BowenListView extends AbstractView implements ListListener,
		InputListener {

	/*
	 * 菜单元素s
	 */
	private String[] menuItems = { "打开", "发表微博", "搜索", "切换用户", "推荐好友", "检查更新",
			"退出" };

	/*
	 * 微博列表数据
	 */
	private BowenListModel listModel;

	public BowenListView(ClientManager cm, BowenListModel listModel) {
		super(cm);
		viewID = ClientManager.BOWENLIST_VIEW;
		this.listModel = listModel;
		init();
	}

	/* (non-Javadoc)
	 * @see com.sina.weibo.view.AbstractView#keyPressed(int)
	 */
	public void keyPressed(int keyCode) {

		if (menu.isOpen) {
			/*
			 * 菜单响应按键
			 */
			menuKeyPressed(keyCode);
			return;
		}
		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_UP:
			// Focus is requested again only when the move reports true.
			if (list.movePre()) {
				list.gotFocus((byte) 1);
			}

			break;
		case Tools.KEY_DOWN:
			if (list.moveNext()) {
				list.gotFocus((byte) 0);
			}

			break;
		// The right key switches to the view at ClientManager.ATLIST_VIEW.
		case Tools.KEY_RIGHT:
			cm.changeStageWithId(viewID, ClientManager.ATLIST_VIEW, 0, false);
			break;
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_SOFTRIGHT:
			/*
			 * 刷新
			 */
			listModel.getBowenList(0, 0);
			listModel.pageId = 1;
			break;
		}
	}

	/**
	 * 退出和方法
	 */
	public void destroy() {
	}

	/* (non-Javadoc)
	 * @see com.sina.weibo.view.AbstractView#doMenuItem(int)
	 */
	public void doMenuItem(int id) {
		switch (id) {
		case 0:// 打开
			list.doEntry();
			break;
		case 1:// 发表微博
			cm.changeStageWithId(viewID, ClientManager.BOWENINPUT_VIEW, 0, false);
			break;
		case 2:// 搜索
			cm.search();
			break;
		case 3: // 切换用户
			cm.changeStageWithId(viewID, ClientManager.ACCOUNTVIEW, 0, false);
			break;
		case 4:// 推荐好友
			new InputBox("手机号：", "", 17, TextField.PHONENUMBER,
					this, 1);
			break;
		case 5: // 检查更新
			cm.send_manualUpdate();
			break;
		case 6:// 退出
			cm.quit();
			break;
		}
		closeMenuList();
	}

	/**
	 * 初始化
	 */
	private void init() {
		BackItem li = new BackItem("当前用户：" + cm.currentAccount.nick);
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);
		TabBar tb = new TabBar(G.TabItems, 0);
		tb.setPainty(li.getHeight());
		list = new ListRollContainer(G.W, G.H - li.getHeight()
				- G.MenuBarHeight - tb.getHeight());
		list.setPainty(li.getHeight() + tb.getHeight());
		lrc.addItem(list);
		lrc.addItem(tb);
		menu.setRight("刷新");
		// Rows are built here only if the model already holds posts.
		if (listModel.bowenvc.size() > 0)
			update(0);
	}

	public void update(int type) {
		/*
		 * 重写update方法，清除已有的列表项。
		 */
		if (type == 1) {
			// 只刷新已有条目的头像
			for (int i = 0; i < listModel.bowenvc.size(); i++) {
				WeiboListItem li = null;
				// From page 2 on, row 0 is the previous-page row, so post i sits at list index i +
				// 1; on page 2, post 0 is row 1. This relies on the rows having been built by
				// update(0) in bowenvc order.
				if (listModel.pageId > 1) {
					li = (WeiboListItem) list.getItem(i + 1);
				} else {
					li = (WeiboListItem) list.getItem(i);
				}
				Bowen bowen = (Bowen) listModel.bowenvc.elementAt(i);
				li.setIcon(bowen.headIcon);
			}
			render();
		} else if (type == 0) {
			list.removeAll();
			if (listModel != null && listModel.bowenvc != null) {
				if (listModel.pageId > 1) {
					ListItem li = new ListItem("上一页", -1, this, list,
							(byte) 1);
					list.addItem(li);
				}
				listModel.loadList = false;
				for (int i = 0; i < listModel.bowenvc.size(); i++) {
					Bowen bowen = (Bowen) listModel.bowenvc.elementAt(i);
					// The item id i is the post's index in bowenvc, and listitemPressed uses it to
					// open the post.
					WeiboListItem li = new WeiboListItem(bowen.userName, bowen.time,
							bowen.content, bowen.rtreason, i, this, list);
					li.setIcon(bowen.headIcon);
					if( bowen.picURL!=null && !"".equals(bowen.picURL) )
						li.showPic(true);
					list.addItem(li);
				}
				// The next-page row appears only when the last fetch filled a whole page. For
				// example, with a page size of 20 it shows for 20 posts but not for 13, and never
				// for 0.
				if (listModel.count == listModel.pagesize && listModel.count != 0) {
					ListItem li = new ListItem(
							"下一页", -2, this, list,
							(byte) 1);
					list.addItem(li);
				}
				/*
				 * 当updata后，需要恢复焦点项。
				 */
				list.gotFocus((byte) 1);
			}
			render();
		}
	}

	/* (non-Javadoc)
	 * @see com.sina.ui.ListListener#listitemPressed(int)
	 */
	public void listitemPressed(int id) {
		if (id >= 0) {// 查看微博详情
			try {
				cm.changeStageWithObject(id, ClientManager.BOWEN_VIEW, listModel, false);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else if (id == -1) {// 上一页
			if (listModel.pageId > 1) {
				// pageId is decremented before the request, so the model is asked for the new page
				// number.
				listModel.getBowenList(--listModel.pageId, 0);
			}
		} else if (id == -2) {// 下一页
			listModel.getBowenList(++listModel.pageId, 0);
		}
	}

	/**
	 * 打开菜单
	 */
	protected void showMenu() {
		// The menu is built only while it is empty. Whether 打开 appears depends on whether there
		// were posts when the menu was first opened.
		if (menu.empty()) {
			for (int i = 0; i < menuItems.length; i++) {
				if (listModel.bowenvc.size() > 0 || i != 0) {
					MenuItem menuitem = new MenuItem(menuItems[i], i, this);
					menu.addItem(menuitem);
				}
			}
		}
		openMenuList();
	}

	/**
	 * 下载头像
	 * @param time 时间戳
	 */
	public void tick(long time) {
		// Loads the next head icon only when the model asks for icons, is not already loading, and
		// holds posts.
		if (listModel.loadHead && (!listModel.loading)
				&& listModel.bowenvc.size() > 0)
			listModel.loadNextHead();
	}

	/**
	 * 短信回调
	 */
	public void setText(String text, int id) {
		// A null or empty phone number sends nothing.
		if (text == null || "".equals(text)) {

		} else {
			// The invitation text ends with the current account's uid.
			String content = "Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/"
					+ cm.currentAccount.uid;
			SMSManager.sendSMS(content, text);
		}
	}

	public void moveTo(int from) {
		if( list != null ){
			// Moves focus down from wherever it is, one row per step. The list scrolls by the
			// positions that paint sets, so each step is painted first, off screen, as the canvas
			// is not shown yet.
			Graphics g = Image.createImage(G.W, G.H).getGraphics();
			g.setFont(G.SHOW_FONT);
			// For example, from = 3 paints and moves three times, leaving focus three rows below
			// its starting row.
			for( int i = 0;i < from;i ++ ){
				paint(g);
				list.moveNext();
			}
		}
	}
	
}
