package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;


import org.junit.Test;

import com.sina.weibo.Client4widget;
import com.sina.weibo.ClientManager;
import com.sina.weibo.view.FlashView;

/**
 * The MIDlet starts with its widget on the idle screen; 选择 opens the client at the
 * network-cost notice, and 不接受 goes back to the widget.
 */
public class WidgetStartTest {

	@Test
	public void selectOpensTheNoticeAndDeclineReturns() throws Exception {
		start();
		final Object idle = current();
		key(SOFT_RIGHT);
		await("the client at the notice", () -> current() != null && current() == Client4widget.mainCanvas
				&& ClientManager.getInstance().currentStage instanceof FlashView);
		key(SOFT_RIGHT);
		awaitWidget();
		assertSame(idle, current());
		assertNull(Client4widget.mainCanvas);
		// Declined, the notice shows again at the next 选择.
		key(SOFT_RIGHT);
		await("the notice again", () -> current() == Client4widget.mainCanvas
				&& ClientManager.getInstance().currentStage instanceof FlashView);
	}
}
