package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.sina.weibo.view.BowenInputView;
import com.sina.weibo.view.BowenListView;
import com.sina.weibo.view.LocalDirectoryView;

import standin.Store;

/**
 * 发表微博 posts text through addmblog.php and refuses an empty post; 本地图片 picks the sample
 * picture from the file system and 拍照 takes one with the camera, each posted as a multipart
 * upload; 删除图片 drops the picture; leaving with content asks first.
 */
public class ComposeTest {

	private static void compose() throws Exception {
		menu("发表微博");
		awaitStage(BowenInputView.class);
	}

	private static Store.Post posted() {
		return server.store.posts.get(0);
	}

	@Test
	public void textLocalPictureAndCamera() throws Exception {
		start();
		openTimeline();

		compose();
		menu("发表");
		dismissAlert("不能发送空消息");
		key(FIRE);
		type("你好，微博");
		menu("发表");
		dismissAlert("发送成功");
		awaitStage(BowenListView.class);
		assertEquals("你好，微博", posted().content);
		assertNull(posted().picture);

		compose();
		menu("本地图片");
		awaitStage(LocalDirectoryView.class);
		// The memory card, then past ".." to the sample picture.
		key(FIRE, DOWN, FIRE);
		awaitStage(BowenInputView.class);
		// With the focus on the picture's size, the last row, the picture goes and the focus stays
		// on the list.
		key(DOWN, DOWN, DOWN);
		assertEquals(3, stage().list.getSelectedID());
		menu("删除图片");
		assertNull(field(BowenInputView.class, stage(), "data"));
		assertTrue(stage().list.getSelectedID() < stage().list.getItemNumber());
		menu("本地图片");
		key(FIRE, DOWN, FIRE);
		awaitStage(BowenInputView.class);
		key(SOFT_RIGHT);
		assertEquals("微博尚未发送，是否放弃当前内容？", alert());
		key(SOFT_RIGHT);
		menu("发表");
		dismissAlert("发送成功");
		assertArrayEquals(Files.readAllBytes(Paths.get("files/card/sample.jpg")), posted().picture);

		compose();
		menu("拍照");
		key(FIRE);
		menu("发表");
		dismissAlert("发送成功");
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(posted().picture));
		assertEquals(320, photo.getWidth());
		assertEquals(240, photo.getHeight());
	}
}
