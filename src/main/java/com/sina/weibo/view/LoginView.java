/*
 * Collects an account id and password in two text fields and hands them to AccountListModel.login.
 * Saving with the left soft key shows an alert instead when either field is blank or when the id
 * already exists in alm.account. The right soft key goes back, and navigation and fire keys go to
 * the base class.
 */
package com.sina.weibo.view;

import com.sina.ui.BackItem;
import com.sina.ui.ListRollContainer;
import com.sina.ui.TextFieldItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Account;
import com.sina.weibo.data.AccountListModel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class LoginView extends AbstractView {

	private TextFieldItem idTF, pswTF;
	private AccountListModel alm;

	public LoginView(ClientManager cm, AccountListModel alm) {
		super(cm);
		viewID = ClientManager.LOGIN_VIEW;
		this.alm = alm;
		this.init();
	}

	private void init() {
		BackItem li = new BackItem("添加已有账号");
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);
		list = new ListRollContainer(G.W, G.H - li.getHeight()
				- G.MenuBarHeight);
		list.setPainty(li.getHeight());
		lrc.addItem(list);
		// The fields are created only while idTF is still null, which prevents duplicate text
		// fields if init ever runs again.
		if (idTF == null) {
			idTF = new TextFieldItem("手机号/电子邮箱/会员帐号:", null, 40, TextField.ANY);
			idTF.setPaintx(5);
			idTF.setPainty(30);
			pswTF = new TextFieldItem("密码:", null, 16, TextField.PASSWORD);
			pswTF.setPaintx(5);
			// The password field is placed directly under the id field, using its height.
			pswTF.setPainty(30 + idTF.getHeight());
		}
		list.addItem(idTF);
		list.addItem(pswTF);
		lrc.gotFocus((byte) 1);
	}

	public void paint(Graphics g) {
		lrc.paint(g);
		Tools.drawMenuBar(g, "保存", "返回", null);
	}

	private void doLogin() {
		// Only the id is trimmed, so an id of spaces counts as blank but a password of spaces does
		// not.
		String phoneid = idTF.getText().trim();
		String psw = pswTF.getText();
		if (phoneid.length() == 0 || psw.length() == 0) {
			cm.showAlert("用户名和密码不能为空!");
			return;
		}
		for (int i = 0; i < alm.account.size(); i++) {
			// The duplicate check compares ids exactly, so ids differing only in case both pass.
			if (((Account) alm.account.elementAt(i)).accountID
					.equals(phoneid)) {
				cm.showAlert("该帐户已存在!");
				return;
			}
		}
		alm.login(phoneid, psw);
	}

	public void keyPressed(int keyCode) {
		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_UP:
		case Tools.KEY_DOWN:
		case Tools.KEY_LEFT:
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_SOFTLEFT:
			this.doLogin();
			break;
		case Tools.KEY_SOFTRIGHT:
			cm.back(false);
			break;
		}
	}

	public void destroy() {

	}

}
