/*
 * Adds 16 posts by the user with login 13811110003 to the store before logging in, so that user's
 * page spans two pages. It opens the page from that user's post on the timeline and checks the
 * second page's size. It then unfollows and refollows, checking the logged-in user's following set
 * in the server's Store after each.
 */
package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sina.weibo.data.UserBowenListModel;
import com.sina.weibo.view.BowenView;
import com.sina.weibo.view.UserBowenListView;

import standin.Store;

/**
 * A user's page lists the user's posts with paging; 取消关注 and 关注博主 go through
 * dealatt.php.
 */
public class UserPageTest {

	@Test
	public void pagesAndFollow() throws Exception {
		start();
		Store.User news = server.store.users.get("13811110003");
		for (int i = 0; i < 16; i++) {
			Store.Post p = new Store.Post();
			p.id = server.store.nextId();
			p.uid = news.uid;
			p.content = "快讯 " + i;
			p.time = 1000000 + i;
			server.store.addPost(p);
		}
		openTimeline();
		focus(0);
		key(FIRE);
		awaitStage(BowenView.class);
		menu("进入博主首页");
		awaitStage(UserBowenListView.class);
		UserBowenListModel model = (UserBowenListModel) field(UserBowenListView.class, stage(), "model");
		assertEquals(20, model.bowenvc.size());
		// 22 in all: the 16 added here plus 6 the store already held; one page shows 20.
		assertEquals(22, model.count);
		focus(-2);
		// focus(-2) picks 下一页, and the second page holds the 22 - 20 = 2 left.
		key(FIRE);
		assertEquals(2, model.bowenvc.size());

		String me = cm().currentAccount.uid;
		// This is the server's record of the logged-in user, whose following set each command
		// changes.
		Store.User meStored = server.store.byUid(me);
		menu("取消关注");
		dismissAlert("操作成功！");
		assertFalse(meStored.following.contains(news.uid));
		menu("关注博主");
		dismissAlert("操作成功！");
		assertTrue(meStored.following.contains(news.uid));
	}
}
