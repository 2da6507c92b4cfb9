package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;


import org.junit.Test;

import com.sina.ui.RollContainer;
import com.sina.weibo.data.AbstractBowenList;
import com.sina.weibo.data.Bowen;
import com.sina.weibo.data.UserBowenListModel;
import com.sina.weibo.view.AbstractView;
import com.sina.weibo.view.BowenView;
import com.sina.weibo.view.CommentListView;
import com.sina.weibo.view.UserBowenListView;

import standin.Store;

/**
 * A post with its text and picture, previous and next, 评论, 转发 (not one's own), 查看评论 with a
 * reply, and 进入博主首页.
 */
public class PostTest {

	private static Bowen shown() throws Exception {
		AbstractBowenList list = (AbstractBowenList) field(BowenView.class, stage(), "bowenList");
		return (Bowen) list.bowenvc.elementAt((Integer) field(BowenView.class, stage(), "selectedID"));
	}

	@Test
	public void readCommentForwardAndVisit() throws Exception {
		start();
		openTimeline();
		focus(0);
		key(FIRE);
		awaitStage(BowenView.class);
		final Bowen first = shown();
		assertEquals("明天有大风降温，注意添衣。", first.content);

		// → walks to the next post, 小明's own, whose forward is refused; its header and body
		// replace those of the post before.
		key(RIGHT);
		assertEquals("小明", shown().userName);
		assertEquals(2, ((RollContainer) field(AbstractView.class, stage(), "lrc")).getItemNumber());
		menu("转发");
		dismissAlert("不能转发自己的微博！");
		while (shown().picURL == null) {
			key(RIGHT);
		}
		// A picture wider than the screen is shown as a thumbnail.
		await("the picture", () -> shown().pic != null && shown().pic.getWidth() <= 240);
		while (shown() != first) {
			key(LEFT);
		}

		menu("评论");
		type("说得对");
		dismissAlert("发送成功！");
		Store.Post post = server.store.post(first.mblogid);
		Store.Comment comment = server.store.comments.get(0);
		assertEquals(post.id, comment.postId);
		assertEquals("说得对", comment.content);

		menu("转发");
		type("大家注意");
		dismissAlert("发送成功！");
		Store.Post forward = server.store.posts.get(0);
		assertEquals(post.id, forward.rootId);
		assertEquals("大家注意", forward.reason);

		menu("查看评论");
		awaitStage(CommentListView.class);
		assertEquals(1, stage().list.getItemNumber());
		key(SOFT_LEFT);
		type("谢谢");
		dismissAlert("发送成功！");
		assertEquals(comment.uid, server.store.comments.get(0).replyToUid);
		key(SOFT_RIGHT);

		awaitStage(BowenView.class);
		menu("进入博主首页");
		awaitStage(UserBowenListView.class);
		UserBowenListModel page = (UserBowenListModel) field(UserBowenListView.class, stage(), "model");
		assertEquals("科技快讯", page.account.nick);
	}
}
