package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.sina.weibo.Client4widget;
import com.sina.weibo.view.AccountView;
import com.sina.weibo.view.BowenInputView;
import com.sina.weibo.view.FlashView;

/**
 * A picture handed to the MIDlet as an invocation is scaled to 400x300 and re-encoded as JPEG;
 * after logging in, the compose screen holds it and posts it.
 */
public class PictureInvocationTest {

	@Test
	public void scaledAndPosted() throws Exception {
		System.setProperty("standin.invoke", "file:///card/sample.jpg");
		start();
		await("the client, to log in", () -> current() != null && current() == Client4widget.mainCanvas
				&& stage() instanceof FlashView);
		key(SOFT_LEFT);
		awaitStage(AccountView.class);
		addAccount("13800138000", "123456");
		openFirstAccount();
		awaitStage(BowenInputView.class);
		menu("发表");
		dismissAlert("发送成功");
		BufferedImage posted = ImageIO.read(new ByteArrayInputStream(server.store.posts.get(0).picture));
		assertEquals(400, posted.getWidth());
		assertEquals(300, posted.getHeight());
		awaitWidget();
	}
}
