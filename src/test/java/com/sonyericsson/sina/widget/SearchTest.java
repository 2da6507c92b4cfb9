package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sina.weibo.data.Bowen;
import com.sina.weibo.data.HuatiBowenListModel;
import com.sina.weibo.data.SearchAccountListModel;
import com.sina.weibo.view.BowenListView;
import com.sina.weibo.view.HuatiBowenListView;
import com.sina.weibo.view.SearchUserListView;
import com.sina.weibo.view.UserBowenListView;

/**
 * 搜索 for posts (searchmblog.php) and for users (searchuser.php), whose result opens the
 * user's page; the keywords are Chinese, URL-encoded on the way.
 */
public class SearchTest {

	@Test
	public void postsAndUsers() throws Exception {
		start();
		openTimeline();
		menu("搜索");
		key(FIRE);
		type("手机");
		key(SOFT_LEFT);
		awaitStage(HuatiBowenListView.class);
		HuatiBowenListModel posts = (HuatiBowenListModel) field(HuatiBowenListView.class, stage(), "blm");
		assertEquals(4, posts.bowenvc.size());
		for (int i = 0; i < posts.bowenvc.size(); i++) {
			Bowen b = (Bowen) posts.bowenvc.elementAt(i);
			// A hit may lie in the forwarded reason rather than the post's own text, so both are
			// joined before the check; the content serves as the failure message to name the post.
			assertEquals(b.content, true, (b.rtreason + b.content).contains("手机"));
		}

		// The right soft key leaves the results for the timeline, which must be up before 搜索 is
		// opened again.
		key(SOFT_RIGHT);
		awaitStage(BowenListView.class);
		menu("搜索");
		key(FIRE);
		type("小");
		// Right moves to 搜人, select chooses it.
		key(RIGHT, RIGHT, FIRE);
		key(SOFT_LEFT);
		awaitStage(SearchUserListView.class);
		SearchAccountListModel users = (SearchAccountListModel) field(SearchUserListView.class, stage(), "model");
		assertEquals(3, users.account.size());
		// Index 0 is the first found user; select opens that user's page.
		focus(0);
		key(FIRE);
		awaitStage(UserBowenListView.class);
	}
}
