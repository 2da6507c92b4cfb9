package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sina.weibo.data.Account;
import com.sina.weibo.data.DataManager;
import com.sina.weibo.view.AccountView;
import com.sina.weibo.view.BowenListView;

/**
 * 接受 runs the network probe up to the account list; an existing account is added
 * through login.php, with the mistakes the client and the server check; 删除 and 退出 ask first;
 * leaving the MIDlet deletes the accounts kept.
 */
public class AccountsTest {

	@Test
	public void addCheckDeleteAndExit() throws Exception {
		start();
		openClient();

		addAccount("13800138000", "");
		dismissAlert("用户名和密码不能为空!");
		key(SOFT_RIGHT);
		awaitStage(AccountView.class);
		addAccount("13800138000", "wrong1");
		dismissAlert("用户名或密码错误");
		key(SOFT_RIGHT);
		addAccount("13800138000", "123456");
		awaitStage(AccountView.class);
		Account added = (Account) DataManager.getInstence().getAccountListModel().account.elementAt(0);
		assertEquals("小明", added.nick);
		assertEquals(1, records());
		addAccount("13800138000", "123456");
		dismissAlert("该帐户已存在!");
		key(SOFT_RIGHT);
		awaitStage(AccountView.class);

		// A password with characters that a URL reserves logs in, when added and when opened.
		server.store.users.get("13811110001").password = "a&b+c d%";
		addAccount("13811110001", "a&b+c d%");
		awaitStage(AccountView.class);
		openFirstAccount();
		awaitStage(BowenListView.class);
		assertNull(alert());
		menu("切换用户");
		awaitStage(AccountView.class);

		// 删除 asks first; the account is gone from the list and from the record store.
		addAccount("13811110002", "222222");
		awaitStage(AccountView.class);
		focus(0);
		key(SOFT_LEFT, DOWN, FIRE);
		assertEquals("是否删除此账户？", alert());
		key(SOFT_LEFT);
		assertEquals(2, DataManager.getInstence().getAccountListModel().account.size());
		assertEquals(2, records());
		// 小明's too, leaving 小红's, which the widget shows.
		focus(1);
		key(SOFT_LEFT, DOWN, FIRE);
		key(SOFT_LEFT);
		assertEquals(1, DataManager.getInstence().getAccountListModel().account.size());

		// 退出 asks first, then goes back to the widget.
		key(SOFT_RIGHT);
		assertEquals("是否退出微博？", alert());
		key(SOFT_LEFT);
		awaitWidget();
		assertNull(com.sina.weibo.Client4widget.mainCanvas);

		// Leaving the MIDlet deletes the account kept, also after others were deleted.
		MIDletBridge.getMIDletAccess().destroyApp(true);
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("sinaweiboaccount"));
	}

	private static int records() throws Exception {
		RecordStore accounts = RecordStore.openRecordStore("sinaweiboaccount", false);
		try {
			return accounts.getNumRecords();
		} finally {
			accounts.closeRecordStore();
		}
	}
}
