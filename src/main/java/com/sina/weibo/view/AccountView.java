/*
 * Account-chooser screen: under a title bar it lists one entry for each stored account, then
 * entries for registering, adding an existing account and guest login. Each entry carries an id
 * (the account's index, -1, -2 or -99) that listitemPressed maps to the next view. The options
 * menu opens an entry, deletes an account or resets the network. Delete asks for confirmation
 * through a dialog whose key press arrives in alertKeyPressed and removes the focused account from
 * the model. tick reflows the layout when the screen size changes.
 */
package com.sina.weibo.view;

import com.sina.ui.AlertListener;
import com.sina.ui.BackItem;
import com.sina.ui.ControlItem;
import com.sina.ui.ImageItem;
import com.sina.ui.ListItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.MenuItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Account;
import com.sina.weibo.data.AccountListModel;

public class AccountView extends AbstractView implements ListListener,
AlertListener  {

	private String[] menuItems = {"打开","删除","重置网络"};

	private BackItem 	 li;
	private AccountListModel alm;
	public AccountView(ClientManager cm, AccountListModel alm) {
		super(cm);
		viewID = ClientManager.ACCOUNTVIEW;
		this.alm = alm;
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
		case Tools.KEY_RIGHT:
			if(list.getSelectedID()>0)list.doEntry();
			break;
		case Tools.KEY_LEFT:
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		// The right soft key is labelled exit in init and quits the client.
		case Tools.KEY_SOFTRIGHT:
			cm.quit();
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
	    	cm.showDialog("","是否删除此账户？",this);
			break;
	    case 2:
			cm.initProxy();
			break;
		}
		// This runs after every menu choice, including delete, so the menu closes while the
		// confirmation dialog is shown.
		closeMenuList();
    }

	private void init(){
		
		li = new BackItem("微博");
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);
		lrc.setBackColor(0xd1d1d1);
		// The list fills the height left under the title bar and above the menu bar; tick checks
		// against the same formula.
		list = new ListRollContainer(G.W,G.H-li.getHeight()-G.MenuBarHeight);
		list.setPainty(li.getHeight());
		list.setBackColor(0xd1d1d1);
		lrc.addItem(list);
		menu.setRight("退出");
		// This builds the first list contents at once, so the model has to be assigned before init
		// runs, as the constructor does.
		update(0);
	}
	public void update(int type){
		// The whole list is rebuilt on each call, and accounts get ids equal to their index. For
		// example, with two accounts the ids are 0 and 1, and pressing the second passes 1 to
		// changeStageWithId for BOWENLIST_VIEW.
		list.removeAll();
		if (alm != null && alm.account != null && alm.account.size()>0) {
			ImageItem lable = new ImageItem("/acc.png");
			lable.showLine();
			lable.setWidth(G.W);
			lable.setalign(ImageItem.HCENTER);
			list.addItem(lable);
			for(int i=0;i<alm.account.size();i++){
				Account account = (Account) alm.account.elementAt(i);
				ListItem li = new ListItem(account.nick, i, this, list,2);
				li.showLine();
				li.showRight();
				list.addItem(li);
			}		
		}
		ImageItem lable = new ImageItem("/add.png");
		lable.showLine();
		lable.setWidth(G.W);
		lable.setalign(ImageItem.HCENTER);
		list.addItem(lable);
		
		ListItem res = new ListItem("注册新用户",-1,this, list,2);
		res.showLine();
		res.showRight();
		list.addItem(res);	
		
		ListItem add = new ListItem("添加已有账号",-2,this, list,2);
		add.showLine();
		add.showRight();
		list.addItem(add);		
		
		ListItem defaut = new ListItem("游客登陆",-99,this, list,2);
		defaut.showLine();
		defaut.showRight();
		list.addItem(defaut);		
		list.gotFocus((byte)1);
	}
	public void tick(long t) {
		// The screen size can change at run time, so each tick compares the list with the current
		// G values. A width change also resizes the title and every list item before repainting.
		if(list.getHeight()!=G.H-li.getHeight()-G.MenuBarHeight){
			list.setHeight(G.H-li.getHeight()-G.MenuBarHeight);
			render();
		}
		
		if(list.getWidth()!=G.W){
			list.setWidth(G.W);
			li.setWidth(G.W);
			for(int i=0;i<list.getItemNumber();i++){
				((ControlItem)list.getItem(i)).setWidth(G.W);
			}
			render();
			return;
		}
		
	}
	public void listitemPressed(int id) {
		if(id>=0){
			cm.changeStageWithId(viewID,ClientManager.BOWENLIST_VIEW,id, false);
		}else if(id==-1){
				cm.changeStageWithId(viewID,ClientManager.REG_VIEW,id, false);
		}else if(id==-2){
				cm.changeStageWithId(viewID,ClientManager.LOGIN_VIEW,id, false);
		}else if(id==-99){
			try {
				cm.changeStageWithId(viewID,ClientManager.SUIBIANLIST_VIEW,id, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	protected void showMenu(){
		menu.clear();
		int menuNumber = menuItems.length;
		for (int i = 0; i < menuNumber; i++) {
			// "delete" is only offered when an account exists and an account is selected
			if((alm.account.size()==0&&i==1)||(list.getSelectedID()>alm.account.size()&&i==1)){
				continue;
			}
			MenuItem menuitem = new MenuItem(menuItems[i], i, this);
			menu.addItem(menuitem);
		}
		openMenuList();
	}
	public void alertKeyPressed(int keyCode,String title) {
		byte k = Tools.keyCompare(keyCode);
		switch (k) {
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			try{
				// This deletes the account whose id the focused list item holds, then falls
				// through to close the alert just as the right soft key does.
				alm.delete(((ListItem)list.getFocusItem()).getID());
			}catch (Exception e) {
				
			}
		case Tools.KEY_SOFTRIGHT:
			cm.closeAlert();
			break;
		}
	}
}
