/*
 * Paged list of posts for the current account, shown under a user title bar and a tab bar. Its
 * model fetches pages by pageId. update rebuilds the list with optional previous-page and
 * next-page entries around one item per post, or shows a single refresh prompt when there are no
 * posts. Ticks ask the model to load head icons, and update with type 1 then only copies icons
 * into the existing items. The menu opens, composes, searches, switches user, invites a friend by
 * SMS or quits.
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
import com.sina.weibo.data.AtListModel;
import com.sina.weibo.data.Bowen;

import javax.microedition.lcdui.TextField;

public class AtListView extends AbstractView implements ListListener,InputListener {

	private String[] menuItems = {"打开", "发表微博", "搜索", "切换用户", "推荐好友", "退出"};
	private AtListModel blm;
	public AtListView(ClientManager cm, AtListModel blm) {
		super(cm);
		viewID = ClientManager.ATLIST_VIEW;
		this.blm = blm;
		init();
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
			if (list.movePre()) {
				list.gotFocus((byte) 1/*UP*/);
			}
			break;
		case Tools.KEY_DOWN:
			if (list.moveNext()) {
				list.gotFocus((byte) 0/*DOWN*/);
			}
			break;
		case Tools.KEY_LEFT:
			cm.back(false);
			break;
		case Tools.KEY_RIGHT:
			//来自按键
			cm.changeStageWithId(viewID, ClientManager.PINLUN_LIST, 0, false);
			break;
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_SOFTRIGHT:
			// The right soft key is labelled refresh. It requests page 0 and sets pageId to 1, so
			// the rebuilt list has no previous-page entry.
			blm.getBowenList(0);
			blm.pageId = 1;
			break;
		}
	}
	public void destroy(){}
	public void doMenuItem(int id){
		switch (id) {
		case 0:
			list.doEntry();
			break;
		case 1:
			cm.changeStageWithId(viewID, ClientManager.BOWENINPUT_VIEW, 0, false);
			break;
		case 2:
			cm.search();
			break;
		case 3:
			cm.changeStageWithId(viewID, ClientManager.ACCOUNTVIEW, 0, false);
			break;
		case 4:
			new InputBox("手机号：","",17,TextField.PHONENUMBER,this,1);
			break;
		case 5:
			cm.quit();
			break;
		}
		closeMenuList();
	}
	private void init(){
		
		BackItem li = new BackItem(new StringBuffer("当前用户：").append(cm.currentAccount.nick).toString());
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);
		TabBar tb = new TabBar(G.TabItems,1);
		tb.setPainty(li.getHeight());
		
		// The list height is what remains after the title bar, tab bar and menu bar, and the list
		// is placed below the first two.
		list = new ListRollContainer(G.W,G.H-li.getHeight()-G.MenuBarHeight-tb.getHeight());
		list.setPainty(li.getHeight()+tb.getHeight());
		lrc.addItem(list);
		lrc.addItem(tb);

		menu.setRight("刷新");
		update(0);
	}
	public void update(int type){
		if(blm.bowenvc.size()>0){
			// Type 1 keeps the items and only updates their icons. When pageId is above 1 the
			// first item is the previous-page entry, so post i sits at position i+1.
			if(type==1){
				for(int i=0;i<blm.bowenvc.size();i++){
					WeiboListItem li = null;
					if(blm.pageId>1){//有上一页
						li = (WeiboListItem) list.getItem(i+1);
					}else{
						li = (WeiboListItem) list.getItem(i);
					}
					
					Bowen bowen = (Bowen) blm.bowenvc.elementAt(i);
					li.setIcon(bowen.headIcon);
				}
				render();
				return;
			}
			list.removeAll();
			if(blm!=null&&blm.bowenvc!=null){
				
				if(blm.pageId>1){//有上一页
					ListItem li = new ListItem("上一页", -1, this, list,ListItem.MIDDLE);
					list.addItem(li);
				}
				
				blm.loadList = false;

				for (int i = 0; i < blm.bowenvc.size(); i++) {
					Bowen bowen = (Bowen) blm.bowenvc.elementAt(i);
					WeiboListItem li = new WeiboListItem(bowen.userName,
							bowen.time, bowen.content,bowen.rtreason, i, this, list);
					li.setIcon(bowen.headIcon);

					if(bowen.picURL!=null&&!"".equals(bowen.picURL)){
						li.showPic(true);
                    }
					list.addItem(li);
				}

				// The next-page entry is shown while more posts remain. With count 45, pagesize 20
				// and pageId 2, 45 > 40, so it appears; on page 3, 45 > 60 fails, so it does not.
				if( blm.count>blm.pagesize*blm.pageId ){//有下一页
					ListItem li = new ListItem("下一页", -2, this, list,ListItem.MIDDLE);
					list.addItem(li);
				}
				
			} 
		}else{
			list.removeAll();
			ListItem li = new ListItem("请刷新数据", -99, this, list,ListItem.MIDDLE);
			list.addItem(li);		
		}
		// Focus is set on the rebuilt list before repainting, so the up and down keys act on it at
		// once.
		list.gotFocus((byte)1);
		render();
	}
	
	public void listitemPressed(int id) {
		if(id>=0){
			cm.changeStageWithObject(id,ClientManager.BOWEN_VIEW, blm,false);
		}else if(id==-1){
			// pageId is changed before the fetch, so it already names the page being requested.
			if(blm.pageId >1){
				blm.getBowenList(--blm.pageId);
			}
		}else if(id==-2){
			blm.getBowenList(++blm.pageId);
		}else if(id==-99){
			blm.getBowenList(0);
		}
	}
	
	protected void showMenu(){
		if (menu.empty()) {
			int menuNumber = menuItems.length;
			for (int i = 0; i < menuNumber; i++) {
				MenuItem menuitem = new MenuItem(menuItems[i], i, this);
				menu.addItem(menuitem);
			}
		}
		openMenuList();
	}
	
	public void tick(long l){
		// The next head-icon load starts only when the model flags icons as pending, no load is
		// running and there are posts.
		if(blm.loadHead && !blm.loading &&  blm.bowenvc.size()>0){
			blm.loadNextHead();
		}
	}

	public void setText(String text,int id1) {//用于邀请短信函数
		// When the entered phone number is non-empty, this sends it an invitation SMS that links
		// to the current account's uid.
		if(text!=null&&!"".equals(text))
			SMSManager.sendSMS("Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/"+cm.currentAccount.uid, text);
	}

	
}
