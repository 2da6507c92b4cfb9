package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import com.sina.ui.WeiboListItem;
import com.sina.weibo.data.Bowen;
import com.sina.weibo.data.DataManager;
import com.sina.weibo.view.AccountView;
import com.sina.weibo.view.BowenListView;
import com.sina.weibo.view.CompleteAccountView;
import com.sonyericsson.sina.util.DynamicItem;
import com.sonyericsson.sina.util.LoginDataAccess;
import com.sun.net.httpserver.HttpServer;

import standin.MicroblogServer;

/**
 * Opening an account shows its home timeline with paging and logs the widget in; an account
 * whose profile is incomplete is completed first; an account opened again shows its stored timeline.
 */
public class TimelineTest {

	private static int posts() {
		int n = 0;
		for (int i = 0; i < stage().list.getItemNumber(); i++) {
			if (stage().list.getItem(i) instanceof WeiboListItem) {
				n++;
			}
		}
		return n;
	}

	/** The colour at the corner of each avatar loaded in the timeline, by the user's uid. */
	private static Hashtable<String, Integer> avatarColours() {
		Hashtable<String, Integer> colours = new Hashtable<>();
		Vector posts = DataManager.getInstence().getBowenListModel().bowenvc;
		for (int i = 0; i < posts.size(); i++) {
			Bowen post = (Bowen) posts.elementAt(i);
			if (post.headIcon != null) {
				int[] rgb = new int[1];
				post.headIcon.getRGB(rgb, 0, 1, 1, 1, 1, 1);
				colours.put(post.uid, rgb[0]);
			}
		}
		return colours;
	}

	@Test
	public void openAccountsAndPage() throws Exception {
		start();
		// 科技快讯's avatar, the first, comes back as no picture, and 小红's download fails.
		HttpServer http = (HttpServer) field(MicroblogServer.class, server, "http");
		http.createContext("/img/u" + server.store.users.get("13811110003").uid + ".png", exchange -> {
			exchange.sendResponseHeaders(200, 10);
			exchange.getResponseBody().write("no picture".getBytes());
			exchange.close();
		});
		http.createContext("/img/u" + server.store.users.get("13811110001").uid + ".png", exchange -> exchange.close());
		openTimeline();
		assertEquals(20, posts());
		assertTrue(SinawidgetMIDlet.instance.holder.isLogin);
		assertTrue(LoginDataAccess.loginDataExists());
		// The avatars after them load, 老王's among them, without an alert; users' avatars differ
		// clearly in colour: some channel by more than 30.
		String laowang = server.store.users.get("13811110002").uid;
		await("the avatars", () -> avatarColours().size() >= 3 && avatarColours().containsKey(laowang));
		assertNull(alert());
		Integer[] colours = avatarColours().values().toArray(new Integer[0]);
		for (int i = 0; i < colours.length; i++) {
			for (int j = i + 1; j < colours.length; j++) {
				int a = colours[i], b = colours[j];
				assertTrue(Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff)) > 30
						|| Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff)) > 30 || Math.abs((a & 0xff) - (b & 0xff)) > 30);
			}
		}

		// The home timeline holds 24 posts: 下一页 shows the last 4, with 上一页 back.
		focus(-2);
		key(FIRE);
		assertEquals(4, posts());
		focus(-1);
		key(FIRE);
		assertEquals(20, posts());

		// An account whose profile is incomplete: nick (not empty) and gender first.
		menu("切换用户");
		awaitStage(AccountView.class);
		addAccount("13900139000", "123456");
		openFirstAccount();
		awaitStage(CompleteAccountView.class);
		key(SOFT_LEFT);
		dismissAlert("昵称不能为空");
		key(FIRE);
		type("小刚");
		key(SOFT_LEFT);
		awaitStage(BowenListView.class);
		assertEquals("小刚", server.store.byUid(cm().currentAccount.uid).nick);

		// Opened again, 小明's timeline comes once from the record store, and on the widget its
		// posts without a picture show none.
		menu("切换用户");
		awaitStage(AccountView.class);
		focus(1);
		key(FIRE);
		awaitStage(BowenListView.class);
		assertEquals(20, posts());
		DynamicItem first = ItemHolder.getInstance().getItems()[0];
		assertEquals("明天有大风降温，注意添衣。", first.strBlog);
		assertFalse(first.hasAttach);
	}
}
