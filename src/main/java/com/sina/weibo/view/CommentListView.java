/*
 * Lists one page of comments for a comment model, with "previous page" and "next page" entries
 * around them, and lets the user reply to the focused comment. update rebuilds the list from the
 * model and is also run by init when comments are already loaded. Page entries change the model's
 * pageId and ask it for that page; replies come back through setText and go to the model.
 */
package com.sina.weibo.view;

import com.sina.ui.BackItem;
import com.sina.ui.CommentListItem;
import com.sina.ui.InputBox;
import com.sina.ui.InputListener;
import com.sina.ui.ListItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Comment;
import com.sina.weibo.data.CommentListModel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class CommentListView extends AbstractView implements ListListener, InputListener{
	private CommentListModel clm;
	public CommentListView(ClientManager cm, CommentListModel clm) {
		super(cm);
		this.viewID = ClientManager.COMMLIST_VIEW;
		this.clm = clm;
		init();
	}

	/**
	 * When the menu is open every key goes to the menu.
	 */
	public void keyPressed(int keyCode) {
		if (menu.isOpen) {
			menuKeyPressed(keyCode);
			return;
		}
		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_UP:
			// Focus moves only if the list actually moved; the byte tells gotFocus the direction,
			// 1 going up and 0 going down.
			if (list.movePre())
				list.gotFocus((byte) 1);
			break;
		case Tools.KEY_DOWN:
			if (list.moveNext())
				list.gotFocus((byte) 0);
			break;
		case Tools.KEY_LEFT:
			this.cm.back(false);
			break;
		case Tools.KEY_RIGHT:
			list.doEntry();
			break;
		case Tools.KEY_SOFTLEFT:
			// The reply box opens only when a comment is focused, not a page entry, so setText can
			// cast the focus item.
			if (list.getFocusItem() instanceof CommentListItem) {
				new InputBox("评论：", "", 140, TextField.ANY, this, 0);
			}
			break;
		case Tools.KEY_SOFTRIGHT:
			this.cm.back(false);
			break;
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		}
	}

	public void destroy() {
	}

	public void paint(Graphics g) {
		this.lrc.paint(g);
		Tools.drawMenuBar(g, "回复", "返回", null);
	}
	
	private void init() {
		// Needs a logged-in account, since its nick is read with no null check.
		BackItem li = new BackItem("当前用户："+cm.currentAccount.nick);
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);
		
		list = new ListRollContainer(G.W, G.H - li.getHeight() - G.MenuBarHeight);
		list.setPainty(li.getHeight());
		lrc.addItem(list);
		
		if(clm.commentLsit.size() > 0) {
			update(0);
		}
	}

	public void update(int type) {
		list.removeAll();
		if(clm != null && clm.commentLsit != null) {
			if(clm.pageId > 1) {
				ListItem li = new ListItem("上一页", -1, this, list, ListItem.MIDDLE);
				list.addItem(li);
			}
			
			for(int i = 0; i < clm.commentLsit.size(); i++) {
				Comment comment = (Comment)clm.commentLsit.elementAt(i);
				CommentListItem li;
				// Text of 100 characters or more is cut to the first 100 plus "...", e.g. 150
				// characters show as 100 and the dots.
				if(comment.content.length() < 100) {
					// Each comment item gets its index in the model's list as its id, which
					// setText passes back to addComment.
					li = new CommentListItem(comment.nick, comment.time, comment.content, i, this, list);
					list.addItem(li);
				}else {
					li = new CommentListItem(comment.nick, comment.time, comment.content.substring(0, 100)+"...", i, this, list);
					list.addItem(li);
				}
			}
			
			if(clm.pageId < clm.pages) {
				ListItem li = new ListItem("下一页", -2, this, list, ListItem.MIDDLE);
				list.addItem(li);
			}
			
			list.gotFocus((byte) 1);
		}
		render();
	}

	public void listitemPressed(int id) {
		// Page entries use negative ids (-1 back, -2 forward) so they can't clash with comment
		// indexes. pageId is changed before the request is made.
		if(id < 0) {
			if(id == -1) {
				if(clm.pageId > 1) {
					clm.getCommentList(--clm.pageId);
				}
			}else if(id == -2) {
				clm.getCommentList(++clm.pageId);
			}
		}
	}
	
	public void setText(String text, int id) {
		if (text == null || "".equals(text)) {
			cm.showAlert("评论内容不能为空");
			return;
		}
		clm.addComment(((CommentListItem) list.getFocusItem()).getID(), text);
	}

}
