package com.sonyericsson.sina.widget;

import static com.sonyericsson.sina.widget.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.sina.ui.RollContainer;
import com.sina.weibo.Client4widget;
import com.sina.weibo.comm.G;
import com.sina.weibo.view.BowenInputView;
import com.sina.weibo.view.BowenListView;
import com.sonyericsson.sina.util.LoginData;
import com.sonyericsson.sina.util.LoginDataAccess;

import standin.Store;

/**
 * The widget's feed, update frequency, posting and exit, in this order, once 小明's account was
 * opened in the client.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoggedInWidgetTest {

	private static final ItemHolder holder = ItemHolder.getInstance();

	@BeforeClass
	public static void logIn() throws Exception {
		start();
		openTimeline();
		menu("退出");
		key(SOFT_LEFT);
		awaitWidget();
	}

	/** Chooses the widget's command at that place of its 选项 menu. */
	private static void widgetMenu(int index) throws Exception {
		key(SOFT_RIGHT);
		for (int i = 0; i < index; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** Adds a post by 小红, whom 小明 follows, and waits for the widget to show it first. */
	private static void awaitNewPost(String text, Runnable refresh) throws Exception {
		Store.Post p = new Store.Post();
		p.id = server.store.nextId();
		p.uid = server.store.users.get("13811110001").uid;
		p.content = text;
		p.time = System.currentTimeMillis() / 1000;
		server.store.addPost(p);
		refresh.run();
		// While the items are replaced, they are null for a moment.
		await("the new post on the widget",
				() -> holder.getItems()[0] != null && text.equals(holder.getItems()[0].strBlog));
	}

	@Test
	public void order1FeedRotatesScrollsAndRefreshes() throws Exception {
		assertTrue(holder.isLogin);
		assertEquals(20, holder.getItems().length);
		assertEquals("科技快讯", holder.getItems()[0].fname);
		await("the avatars", () -> holder.getItems()[0].img != G.defaultHead);

		// Small mode: the next item comes every 3 s, and its long text scrolls.
		assertEquals(SinaItemPresenter.MODE_SMALL, ItemHolder.mode);
		int at = holder.getFocusedIndex();
		await("the rotation", () -> holder.getFocusedIndex() != at);
		Object presenter = field(ItemHolder.class, holder, "presenter");
		await("the text to scroll", () -> ((SinaItemPresenter) presenter).xTextOffset < 0);

		// Interactive mode: down and up rotate.
		key(FIRE);
		assertEquals(SinaItemPresenter.MODE_INTERACTIVE, ItemHolder.mode);
		int focused = holder.getFocusedIndex();
		key(DOWN);
		await("down", () -> holder.getFocusedIndex() == (focused + 1) % 20);
		key(UP);
		await("up", () -> holder.getFocusedIndex() == focused);
		key(SOFT_LEFT);
		assertEquals(SinaItemPresenter.MODE_SMALL, ItemHolder.mode);

		awaitNewPost("更新一下", () -> {
			try {
				widgetMenu(1);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void order2FrequencyIsStoredAndTimed() throws Exception {
		widgetMenu(2);
		await("the frequency list", () -> current() instanceof List);
		((List) current()).setSelectedIndex(1, true);
		command("返回");
		awaitWidget();
		LoginData stored = new LoginData();
		assertTrue(LoginDataAccess.readConfig(stored));
		assertEquals(300, stored.nAutoUpdateFrequency);

		// Five minutes after the last refresh, the timer refreshes again.
		awaitNewPost("五分钟后", () -> holder.timeStamp = System.currentTimeMillis() - 301000);
	}

	@Test
	public void order3PostAndOpen() throws Exception {
		widgetMenu(3);
		await("the compose screen", () -> current() == Client4widget.mainCanvas && stage() instanceof BowenInputView);
		key(SOFT_RIGHT);
		menu("退出");
		key(SOFT_LEFT);
		awaitWidget();

		key(FIRE);
		int first = holder.getFocusedIndex();
		key(DOWN);
		await("down", () -> holder.getFocusedIndex() == (first + 1) % 20);
		key(DOWN);
		await("down again", () -> holder.getFocusedIndex() == (first + 2) % 20);
		// Far enough down that the post is off the timeline's first screen.
		while (holder.getFocusedIndex() < 8) {
			int at = holder.getFocusedIndex();
			key(DOWN);
			await("down", () -> holder.getFocusedIndex() == at + 1);
		}
		int focused = holder.getFocusedIndex();
		widgetMenu(0);
		awaitStage(BowenListView.class);
		RollContainer list = stage().list;
		await("the focused post in view", () -> list.getSelectedID() == focused
				&& list.getFocusItem().getPainty() >= list.getPainty()
				&& list.getFocusItem().getPainty() + list.getFocusItem().getHeight() <= list.getPainty() + list.getHeight());
	}

	@Test
	public void order4ExitDeletesAccountsAndLogin() throws Exception {
		// Back on the widget, focused on its last item, an update brings three posts: the focus
		// starts again from the first, and the item before it is the last.
		menu("退出");
		key(SOFT_LEFT);
		awaitWidget();
		key(FIRE);
		while (holder.getFocusedIndex() != 19) {
			holder.focusNext();
		}
		synchronized (server.store) {
			server.store.posts.subList(3, server.store.posts.size()).clear();
		}
		widgetMenu(1);
		await("the shorter feed", () -> holder.getItems().length == 3 && holder.getItems()[2] != null);
		assertEquals(0, holder.getFocusedIndex());
		assertEquals(holder.getItems()[2], holder.get(-1));

		assertTrue(LoginDataAccess.loginDataExists());
		MIDletBridge.getMIDletAccess().destroyApp(true);
		assertFalse(LoginDataAccess.loginDataExists());
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("sinaweiboaccount"));
	}
}
