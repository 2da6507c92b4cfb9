/*
 * Asks for a nickname and a gender before an account is used, and sends them to the account model.
 * init lays out a title bar, a text field, a two-choice radio list and a hint. The left soft key
 * checks the nickname, calls edituserinfo and then hands the key to the base view.
 */
package com.sina.weibo.view;

import com.sina.ui.BackItem;
import com.sina.ui.LableItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.RadioButtonList;
import com.sina.ui.RadioListListener;
import com.sina.ui.TextFieldItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.AccountListModel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class CompleteAccountView extends AbstractView implements ListListener,
		RadioListListener {
	private TextFieldItem nickTF;
	private RadioButtonList rbl;
	private AccountListModel alm;

	public CompleteAccountView(ClientManager cm, AccountListModel alm) {
		super(cm);
		this.viewID = ClientManager.ACCOUNTVIEW;
		this.alm = alm;
		init();
	}

	public void keyPressed(int keyCode) {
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
		case Tools.KEY_RIGHT:
			// Entry is done only when the selection id is above 1; the first two items are the
			// text field and the radio list.
			if (list.getSelectedID() > 1) {
				list.doEntry();
			}
			break;
		case Tools.KEY_SOFTLEFT:
			// An empty nickname shows an alert and returns, so edituserinfo is not called.
			if ("".equals(nickTF.getText())) {
				cm.showAlert("昵称不能为空");
				return;
			}
			// No break: after sending, the key falls through to the base view's handling, like
			// left and fire.
			alm.edituserinfo(nickTF.getText(), rbl.selectedId);
		case Tools.KEY_LEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_SOFTRIGHT:
			this.cm.back(false);
			break;
		}
	}

	public void destroy() {
	}

	private void init() {
		BackItem li = new BackItem("添加已有账号");
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);

		list = new ListRollContainer(G.W, G.H - li.getHeight() - G.MenuBarHeight);
		list.setPainty(li.getHeight());
		lrc.addItem(list);
		// The field and radio list are built only once and added to every new list, so a new init
		// keeps the text and choice already entered.
		if (nickTF == null) {
			this.nickTF = new TextFieldItem("用户名：", null, 20, TextField.ANY);
			this.nickTF.setPaintx(5);
			this.nickTF.setPainty(30);

			String[] s = new String[2];
			s[0] = "男";
			s[1] = "女";
			this.rbl = new RadioButtonList("性别", s, this);
		}

		LableItem lable = new LableItem("请先完善您的个人资料");
		lable.setAlign(LableItem.MIDDLE);
		list.addItem(nickTF);
		list.addItem(rbl);
		list.addItem(lable);
		
		// Gives the container focus in the same direction code that the list uses when moving up.
		lrc.gotFocus((byte) 1);
	}

	public void paint(Graphics g) {
		// Paint errors are printed and not thrown on, so the menu bar may be skipped for that
		// frame.
		try {
			lrc.paint(g);
			Tools.drawMenuBar(g, "发送", "取消", null);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void listitemPressed(int id) {
	}

	public void changedRadioList(RadioButtonList rb) {
	}

}
