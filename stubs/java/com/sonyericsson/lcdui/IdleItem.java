/*
 * Stand-in for the phone's idle-screen item (com.sonyericsson.lcdui.IdleItem), which MicroEmulator
 * lacks. setOnDisplay shows the item on an idle screen of its own (a full-screen canvas), 240 wide:
 * it gets sizeChanged with 148 high while the user passes it by (small mode) and 200 high once the
 * user enters it with select (interactive), and again each time the screen is shown. Up and down
 * then go to traverse, other keys to keyPressed; when traverse answers false the user has left the
 * item, which gets traverseOut and the small height again. The
 * item's commands show on the screen's soft-key bar: the exit or back command on the left soft key,
 * the others on the right one (a menu when there are several), and they reach the item's
 * ItemCommandListener. The screen repaints every 50 ms while shown, so the item's own repaints
 * reach it. When the MIDlet sends itself to the background with Display.setCurrent(null), the idle
 * screen comes back (see standin.IdleAgent).
 */
package com.sonyericsson.lcdui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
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

	protected IdleItem(String label) {
		super(label);
	}

	public static void setOnDisplay(Display display, IdleItem item) {
		IdleScreen s = new IdleScreen(item);
		screens.put(display, s);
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
		if (s != null && display.getCurrent() != s) {
			display.setCurrent(s);
		}
	}

	public void addCommand(Command cmd) {
		super.addCommand(cmd);
		if (!commands.contains(cmd)) {
			commands.addElement(cmd);
		}
	}

	public void removeCommand(Command cmd) {
		super.removeCommand(cmd);
		commands.removeElement(cmd);
	}

	public void setItemCommandListener(ItemCommandListener l) {
		super.setItemCommandListener(l);
		listener = l;
	}

	private static final class IdleScreen extends Canvas implements Runnable {
		private static final int SOFT_LEFT = -6;
		private static final int SOFT_RIGHT = -7;
		private static final int BAR = 22;

		private final IdleItem item;
		private int height = SMALL_HEIGHT;
		private boolean entered;
		private boolean menu;
		private int menuIndex;

		IdleScreen(IdleItem item) {
			this.item = item;
			setFullScreenMode(true);
		}

		private Command back() {
			for (int i = 0; i < item.commands.size(); i++) {
				Command c = (Command) item.commands.elementAt(i);
				if (c.getCommandType() == Command.EXIT || c.getCommandType() == Command.BACK) {
					return c;
				}
			}
			return null;
		}

		private Vector others() {
			Vector v = new Vector();
			Command back = back();
			for (int i = 0; i < item.commands.size(); i++) {
				if (item.commands.elementAt(i) != back) {
					v.addElement(item.commands.elementAt(i));
				}
			}
			return v;
		}

		protected void paint(Graphics g) {
			int w = getWidth(), h = getHeight();
			g.setColor(0x1E3C64);
			g.fillRect(0, 0, w, h);
			if (entered) {
				g.setColor(0xFFCC00);
				g.drawRect(0, TOP - 1, WIDTH - 1, height + 1);
			}
			g.translate(0, TOP);
			g.setClip(0, 0, WIDTH, height);
			item.paint(g, WIDTH, height);
			g.translate(0, -TOP);
			g.setClip(0, 0, w, h);

			Font f = Font.getDefaultFont();
			Command back = back();
			Vector others = others();
			g.setColor(0xD3D4D5);
			g.fillRect(0, h - BAR, w, BAR);
			g.setColor(0);
			if (back != null) {
				g.drawString(back.getLabel(), 4, h - BAR + 3, Graphics.LEFT | Graphics.TOP);
			}
			if (!others.isEmpty()) {
				String right = others.size() == 1 ? ((Command) others.elementAt(0)).getLabel() : "选项";
				g.drawString(right, w - 4, h - BAR + 3, Graphics.RIGHT | Graphics.TOP);
			}
			if (menu) {
				int lineHeight = f.getHeight() + 4;
				int top = h - BAR - others.size() * lineHeight - 4;
				g.setColor(0xFFFFFF);
				g.fillRect(w / 3, top, w - w / 3, h - BAR - top);
				for (int i = 0; i < others.size(); i++) {
					if (i == menuIndex) {
						g.setColor(0xF0A83F);
						g.fillRect(w / 3, top + 2 + i * lineHeight, w - w / 3, lineHeight);
					}
					g.setColor(0);
					g.drawString(((Command) others.elementAt(i)).getLabel(), w / 3 + 6, top + 4 + i * lineHeight,
							Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		protected void keyPressed(int keyCode) {
			int action = keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT ? 0 : getGameAction(keyCode);
			Vector others = others();
			if (menu) {
				if (action == UP || action == DOWN) {
					menuIndex = (menuIndex + (action == UP ? others.size() - 1 : 1)) % others.size();
				} else if (action == FIRE || keyCode == SOFT_RIGHT) {
					menu = false;
					fire((Command) others.elementAt(menuIndex));
				} else if (keyCode == SOFT_LEFT) {
					menu = false;
				}
			} else if (keyCode == SOFT_LEFT) {
				fire(back());
			} else if (keyCode == SOFT_RIGHT) {
				if (others.size() == 1) {
					fire((Command) others.elementAt(0));
				} else if (others.size() > 1) {
					menu = true;
					menuIndex = 0;
				}
			} else if (!entered) {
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
			repaint();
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

		private void fire(Command c) {
			if (c != null && item.listener != null) {
				item.listener.commandAction(c, item);
			}
			stayOrLeave(CustomItem.NONE);
		}

		/**
		 * Shown again, the idle screen lays its item out at the height of its mode.
		 */
		protected void showNotify() {
			item.showNotify();
			item.sizeChanged(WIDTH, height);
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
