/*
 * Lists the posts of one topic from a HuatiBowenListModel under a header showing the topic title.
 * The constructor lays out the header and the list, but init fills the list only if the model
 * already holds posts. After that, update(0) rebuilds the rows with previous-page and next-page
 * items around them, and update(1) refreshes head icons in place. Menu refresh and the page rows
 * call blm.getBowenList, and tick keeps fetching head images while blm.loadHead is set and no load
 * runs.
 */
package com.sina.weibo.view;

import com.sina.ui.BackItem;
import com.sina.ui.ListItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.MenuItem;
import com.sina.ui.WeiboListItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Bowen;
import com.sina.weibo.data.HuatiBowenListModel;

public class HuatiBowenListView extends AbstractView implements ListListener {
	
	private HuatiBowenListModel blm;
	/**
	 * Each label's index is the id handled in doMenuItem.
	 */
	private String[] menuItems = { "打开", "刷新", "发表微博", "返回我的首页"};

	public HuatiBowenListView(ClientManager cm, HuatiBowenListModel blm) {
		super(cm);
		viewID = ClientManager.HUATI_LIST_VIEW;
		this.blm = blm;
		BackItem li = new BackItem(new StringBuffer("话题：").append(blm.title).toString());
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);
		// The list takes all height below the header except the menu bar.
		list = new ListRollContainer(G.W, G.H - G.MenuBarHeight - li.getHeight());
		list.setPainty(li.getHeight());
		lrc.addItem(list);
		this.init();
	}

	private void init() {
		if (blm.bowenvc.size() > 0) {
			this.update(0);
		}
	}

	public void keyPressed(int keyCode) {
		if(menu.isOpen){
			this.menuKeyPressed(keyCode);
			return;
		}
		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_UP:
			if(list.movePre()){
				list.gotFocus((byte) 1);
			}
			break;
		case Tools.KEY_DOWN:
			if(list.moveNext()){
				list.gotFocus((byte) 0);
			}
			break;
		case Tools.KEY_LEFT:
		// Both the left key and the right soft key go back.
		case Tools.KEY_SOFTRIGHT:
			cm.back(false);
			break;
		case Tools.KEY_RIGHT:
			cm.changeStageWithId(viewID, ClientManager.SUIBIANLIST_VIEW, 0, false);
			break;
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		}
	}

	
	public void destroy(){

	}

	public void doMenuItem(int id) {
		switch(id){
		case 0:
			list.doEntry();
			break;
		case 1:
			// Requests page 0, then resets pageId to 1 so paging restarts from the first page.
			blm.getBowenList(0);
			blm.pageId = 1;
			break;
		case 2:
			cm.changeStageWithId(viewID, ClientManager.BOWENINPUT_VIEW, 0, false);//发表微博
			break;
		case 3:
			cm.backToMyList();//返回首页
			break;
		}
		this.closeMenuList();
	}
	
	public void update(int type) {
		if (type == 1){
			for(int i=0; i<blm.bowenvc.size(); i++){
				WeiboListItem li = null;
				if (blm.pageId > 1) {
					// A previous-page row at position 0 shifts post i to row i+1.
					li = (WeiboListItem) list.getItem(i + 1);
				} else {
					li = (WeiboListItem) list.getItem(i);
				}
				Bowen bowen = (Bowen) blm.bowenvc.elementAt(i);
				li.setIcon(bowen.headIcon);
			}
			this.render();
		}else if (type == 0) {
			list.removeAll();
			if (blm != null && blm.bowenvc != null) {
				if (blm.pageId > 1) {
					ListItem li = new ListItem("上一页", -1, this, list, ListItem.MIDDLE);
					list.addItem(li);
				}
				blm.loadList = false;
				for (int i = 0; i < blm.bowenvc.size(); i++) {
					Bowen bowen = (Bowen) blm.bowenvc.elementAt(i);
					WeiboListItem li = new WeiboListItem(
							bowen.userName, bowen.time,
							bowen.content, bowen.rtreason, i, this, list);
					li.setIcon(bowen.headIcon);
					// The picture marker shows only for posts with a non-empty picURL.
					if (bowen.picURL != null && !"".equals(bowen.picURL)) {
						li.showPic(true);
					}
					list.addItem(li);
				}
				// The next-page row is added only when count exceeds pagesize times pageId, e.g.
				// 25 > 10 × 2.
				if (blm.count > (blm.pagesize * blm.pageId)) {
					ListItem li = new ListItem("下一页", -2, this, list, ListItem.MIDDLE);
					list.addItem(li);
				}
				list.gotFocus((byte) 1);
			}
			this.render();
		}
	}

	public void listitemPressed(int id) {
		if(id >= 0){
			// Here the first argument is the post index rather than viewID, and the whole model
			// goes along, so the post view gets both.
			cm.changeStageWithObject(id, ClientManager.BOWEN_VIEW, blm, false);
		}else if(id == -1){
			if(blm.pageId > 1){
				blm.getBowenList(--blm.pageId);
			}
		}else if(id == -2){
			blm.getBowenList(++blm.pageId);
		}
	}

	protected void showMenu() {
		// Built only on the first open, since the entries never depend on state.
		if(menu.empty()){
			for(int i=0;i<menuItems.length;i++){
				MenuItem menuitem = new MenuItem(menuItems[i], i, this);
				menu.addItem(menuitem);
			}
		}
		super.openMenuList();
	}

	public void tick(long time) {
		if(blm.loadHead && !blm.loading){
			if (blm.bowenvc.size()>0) {
				blm.loadNextHead();
			}
		}
	}

}
