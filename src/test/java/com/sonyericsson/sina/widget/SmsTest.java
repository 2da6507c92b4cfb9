package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.sina.weibo.view.AccountView;
import com.sina.weibo.view.BowenListView;
import com.sina.weibo.view.RegView;

/**
 * Through the SMS stand-in, 注册新用户 checks the password, then sends it to the mobile
 * carrier's number; 推荐好友 sends the invitation to the number typed in.
 */
public class SmsTest {

	@Test
	public void registerAndRecommend() throws Exception {
		start();
		openClient();
		// A negative index counts from the end of the list, so this focuses its last item, which
		// must open RegView.
		focus(-1);
		key(FIRE);
		awaitStage(RegView.class);
		key(FIRE);
		type("abc");
		key(DOWN, FIRE);
		type("abc");
		key(SOFT_LEFT);
		// "abc" has three characters, below the six the alert asks for.
		dismissAlert("请输入6-16位英文字母或数字密码!");
		key(UP, FIRE);
		type("abc123");
		key(SOFT_LEFT);
		dismissAlert("两次输入的密码必须相同！");
		key(DOWN, FIRE);
		type("abc123");
		key(SOFT_LEFT);
		await("the SMS", () -> "短信发送成功!".equals(alert()));
		key(SOFT_LEFT);
		assertEquals("1069000000\tabc123", Files.readAllLines(outbox.toPath()).get(0));

		key(SOFT_RIGHT);
		awaitStage(AccountView.class);
		addAccount("13800138000", "123456");
		openFirstAccount();
		awaitStage(BowenListView.class);
		menu("推荐好友");
		type("13912345678");
		await("the SMS", () -> "短信发送成功!".equals(alert()));
		List<String> sent = Files.readAllLines(outbox.toPath());
		// The expected text holds a backslash followed by n, not a line break, so the whole
		// invitation fits one line of the outbox; it ends in the sender's uid.
		assertEquals("13912345678\tHi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\\nhttp://t.sina.cn/"
				+ cm().currentAccount.uid, sent.get(1));
	}
}
