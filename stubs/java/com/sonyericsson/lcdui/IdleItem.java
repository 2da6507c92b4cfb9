/*
 * Stand-in for the phone's idle-screen item (com.sonyericsson.lcdui.IdleItem), which MicroEmulator
 * lacks. setOnDisplay shows the item on an idle screen of its own, 240 wide: 148 high while the
 * user passes it by (small mode) and 200 high once the user enters it with select (interactive).
 * Up and down go to traverse, other keys to keyPressed; when traverse answers false the user has
 * left the item, which gets traverseOut and the small height again. The item's commands are the
 * screen's commands and reach the item's ItemCommandListener. The screen repaints every 50 ms while
 * shown, so the item's own repaints reach it. When the MIDlet sends itself to the background with
 * Display.setCurrent(null), the idle screen comes back (see standin.IdleAgent).
 */
package com.sonyericsson.lcdui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ItemCommandListener;

public abstract class IdleItem extends CustomItem {

	private static final int WIDTH = 240;
	private static final int SMALL_HEIGHT = 148;
	private static final int INTERACTIVE_HEIGHT = 200;
	private static final int TOP = 20;

	private static final Hashtable screens = new Hashtable();

	private final Vector commands = new Vector();
	private ItemCommandListener listener;
	private IdleScreen screen;

	protected IdleItem(String label) {
		super(label);
	}

	public static void setOnDisplay(Display display, IdleItem item) {
		IdleScreen s = new IdleScreen(item);
		item.screen = s;
		screens.put(display, s);
		for (int i = 0; i < item.commands.size(); i++) {
			s.addCommand((Command) item.commands.elementAt(i));
		}
		item.sizeChanged(WIDTH, SMALL_HEIGHT);
		display.setCurrent(s);
		Thread t = new Thread(s);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The MIDlet went to the background: the idle screen of that display is shown again.
	 */
	public static void toBackground(Display display) {
		IdleScreen s = (IdleScreen) screens.get(display);
		if (s != null) {
			display.setCurrent(s);
		}
	}

	public void addCommand(Command cmd) {
		super.addCommand(cmd);
		if (!commands.contains(cmd)) {
			commands.addElement(cmd);
			if (screen != null) {
				screen.addCommand(cmd);
			}
		}
	}

	public void removeCommand(Command cmd) {
		super.removeCommand(cmd);
		commands.removeElement(cmd);
		if (screen != null) {
			screen.removeCommand(cmd);
		}
	}

	public void setItemCommandListener(ItemCommandListener l) {
		super.setItemCommandListener(l);
		listener = l;
	}

	private static final class IdleScreen extends Canvas implements CommandListener, Runnable {
		private final IdleItem item;
		private int height = SMALL_HEIGHT;
		private boolean entered;

		IdleScreen(IdleItem item) {
			this.item = item;
			setCommandListener(this);
		}

		protected void paint(Graphics g) {
			g.setColor(0x1E3C64);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (entered) {
				g.setColor(0xFFCC00);
				g.drawRect(0, TOP - 1, WIDTH - 1, height + 1);
			}
			g.translate(0, TOP);
			g.setClip(0, 0, WIDTH, height);
			item.paint(g, WIDTH, height);
			g.translate(0, -TOP);
		}

		protected void keyPressed(int keyCode) {
			int action = getGameAction(keyCode);
			if (!entered) {
				if (action == FIRE && item.traverse(CustomItem.NONE, WIDTH, height, new int[4])) {
					entered = true;
					height = INTERACTIVE_HEIGHT;
					item.sizeChanged(WIDTH, height);
				}
			} else if (action == UP || action == DOWN) {
				stayOrLeave(action);
			} else {
				item.keyPressed(keyCode);
			}
		}

		/**
		 * Asks the item to traverse; a false answer means the user leaves it.
		 */
		private void stayOrLeave(int dir) {
			if (entered && !item.traverse(dir, WIDTH, height, new int[] { 0, 0, WIDTH, height })) {
				entered = false;
				item.traverseOut();
				height = SMALL_HEIGHT;
				item.sizeChanged(WIDTH, height);
			}
		}

		public void commandAction(Command c, Displayable d) {
			if (item.listener != null) {
				item.listener.commandAction(c, item);
			}
			stayOrLeave(CustomItem.NONE);
		}

		protected void showNotify() {
			item.showNotify();
		}

		protected void hideNotify() {
			item.hideNotify();
		}

		public void run() {
			while (true) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				if (isShown()) {
					repaint();
				}
			}
		}
	}
}
