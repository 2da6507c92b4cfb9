/*
 * Shows one post from a shared post list as a header (author, time, forward and comment counts)
 * above a scrolling body of text and optional picture, and steps through neighbouring posts in
 * place. init rebuilds the header and body for selectedID, and updateBowen refills the body; both
 * the arrow keys and the menu's previous and next entries clear the picture, move the index and
 * rebuild. tick starts a picture fetch when the post has a picture URL and no image, and update
 * appends the image that arrives. Comment, forward and topic or link actions go through the
 * ClientManager, and replies come back through setText.
 */
package com.sina.weibo.view;

import com.sina.ui.AlertListener;
import com.sina.ui.HeadItem;
import com.sina.ui.HeadListener;
import com.sina.ui.ImageItem;
import com.sina.ui.InputBox;
import com.sina.ui.InputListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.MenuItem;
import com.sina.ui.WeiboLableItem;
import com.sina.ui.WeiboListener;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.AbstractBowenList;
import com.sina.weibo.data.Bowen;
import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import javax.microedition.lcdui.TextField;


public class BowenView extends AbstractView implements InputListener, WeiboListener,
		HeadListener, AlertListener {
	/**
	 * The menu ids are these indexes, so showMenu can hide entries and doMenuItem still switches
	 * on the same numbers.
	 */
	private String[] menuItems = { "评论", "转发", "查看评论", "进入博主首页", "上一篇(←)", "下一篇(→)" };
	private AbstractBowenList bowenList;
	/**
	 * Passed to cm.back on leaving; nothing shown here sets it to true.
	 */
	private boolean updateList;
	private int selectedID;
	/**
	 * Set by tick when a fetch starts and cleared only in updateBowen, so at most one fetch runs
	 * per rebuild.
	 */
	private boolean loading;
	
	public BowenView(ClientManager cm, AbstractBowenList bowen, int id) {
		super(cm);
		this.viewID = ClientManager.BOWEN_VIEW;
		bowenList = bowen;
		selectedID = id;
		init();
	}
	
	public void keyPressed(int keyCode) {
		if (menu.isOpen) {
			menuKeyPressed(keyCode);
			return;
		}
		byte keyType = Tools.keyCompare(keyCode);
		Bowen bowen;
		switch (keyType) {
		case Tools.KEY_UP:
			list.movePre();
			break;
		case Tools.KEY_DOWN:
			list.moveNext();
			break;
		case Tools.KEY_LEFT:
			// Before moving, the current post's image is dropped to free it; tick fetches it again
			// if the user comes back.
			if(selectedID > 0) {
				bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
				bowen.pic = null;
				selectedID--;
				makeMiddle();
				init();
			}
			break;
		case Tools.KEY_RIGHT:
			if(selectedID < bowenList.bowenvc.size()-1) {
				bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
				bowen.pic = null;
				selectedID++;
				makeMiddle();
				init();
			}
			break;
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_SOFTRIGHT:
			// The picture is released after asking to go back, using the same selectedID.
			this.cm.back(updateList);
			bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
			bowen.pic = null;
			break;
		}
	}

	public void destroy() {
	}

	public void doMenuItem(int id) {
		// Ids 0 to 2 (comment, forward, view comments) need a logged-in account; the others work
		// without one.
		if(cm.currentAccount == null && id < 3){
			cm.showRegAlert("只有登录用户才能使用该功能！");
			closeMenuList();
			return;
		}
		
		switch (id) {
		case 0:
			new InputBox("评论：", "", 140, TextField.ANY, this, 0);
			break;
		case 1:
			Bowen bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
			// A post whose uid matches the current account cannot be forwarded, and the input box
			// is not opened.
			if(bowen.uid.equals(cm.currentAccount.uid)) {
				cm.showAlert("不能转发自己的微博！");
				break;
			}
			new InputBox("转发理由：", "", 140, TextField.ANY, this, 1);
			break;
		case 2:
			// The post object itself is handed to the comment list stage.
			cm.changeStageWithObject(this.viewID, ClientManager.COMMLIST_VIEW, bowenList.bowenvc.elementAt(selectedID), false);
			break;
		case 3:
			bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
			cm.getUser(bowen.userName);
			break;
		case 4:
			if(selectedID > 0) {
				bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
				bowen.pic = null;
				selectedID--;
				makeMiddle();
				init();
			}
			break;
		case 5:
			if(selectedID < bowenList.bowenvc.size()-1) {
				bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
				bowen.pic = null;
				selectedID++;
				makeMiddle();
				init();
			}
			break;
		}
		closeMenuList();
	}

	/**
	 * Clears the body and adds the text item, then the picture if one is loaded; the header is not
	 * touched, so counts changed in setText show only after init runs again.
	 */
	private void updateBowen() {
		loading = false;
		list.removeAll();
		if (bowenList != null) {
			Bowen bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
			WeiboLableItem content = new WeiboLableItem(bowen.content, bowen.rtreason, this.list,
					this);
			this.list.addItem(content);
			if (bowen.pic != null) {
				// A picture wider than 240 is replaced on the post by its thumbnail, so later
				// rebuilds reuse the smaller image.
				if(bowen.pic.getWidth() > 240) {
					bowen.pic = Tools.createThumbnail(bowen.pic);
				}
				ImageItem pic = new ImageItem(
						bowen.pic);
				pic.setWidth(this.list.getWidth());
				// The extra 10 adds space under the picture.
				pic.setHeight(pic.getHeight() + 10);
				pic.setalign(ImageItem.HCENTER | ImageItem.VCENTER);
				this.list.addItem(pic);
			}
		}
	}
	
	/**
	 * Shows the position in the menu bar, e.g. selectedID 2 of 5 posts gives "(3/5)".
	 */
	private void makeMiddle() {
		menu.setMiddle(new StringBuffer().append("(").append(selectedID+1)
				.append("/").append(bowenList.bowenvc.size()).append(")").toString());
	}

	private void init() {
		// The header and body of the post shown before make way for the new ones.
		lrc.removeAll();
		Bowen bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
		HeadItem head = new HeadItem(bowen.headIcon, bowen.userName, bowen.time,
				bowen.zhuanfa, bowen.pinglun, this);
		lrc.addItem(head);

		// The body fills the screen below the header and above the menu bar, and is painted
		// starting at the header's height.
		list = new ListRollContainer(G.W, G.H - G.MenuBarHeight - head.getHeight());
		list.setPainty(head.getHeight());
		lrc.addItem(list);
		updateBowen();
		makeMiddle();
	}

	/**
	 * Appends the picture to the current body without clearing it, then repaints.
	 */
	public void update(int type) {
		Bowen bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
		if (bowen.pic != null) {
			// A wide picture is shown as a thumbnail, as in updateBowen.
			if(bowen.pic.getWidth() > 240) {
				bowen.pic = Tools.createThumbnail(bowen.pic);
			}
			ImageItem pic = new ImageItem(
					bowen.pic);
			pic.setWidth(this.list.getWidth());
			pic.setHeight(pic.getHeight() + 10);
			pic.setalign(ImageItem.HCENTER | ImageItem.VCENTER);
			this.list.addItem(pic);
		}
		render();
	}

	protected void showMenu() {
		this.menu.clear();
		Bowen bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
		for (int i = 0; i < this.menuItems.length; i++) {
			// Hides "next" on the last post, "previous" on the first, "view comments" when the
			// count is zero, and the blogger home entry when the author name is the word for "me".
			if((i == 5 && selectedID == bowenList.bowenvc.size()-1) || 
							(i == 4 && selectedID == 0) || 
							(bowen.pinglun == 0 && i == 2) || (i == 3 && "我".equals(bowen.userName))) {
				continue;
			}
			MenuItem menuitem = new MenuItem(this.menuItems[i], i, this);
			this.menu.addItem(menuitem);
		}
		openMenuList();
	}

	public void setText(String text, int id) {
		Bowen bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
		// Id 0 is a comment and must not be empty; id 1 is a forward, whose reason may be empty.
		// The local count goes up by one either way.
		if (id == 0) {
			if("".equals(text)) {
				cm.showAlert("评论内容不能为空！");
				return;
			}
			bowenList.addPinglun(selectedID, text);
			bowen.pinglun++;
		}else if(id == 1) {
			bowenList.addZhuanfa(selectedID, text);
			bowen.zhuanfa++;
		}
		updateBowen();
	}
	
	public void tick(long time) {
		Bowen bowen = (Bowen)bowenList.bowenvc
				.elementAt(selectedID);
		if (loading == false && bowen.picURL != null
				&& !"".equals(bowen.picURL) && bowen.pic == null) {
			loading = true;
			bowen.getPic();
		}
	}

	public void weiboItemPerformed(int type, String value) {
		if (cm.currentAccount == null) {
			cm.showRegAlert("只有登录用户才能使用该功能！");
		} else {
			// Type 2 opens a topic list, type 3 a link, and any other type looks up a user by the
			// value.
			if (type == 2) {
				cm.changeStageWithObject(this.viewID, ClientManager.HUATI_LIST_VIEW, value, false);
			} else if (type == 3) {
				try {
					// platformRequest returns true when the MIDlet has to exit before the link can
					// open, so the user is asked before closing.
					if (SinawidgetMIDlet.instance.platformRequest(value)) {
						cm.showDialog("url", "打开链接需要关闭客户端程序，是否确定关闭？", this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cm.getUser(value);
			}
		}
	}

	public void headClicked(int id) {
		if (cm.currentAccount == null) {
			cm.showRegAlert("只有登录用户才能使用该功能！");
		} else {
			Bowen bowen = (Bowen)bowenList.bowenvc.elementAt(selectedID);
			// Only head item id 1 opens the author's page.
			if (id == 1) {
				cm.getUser(bowen.userName);
			}
		}
	}

	public void alertKeyPressed(int keyCode, String name) {
		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_SOFTLEFT:
		// Confirming shows the widget and then falls through to close the alert, the same as the
		// right soft key.
		case Tools.KEY_FIRE:
			SinawidgetMIDlet.instance.showWidget();
		case Tools.KEY_SOFTRIGHT:
			this.cm.closeAlert();
			break;
		}
	}
}
