/*
 * Shows one user's posts from model.bowenvc beneath a HeadItem with that user's icon, nick,
 * follower count, sex and follow state, paging with "上一页" and "下一页" items. update(0) rebuilds the
 * current page, update(1) refreshes icons, and update(2) refreshes only the follow label. tick
 * keeps requesting head images while the model's loadHead flag is set and it is not loading. Item
 * presses open a post or change model.pageId and fetch that page; menu entries and header clicks
 * refresh, follow or unfollow via model.editUser, post, or go back to the home list.
 */
package com.sina.weibo.view;

import com.sina.ui.HeadItem;
import com.sina.ui.HeadListener;
import com.sina.ui.ListItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.MenuItem;
import com.sina.ui.WeiboListItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Bowen;
import com.sina.weibo.data.UserBowenListModel;

public class UserBowenListView extends AbstractView implements ListListener, HeadListener {
	
	private UserBowenListModel model;
	private HeadItem head;
	/**
	 * Entry 2's label is rewritten in showMenu to match the follow state.
	 */
	private String menuItems[] = {"打开", "刷新", "关注博主", "发表微博", "返回我的首页"};
	
	public UserBowenListView(ClientManager cm, UserBowenListModel model) {
		super(cm);
		viewID = ClientManager.USER_BOWEN_LIST;
		this.model = model;
		init();
	}
	
	public void keyPressed(int keyCode) {
		if(menu.isOpen) {
			menuKeyPressed(keyCode);
			return;
		}
		
		byte keyType = Tools.keyCompare(keyCode);
		switch(keyType) {
		case Tools.KEY_SOFTRIGHT:
			cm.back(false);
			break;
		case Tools.KEY_SOFTLEFT:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_FIRE:
			list.doEntry();
			break;
		case Tools.KEY_UP:
			if(list.movePre())
				list.gotFocus((byte) 1);
			break;
		case Tools.KEY_DOWN:
			if(list.moveNext())
				list.gotFocus((byte) 0);
			break;
		}
	}
	
	public void destroy() {
	}
	
	public void doMenuItem(int id){
		switch(id) {
		case 0:
			if(list.getItemNumber()==0){
				cm.showAlert("当前博文列表为空");
				cm.setWait(false);
			}
			else{
				list.doEntry();
			}
			break;
		case 1:
			model.getBowenList(0);
			// Refresh asks for page 0 and resets pageId to 1, so the next rebuild shows no
			// previous-page item.
			model.pageId = 1;
			break;
		case 2:
			model.editUser();
			break;
		case 3:
			cm.changeStageWithId(this.viewID, ClientManager.BOWENINPUT_VIEW, 0, false);
			break;
		case 4:
			cm.backToMyList();
			break;
		}
		closeMenuList();
	}
	
	
	private void init() {
		// Relation 4 or the viewer's own nick gives no follow label, relation 0 or 2 gives "未关注",
		// any other value "已关注"; cm.currentAccount's nick is read here, so it must be set.
		head = new HeadItem(model.account.headIMG, model.account.nick, model.account.fensishu, model.account.sex, (model.account.relation == 4||model.account.nick.equals(cm.currentAccount.nick))?null:((model.account.relation==0||model.account.relation==2)?"未关注":"已关注"), this);
		lrc.addItem(head);
		list = new ListRollContainer(G.W, G.H-G.MenuBarHeight-head.getHeight());
	    list.setPainty(head.getHeight());
		lrc.addItem(list);
		// With no posts yet the list stays empty until the model calls update.
		if(model.bowenvc.size() > 0) {
			update(0);
		}
		
	}
	
	public void update(int type) {
		if(type == 2) {
			head.setRelation((model.account.relation == 4)?null:((model.account.relation==0||model.account.relation==2)?"未关注":"已关注"));
			render();
			return;
		} else if(type == 1) {
			if(head.icon == null)
			head.icon = model.account.headIMG;
			
			for(int i=0; i<model.bowenvc.size(); i++) {
				WeiboListItem li = null;
				// On pages after the first, slot 0 holds the previous-page item, so post i sits at
				// list index i+1.
				if(model.pageId > 1)
					li = (WeiboListItem) list.getItem(i+1);
				else
					li = (WeiboListItem) list.getItem(i);
					Bowen bw = (Bowen) model.bowenvc.elementAt(i);
					li.setIcon(bw.headIcon);
			}
			render();
			return;
		} else if(type == 0) {
			list.removeAll();
			if(model != null && model.bowenvc != null) {
				if(model.pageId>1) { 
					ListItem li = new ListItem("上一页", -1, this, list, ListItem.MIDDLE);
					list.addItem(li);
				}
				model.loadList = false;
				for(int i=0;i<model.bowenvc.size();i++){
							Bowen bw = (Bowen) model.bowenvc.elementAt(i);
							WeiboListItem li = new WeiboListItem(bw.userName, bw.time, bw.content, bw.rtreason, i, this, list);
							li.setIcon(bw.headIcon);
							if(bw.picURL != null && !"".equals(bw.picURL)) li.showPic(true);
							list.addItem(li);
					
				}
				// Next-page appears only when more posts exist past this page: with pagesize 20
				// and pageId 2, count 45 shows it (45 > 40) but count 40 does not.
				if(model.count > model.pagesize * model.pageId)
					 list.addItem(new ListItem("下一页", -2, this, list, ListItem.MIDDLE));
			}
			list.gotFocus((byte) 1);
			
			render();
		}
	}



	public void listitemPressed(int id) {
	    if(id  >= 0) {
	    	try {
	    		// Passes the post index as the first argument along with the whole model; a
	    		// RuntimeException from the stage change is printed and ignored.
	    		cm.changeStageWithObject(id, ClientManager.BOWEN_VIEW, model, false);
	    	} catch (RuntimeException e) {
	    		e.printStackTrace();
	    	}
	    	
	    } else if(id == -1) {
	    	// Going back is skipped on page 1, so pageId never drops below 1; going forward has no
	    	// upper check here and relies on the next-page item only being shown when more posts
	    	// exist.
	    	if(model.pageId > 1)
	    	model.getBowenList(--model.pageId);
	    } else if(id == -2) {
	    	model.getBowenList(++model.pageId);
	    }
	}
	protected void showMenu(){
		
		// Rebuilt on every open because entries depend on state: open is hidden when the list is
		// empty and entry 2 is hidden for relation 4 or the viewer's own page; ids keep the array
		// index, so doMenuItem cases still match.
		menu.clear();
		for (int i=0; i<menuItems.length; i++) {
			if(i==0&&list.getItemNumber()==0)
			continue;
			if(i==2){
				if(model.account.relation == 4||model.account.nick.equals(cm.currentAccount.nick)) continue;
				if(model.account.relation==0||model.account.relation==2)
				menuItems[2] = "关注博主";
				else menuItems[2] = "取消关注";
				
			}
			MenuItem menuitem = new MenuItem(menuItems[i], i, this);
			menu.addItem(menuitem);
		}
		openMenuList();
	}
	
	public void tick(long time) {
		if(model.loadHead) {
			if(!model.loading&&model.bowenvc.size() > 0) {
				model.loadNextHead();
			}
		}
	}

	public void headClicked(int id) {
		// Header id 1 loads the user's profile and id 4 toggles the follow relation.
		if(id == 1) {
			cm.getUser(model.account.nick);
		} else if(id == 4) {
			model.editUser();
		}
	}
}
