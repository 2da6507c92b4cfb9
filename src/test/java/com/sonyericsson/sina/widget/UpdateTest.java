package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.sina.weibo.ClientManager;

/**
 * 检查更新 compares getlatestversion.php's version with MIDlet-Version: the same version
 * says 已是最新版本!, a newer one asks, and 是 hands its URL to platformRequest.
 */
public class UpdateTest {

	@Test
	public void sameThenNewer() throws Exception {
		start();
		final Vector<String> requests = new Vector<String>();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				requests.add(text);
			}
		});
		openTimeline();
		menu("检查更新");
		dismissAlert("已是最新版本!");

		server.store.version = "10003";
		menu("检查更新");
		assertTrue((Boolean) field(ClientManager.class, cm(), "showUpdateConfig"));
		key(SOFT_LEFT);
		await("the platform request", () -> !requests.isEmpty());
		assertEquals("MIDlet requests that the device handle the following URL: " + server.store.versionUrl,
				requests.get(0));

		// Where the phone must close the MIDlet first, the client asks once the update prompt is
		// gone, over its screen; 否 stays.
		ClientManager.needClose = true;
		key(SOFT_RIGHT);
		await("the prompt", () -> "该操作需要退出微博，是否退出?".equals(alert()));
		Object prompt = field(ClientManager.class, cm(), "alert");
		Thread.sleep(500);
		assertSame(prompt, field(ClientManager.class, cm(), "alert"));
		key(SOFT_RIGHT);
		assertFalse(ClientManager.needClose);
		assertNull(alert());
	}
}
