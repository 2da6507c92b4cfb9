package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.sina.ui.RollContainer;
import com.sina.weibo.data.DataManager;
import com.sina.weibo.view.BowenView;
import com.sina.weibo.view.RegView;
import com.sina.weibo.view.SuibianListView;
import com.sina.weibo.view.TuijianAccountListView;

/**
 * 游客登陆 browses 随便看看, 推荐用户 and 推荐博文 without an account; 评论 and 转发 ask to register,
 * and 注册 then 返回 shows the post again.
 */
public class GuestTest {

	@Test
	public void browseWithoutAccount() throws Exception {
		start();
		openClient();
		focus(-99);
		key(FIRE);
		awaitStage(SuibianListView.class);
		assertNull(cm().currentAccount);
		key(SOFT_RIGHT);
		assertEquals(20, DataManager.getInstence().getSuibianListModel().bowenvc.size());

		focus(0);
		key(FIRE);
		awaitStage(BowenView.class);
		menu("评论");
		assertEquals("只有登录用户才能使用该功能！", alert());
		// 注册 then 返回: the post's body is not left covered.
		key(SOFT_LEFT);
		awaitStage(RegView.class);
		key(SOFT_RIGHT);
		awaitStage(BowenView.class);
		assertFalse((Boolean) field(RollContainer.class, stage().list, "unfocus"));
		menu("转发");
		assertEquals("只有登录用户才能使用该功能！", alert());
		key(SOFT_RIGHT);
		key(SOFT_RIGHT);
		awaitStage(SuibianListView.class);

		key(RIGHT);
		awaitStage(TuijianAccountListView.class);
		key(SOFT_RIGHT);
		assertEquals(6, DataManager.getInstence().getTuijianAccountModel().account.size());
		key(RIGHT);
		awaitStage(SuibianListView.class);
		key(SOFT_RIGHT);
		assertEquals(20, DataManager.getInstence().getRemenListModel().bowenvc.size());
	}
}
