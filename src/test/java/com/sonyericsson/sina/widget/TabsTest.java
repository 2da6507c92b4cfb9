package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sina.weibo.data.Account;
import com.sina.weibo.data.Bowen;
import com.sina.weibo.data.DataManager;
import com.sina.weibo.view.AtListView;
import com.sina.weibo.view.GuanzhuListView;
import com.sina.weibo.view.MyBlogListView;
import com.sina.weibo.view.PinglunListView;
import com.sina.weibo.view.PinglunView;
import com.sina.weibo.view.SixinListView;
import com.sina.weibo.view.SuibianListView;
import com.sina.weibo.view.TuijianAccountListView;
import com.sina.weibo.view.UserSixinListView;

import standin.Store;

/**
 * Right from the timeline through the tabs, each refreshed from the server: @我的, 评论箱 with a
 * reply, 私信箱 with an answer, 关注, 粉丝 with a private message, 我的微博, 随便看看, 推荐用户 and
 * 推荐博文.
 */
public class TabsTest {

	/**
	 * The view is awaited first, so the right soft key reaches the new tab rather than the tab it
	 * is leaving.
	 */
	private static void next(Class<?> view) throws Exception {
		key(RIGHT);
		awaitStage(view);
		key(SOFT_RIGHT);
	}

	@Test
	public void everyTab() throws Exception {
		start();
		openTimeline();
		DataManager dm = DataManager.getInstence();
		Store store = server.store;
		// The logged-in user's uid, checked as the sender of each reply and message below.
		String me = cm().currentAccount.uid;

		next(AtListView.class);
		assertEquals(2, dm.getAtListModel().bowenvc.size());
		assertEquals("老王", ((Bowen) dm.getAtListModel().bowenvc.elementAt(0)).userName);

		next(PinglunListView.class);
		assertEquals(3, dm.getPinglunListModel().bowenvc.size());
		focus(0);
		key(FIRE);
		awaitStage(PinglunView.class);
		menu("回复评论");
		type("好的");
		dismissAlert("发送成功！");
		// The new reply is read from the front of the comments, while messages further down are
		// read from the end of their list.
		Store.Comment reply = store.comments.get(0);
		assertEquals("好的", reply.content);
		assertEquals(me, reply.uid);
		// The reply goes to the user with login 13811110001, the author of the first comment in
		// the box.
		assertEquals(store.users.get("13811110001").uid, reply.replyToUid);
		key(SOFT_RIGHT);

		next(SixinListView.class);
		assertEquals(2, dm.getSixinListModel().sixinvc.size());
		focus(0);
		key(FIRE);
		awaitStage(UserSixinListView.class);
		menu("回信");
		type("一定带");
		dismissAlert("发送成功！");
		Store.Message answer = store.messages.get(store.messages.size() - 1);
		assertEquals(me, answer.from);
		assertEquals(store.users.get("13811110002").uid, answer.to);
		key(SOFT_RIGHT);

		next(GuanzhuListView.class);
		// Both 关注 and 粉丝 use GuanzhuListView; index 0 of getAccountListModel holds the followed
		// users and index 1 the fans.
		assertEquals(4, dm.getAccountListModel(0).account.size());
		next(GuanzhuListView.class);
		assertEquals(2, dm.getAccountListModel(1).account.size());
		focus(0);
		menu("发私信");
		type("hello xiaohong from xiaoming dm");
		dismissAlert("发送成功！");
		// Focused at index 0, the first fan is the one the private message must reach.
		Account fan = (Account) dm.getAccountListModel(1).account.elementAt(0);
		assertEquals(fan.uid, store.messages.get(store.messages.size() - 1).to);
		assertEquals("hello xiaohong from xiaoming dm", store.messages.get(store.messages.size() - 1).content);

		next(MyBlogListView.class);
		assertEquals(4, dm.getMyblogModel().bowenvc.size());
		next(SuibianListView.class);
		assertEquals(20, dm.getSuibianListModel().bowenvc.size());
		// The list holds one page of 20 posts while count gives all 26 on the server.
		assertEquals(26, dm.getSuibianListModel().count);
		next(TuijianAccountListView.class);
		assertEquals(6, dm.getTuijianAccountModel().account.size());
		// 推荐博文 shows in a SuibianListView too, but its posts sit in getRemenListModel.
		next(SuibianListView.class);
		assertEquals("第一次用手机发微博，大家好！",
				((Bowen) dm.getRemenListModel().bowenvc.elementAt(0)).content);
	}
}
