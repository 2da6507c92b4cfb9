package com.sonyericsson.sina.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;

import com.sina.http.HttpEngine;
import com.sina.ui.Menu;
import com.sina.ui.MenuItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.view.AbstractView;
import com.sina.weibo.view.AccountView;
import com.sina.weibo.view.BowenListView;
import com.sina.weibo.view.LoginView;

import standin.MicroblogServer;
import standin.Store;

/**
 * Starts the stand-in server on a loopback port and the real MIDlet in MicroEmulator's headless
 * host, in this JVM, with that server as the HTTP proxy; then acts on the MIDlet as the emulator's
 * keys and soft keys would.
 */
public class Emulator {

	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;

	public static MicroblogServer server;

	/** Where the SMS stand-in puts the messages sent. */
	public static File outbox;

	public static void start() throws Exception {
		server = new MicroblogServer(0, Store.open(new File("stubs/seed.txt"), null));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		outbox = File.createTempFile("sms-outbox", ".txt");
		outbox.deleteOnExit();
		System.setProperty("standin.outbox", outbox.getPath());
		// File connections over files/, whose folder card/ holds the sample picture.
		new FileSystem().registerImplementation(Collections.singletonMap("fsRoot", new File("files").getAbsolutePath()));
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "target/microblog-widget.jad",
				"--resizableDevice", "240", "320", SinawidgetMIDlet.class.getName() });
		awaitWidget();
	}

	/** Waits until the idle screen with the widget is shown. */
	public static void awaitWidget() throws Exception {
		await("the idle screen",
				() -> current() != null && current().getClass().getName().startsWith("com.sonyericsson.lcdui"));
	}

	public static Displayable current() {
		return SinawidgetMIDlet.display == null ? null : SinawidgetMIDlet.display.getCurrent();
	}

	public static ClientManager cm() {
		return ClientManager.getInstance();
	}

	public static AbstractView stage() {
		return cm().currentStage;
	}

	/** Presses the keys in turn, each once the client is idle. */
	public static void key(int... keyCodes) throws Exception {
		for (int keyCode : keyCodes) {
			idle();
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
			Thread.sleep(100);
		}
		idle();
	}

	/** Chooses the command of the current screen with that label, as its soft key does. */
	public static void command(String label) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(current());
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, current());
				Thread.sleep(100);
				idle();
				return;
			}
		}
		fail("no command " + label + " on " + current());
	}

	/** Types the text into the system text editor that is open, then confirms it. */
	public static void type(final String text) throws Exception {
		await("the text editor", () -> current() instanceof TextBox);
		final Displayable box = current();
		((TextBox) box).setString(text);
		command("确定");
		await("the text editor to close", () -> current() != box);
	}

	/** Waits until no request is pending and the client shows no wait screen. */
	public static void idle() throws Exception {
		await("the client to be idle", () -> ClientManager.getInstance() == null || !ClientManager.getInstance().netWait
				&& !HttpEngine.getInstance().isConnecting() && !(Boolean) field(ClientManager.class, null, "initHttpEngine"));
	}

	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		fail("waited in vain for " + what);
	}

	public static void awaitStage(final Class<?> view) throws Exception {
		await(view.getSimpleName(), () -> view.isInstance(stage()));
		idle();
	}

	/** The text of the alert the client shows, or null. */
	public static String alert() throws Exception {
		Object alert = field(ClientManager.class, cm(), "alert");
		return alert == null ? null : (String) field(alert.getClass(), alert, "title");
	}

	/** Checks the alert's text, then dismisses it with the left soft key. */
	public static void dismissAlert(String text) throws Exception {
		assertEquals(text, alert());
		key(SOFT_LEFT);
	}

	public static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** From the widget: 选择, then 接受 on the network-cost notice, up to the account list. */
	public static void openClient() throws Exception {
		key(SOFT_RIGHT, SOFT_LEFT);
		awaitStage(AccountView.class);
	}

	/** Opens the menu with the left soft key and chooses the entry with that label. */
	public static void menu(String label) throws Exception {
		key(SOFT_LEFT);
		Vector entries = (Vector) field(Menu.class, stage().menu, "menus");
		int index = -1;
		for (int i = 0; i < entries.size(); i++) {
			if (label.equals(field(MenuItem.class, entries.elementAt(i), "title"))) {
				index = i;
			}
		}
		assertTrue("no menu entry " + label, index >= 0);
		for (int i = 0; i < index; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** The id of the row that has the focus in the current screen's list. */
	public static int focused() throws Exception {
		Object item = stage().list.getFocusItem();
		return (Integer) item.getClass().getMethod("getID").invoke(item);
	}

	/** Moves the focus up to the top of the list, then down to the row with that id. */
	public static void focus(int id) throws Exception {
		for (int i = 0, at = -1; i < 30 && stage().list.getSelectedID() != at; i++) {
			at = stage().list.getSelectedID();
			key(UP);
		}
		for (int i = 0; i < 30 && focused() != id; i++) {
			key(DOWN);
		}
		assertEquals(id, focused());
	}

	/** Back on the account list, opens the account listed first. */
	public static void openFirstAccount() throws Exception {
		awaitStage(AccountView.class);
		focus(0);
		key(FIRE);
	}

	/** From the widget: the client, 小明's account added and opened at its home timeline. */
	public static void openTimeline() throws Exception {
		openClient();
		addAccount("13800138000", "123456");
		openFirstAccount();
		awaitStage(BowenListView.class);
	}

	/** On the account list: 添加已有账号, with the id and password typed in, then 保存. */
	public static void addAccount(String id, String password) throws Exception {
		focus(-2);
		key(FIRE);
		awaitStage(LoginView.class);
		key(FIRE);
		type(id);
		// One down moves the focus from the id to the password.
		key(DOWN, FIRE);
		type(password);
		key(SOFT_LEFT);
	}
}
