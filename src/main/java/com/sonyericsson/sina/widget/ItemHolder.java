/*
 * Holds the widget's posts as a ring around a focus index and paints up to four of them as a
 * stacked band. One shared instance, reached through getInstance, is filled by the network code
 * and animated by worker threads that each wait on their own monitor. RotateTask and
 * ScrollDownTask move the step counter forward or back and then shift the focus. TextScrollThread
 * slides a long front text, and DownloadRefresher cycles the spinner frame. In small mode a Timer
 * task restarts rotation after each pause, so the list turns on its own.
 */
package com.sonyericsson.sina.widget;

import com.sonyericsson.sina.img.Images;
import com.sonyericsson.sina.util.DynamicItem;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemHolder implements WidgetListener {

	/**
	 * Created eagerly, which starts the text scroller thread when the class loads; setInstance can
	 * replace it.
	 */
	private static ItemHolder INSTANCE = new ItemHolder();

	/**
	 * Animation progress shared by the draw code and the worker threads. RotateTask raises it,
	 * ScrollDownTask takes it below zero, and each finished move resets it to 0.
	 */
	public int step;

	/**
	 * Avatar bytes keyed by an item's flogo; updateImages decodes from here and removes entries
	 * that fail to decode.
	 */
	public Hashtable cacheImages = new Hashtable();

	public SinaWidget widget;

	private DynamicItem[] items = new DynamicItem[0];

	/**
	 * Absolute array index of the front row; get and the focus methods treat items as a ring
	 * around it.
	 */
	private int focusedIndex;

	public long timeStamp = 0;

	private boolean isDownloading;

	/**
	 * Spinner frame from 0 to 7, advanced by DownloadRefresher on every tick while a download
	 * runs.
	 */
	public int downloadStatus;

	public boolean isLogin;

	private static final int Y_HEADLINE_BUTTOM = 35;

	private static final int WIDTH = SinaItemPresenter.WIDTH_BG;

	private static final int ROTATE_INTERVAL = 3000;

	private DownloadRefresher dlRefresher;

	public boolean bRefreshing;

	/**
	 * True while the marquee should run; stopTextScrolling or the scroller itself clears it.
	 */
	boolean scrolling;

	private final SinaItemPresenter presenter;

	TextScrollThread textScroller;

	public static int mode = 0;

	private RotateTriggerTask rotateTrigger;

	private RotateTask rotateTask;

	private ScrollDownTask scrollDownTask;

	private final Timer timer;

	private ItemHolder() {
		presenter = new SinaItemPresenter();
		timer = new Timer();
		textScroller = new TextScrollThread(this);
		new Thread(textScroller).start();
	}

	public void startTextScrolling() {
		if (!scrolling) {
			scrolling = true;
			synchronized (textScroller) {
				textScroller.notifyAll();
			}
		}
	}

	public void stopTextScrolling() {
		if (scrolling) {
			scrolling = false;
			if (textScroller != null) {
				textScroller.xOffsetBlog = 0;
			}
			presenter.xTextOffset = 0;
		}
	}

	public static ItemHolder getInstance() {
		return INSTANCE;
	}

	public static void setInstance(ItemHolder ih) {
		INSTANCE = ih;
	}

	/**
	 * Returns the item i places from the focus, wrapping both ways, or null on an empty list. With
	 * five items, focus 4 and i = 2 give (2 + 4) % 5 = 1. Focus 1 and i = -3 keep -3 after the
	 * remainder, and since 3 > 1 the length is added: 1 - 3 + 5 = 3.
	 */
	public DynamicItem get(int i) {
		if (items.length == 0) {
			return null;
		}
		int index = this.focusedIndex;

		if (i >= 0) {
			index = (i + this.focusedIndex) % this.items.length;
		} else {
			i %= this.items.length;
			index = focusedIndex + i + items.length * (-i > focusedIndex ? 1 : 0);
		}
		return items[index];
	}

	/**
	 * Unlike get, i here is an absolute array index, not an offset from the focus.
	 */
	public boolean set(int i, DynamicItem di) {
		if (items.length == 0) {
			return false;
		}
		items[i] = di;
		return true;
	}

	public void focusNext() {
		if (focusedIndex < this.items.length - 1) {
			focusedIndex++;
		} else {
			this.focusedIndex = 0;
		}
	}

	public int getFocusedIndex() {
		return focusedIndex;
	}

	public void focusUp() {
		if (focusedIndex > 0) {
			focusedIndex--;
		} else {
			this.focusedIndex = items.length - 1;
		}
	}

	public void draw(Graphics g, final int x, int y) {
		// How far y lies beyond 148 shapes every row's layout; any value above H_ADD_INTERACTIVE
		// is replaced by 50.
		int interactiveDelta = y - 148;
		if (interactiveDelta > SinaItemPresenter.H_ADD_INTERACTIVE) {
			interactiveDelta = 50;
		}
		// 绘制带掉落的上一个博客
		if (mode == SinaItemPresenter.MODE_INTERACTIVE) {
			// A negative step means ScrollDownTask is pulling the previous item in from above. Its
			// band grows 5 px per step below the headline, so step -4 gives a 20 px clip with its
			// bottom edge at 55.
			if (step < 0) {
				final int h = -step * 5;
				final int bottomLine = Y_HEADLINE_BUTTOM + h;
				g.setClip(x, Y_HEADLINE_BUTTOM, WIDTH, h);
				drawUnfocus(g, x, bottomLine, get(-1), ItemHolder.SECOND);
			}
		}

		// 绘制第四条博客
		draw4thItem(g, x, y, interactiveDelta);

		// 绘制第三条博客
		draw3rdItem(g, x, y, interactiveDelta);

		// 绘制第二条博客
		y -= 25;
		// The nearer rows are painted later so they overdraw those behind. The second row is laid
		// out 25 px above y and the front row 35 px above that.
		draw2ndItem(g, x, y, interactiveDelta);

		// 绘制第一条博客
		y -= 35;
		draw1stItem(g, x, y, interactiveDelta);
	}

	public void setItems(DynamicItem[] items) {
		this.items = items;
		// A shorter list starts again from its first item.
		if (focusedIndex >= items.length) {
			focusedIndex = 0;
		}
	}

	public void setCacheImages(Hashtable cacheImages) {
		this.cacheImages = cacheImages;
	}

	public static final int FOCUSED = 1;

	public static final int SECOND = 2;

	public static final int THIRD = 3;

	public static final int FOURTH = 4;

	private void draw1stItem(Graphics g, final int x, int y,
			int interactiveDelta) {
		presenter.id = FOCUSED;

		// The front row's bottom edge rises with step and interactiveDelta; once it reaches the
		// headline at 35 the clip height is 0 or less and nothing is drawn.
		int yDelta = get1stIncreaseY();

		int buttomLine = y - yDelta - interactiveDelta;
		int h = buttomLine - Y_HEADLINE_BUTTOM;

		if (h > 0) {
			g.setClip(x, Y_HEADLINE_BUTTOM, WIDTH, h);
			drawFocus(g, x, buttomLine, get(0));
		}
	}

	private void drawFocus(Graphics g, int x, int buttomLine, DynamicItem dm) {
		presenter.draw(g, x, buttomLine, dm, ItemHolder.FOCUSED);
	}

	private void drawUnfocus(Graphics g, int x, int buttomLine, DynamicItem dm,
			int index) {
		presenter.draw(g, x, buttomLine, dm, index);
	}

	private void draw2ndItem(Graphics g, final int x, int y,
			int interactiveDelta) {
		presenter.id = SECOND;
		int yTopDelta = get1stIncreaseY();
		int yButtomDelta = get2ndIncreaseY();

		int yInteractive = interactiveDelta * 30 / 50;

		int xDelta = 0;
		if (mode != SinaItemPresenter.MODE_INTERACTIVE) {
			// Outside interactive mode the row is inset by xDelta on each side, and the inset
			// shrinks as step and interactiveDelta grow. The doubled value is written to the
			// presenter's static xDelta before drawing.
			xDelta = SinaItemPresenter.MARGIN_LEFT_2ND - step * SinaItemPresenter.X_INCREASE_2ND
					- interactiveDelta * SinaItemPresenter.MARGIN_LEFT_2ND / SinaItemPresenter.H_ADD_INTERACTIVE;
			SinaItemPresenter.xDelta = 2 * xDelta;
		}

		int buttomLine = y - yButtomDelta - yInteractive;
		int topLine = y - 35 - yTopDelta - interactiveDelta;
		int h = buttomLine - topLine;
		if (h > 0) {
			g.setClip(x + xDelta, topLine, WIDTH - 2 * xDelta, h);
			drawUnfocus(g, x + xDelta, buttomLine, get(1), ItemHolder.SECOND);
		}
	}

	private void draw3rdItem(Graphics g, final int x, int y,
			int interactiveDelta) {
		presenter.id = THIRD;
		int yTopDelta = get2ndIncreaseY();
		int yButtomDelta = get3rdIncreaseY();

		int y2rdInteractive = interactiveDelta * 30 / 50;

		int xDelta = 0;

		if (mode != SinaItemPresenter.MODE_INTERACTIVE) {
			xDelta = SinaItemPresenter.MARGIN_LEFT_3RD - step * SinaItemPresenter.X_INCREASE_3RD
					- interactiveDelta * SinaItemPresenter.MARGIN_LEFT_3RD / SinaItemPresenter.H_ADD_INTERACTIVE;
			SinaItemPresenter.xDelta = 2 * xDelta;
		}

		int bottomLine = y - yButtomDelta;
		int topline = y - 25 - yTopDelta - y2rdInteractive;
		int h = bottomLine - topline;
		if (h > 0) {
			g
					.setClip(x + xDelta, topline, WIDTH - 2 * xDelta,
							h);
			drawUnfocus(g, x + xDelta, bottomLine, get(2), ItemHolder.THIRD);
		}
	}

	private void draw4thItem(Graphics g, final int x, int y,
			int interactiveDelta) {
		presenter.id = FOURTH;
		int yTopDelta = get3rdIncreaseY();
		int yButtomDelta = get4thIncreaseY();

		int y4thInteractive = interactiveDelta * 40 / 50;

		int xDelta = 0;

		if (mode != SinaItemPresenter.MODE_INTERACTIVE) {
			// Each term uses integer division: step 0 with interactiveDelta 50 gives 24 - 0 - 21 =
			// 3, and step 10 with interactiveDelta 0 gives 24 - 6 = 18.
			xDelta = 24 - step * 6 / 10 - interactiveDelta * 24 / 55;
			SinaItemPresenter.xDelta = 2 * xDelta;
		}

		int bottumLine = y - yButtomDelta + 15 + y4thInteractive;
		int topline = y - yTopDelta;
		int h = bottumLine - topline;
		if (h > 0) {
			g
					.setClip(x + xDelta, topline, WIDTH - 2 * xDelta,
							h);
			drawUnfocus(g, x + xDelta, bottumLine, get(3), ItemHolder.FOURTH);
		}
	}

	private int get4thIncreaseY() {
		// In interactive mode every row moves 5 px per step. Otherwise the rates are 5, 3, 2 and 1 from
		// front to back, so at step 10 the front row has moved 50 px and the back row 10.
		if (mode == SinaItemPresenter.MODE_INTERACTIVE) {
			return step * 5;
		}
		return step * SinaItemPresenter.Y_INCREASE_4TH;
	}

	private int get3rdIncreaseY() {
		if (mode == SinaItemPresenter.MODE_INTERACTIVE) {
			return step * 5;
		}
		return step * SinaItemPresenter.Y_INCREASE_3RD;
	}

	private int get2ndIncreaseY() {
		if (mode == SinaItemPresenter.MODE_INTERACTIVE) {
			return step * 5;
		}
		return step * SinaItemPresenter.Y_INCREASE_2ND;
	}

	private int get1stIncreaseY() {
		if (mode == SinaItemPresenter.MODE_INTERACTIVE) {
			return step * 5;
		}
		return step * SinaItemPresenter.Y_INCREASE_1ST;
	}

	/**
	 * Nulls each slot but keeps the array, so items.length stays the same until setItems replaces
	 * it.
	 */
	public void cleanup() {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
	}

	public DynamicItem[] getItems() {
		return this.items;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void refresh() {
		if (widget != null) {
			widget.refresh();
		}
	}

	public void release() {

		if (dlRefresher != null) {
			dlRefresher.close();
		}
		if (textScroller != null) {
			textScroller.close();
		}
	}

	public void updateImages() {
		int size = items.length;
		byte[] tmp = null;
		for (int i = 0; i < size; i++) {
			DynamicItem item = items[i];

			// Items without an avatar key keep whatever picture they have.
			if (item.flogo != null && item.flogo.length() > 0) {
				if (cacheImages.containsKey(item.flogo)) {
					// 已下载头像
					tmp = (byte[]) cacheImages.get(item.flogo);
					if (tmp == null) {
						setDefaultImage(item);
						continue;
					}
				} else {
					// Not downloaded yet: the item keeps its picture.
					continue;
				}

				// A failed decode removes the cache entry and falls back to the default pictures,
				// so a later pass finds no key and leaves the default in place.
				try {
					item.setImage(Image.createImage(tmp, 0, tmp.length));
				} catch (Exception e) {
					e.printStackTrace();
					// 删除该项
					cacheImages.remove(item.flogo);
					setDefaultImage(item);
				}
			}
		}
	}

	private void setDefaultImage(DynamicItem item) {
		item.img = Images.DEFAULT;
		item.imgBlend = Images.DEFAULT_BLEND;
	}

	/**
	 * Setting the flag replaces any previous spinner thread with a new one. Clearing it only
	 * resets bRefreshing and repaints, and the spinner sees the cleared flag and stops itself.
	 * widget must be set before this is called with false.
	 */
	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
		if (isDownloading) {
			if (dlRefresher != null) {
				dlRefresher.close();
				dlRefresher = null;
			}
			dlRefresher = new DownloadRefresher(this);
			new Thread(dlRefresher).start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (dlRefresher) {
				bRefreshing = true;
				dlRefresher.notifyAll();
			}
		} else {
			bRefreshing = false;
			widget.refresh();
		}
	}

	/**
	 * Every 50 ms it advances downloadStatus through 0 to 7 and repaints, until isDownloading is
	 * cleared or 1200 ticks pass. After about 60 s it resets the frame, clears the flag itself and
	 * exits.
	 */
	private static final class DownloadRefresher extends SinaBaseThread
			implements Runnable {

		final ItemHolder holder;

		private DownloadRefresher(ItemHolder itemHolder) {
			this.holder = itemHolder;
		}

		public void run() {
			long count = 0L;
			while (isAlive) {
				synchronized (this) {
					try {
						if (!isAlive) {
							super.wait();
							return;
						}
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}

				while (true) {
					if (count < 1200) {
						count++;
						isRunning = true;
						if (holder.downloadStatus < 7)
							holder.downloadStatus++;
						else
							holder.downloadStatus = 0;

						holder.refresh();
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							holder.downloadStatus = 0;
							holder.isDownloading = false;
							isRunning = false;
							holder.refresh();
							e.printStackTrace();
							return;
						}
						if (!isAlive) {
							isRunning = false;
							return;
						}
						// On a finished download it repaints once more and returns to the outer
						// loop. count is not reset, so the 1200-tick limit covers the thread's
						// whole life.
						if (!holder.isDownloading) {
							holder.refresh();
							isRunning = false;
							break;
						}
					} else {
						holder.downloadStatus = 0;
						holder.isDownloading = false;
						isRunning = false;
						holder.refresh();
						return;
					}
				}
			}
			return;
		}
	}

	/**
	 * After each wake it moves presenter.xTextOffset 1 px left every 50 ms until it reaches
	 * -xOffsetBlog, then snaps it back to 0 and goes on while scrolling stays true. With
	 * xOffsetBlog 3 the drawn offsets run -1, -2, 0, -1 and so on.
	 */
	static final class TextScrollThread extends SinaBaseThread {
		public int xOffsetBlog;

		final ItemHolder holder;

		TextScrollThread(ItemHolder itemHolder) {
			this.holder = itemHolder;
		}

		public void run() {
			while (isAlive) {
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!isAlive)
					return;
				while (holder.scrolling && xOffsetBlog > 0) {
					isRunning = true;

					if (-holder.presenter.xTextOffset < xOffsetBlog) {
						if (xOffsetBlog > 0) {
							holder.presenter.xTextOffset--;
						}
					}
					if (-holder.presenter.xTextOffset >= xOffsetBlog) {
						holder.presenter.xTextOffset = 0;
					}
					holder.widget.refresh();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!isAlive) {
						isRunning = false;
						return;
					}
				}

				// Leaving the loop puts the text back at its start and clears scrolling, so
				// startTextScrolling can wake the thread again.
				holder.presenter.xTextOffset = 0;
				xOffsetBlog = 0;
				isRunning = false;
				holder.scrolling = false;
			}
		}
	}

	/**
	 * Starts one forward rotation unless RotateTask or ScrollDownTask is already moving, since
	 * both change the shared step. The task is created on first use and given 50 ms to reach
	 * wait(), because a notify sent before that would be lost.
	 */
	public void startRotate() {
		presenter.xTextOffset = 0;
		textScroller.xOffsetBlog = 0;
		if (rotateTask == null) {
			rotateTask = new RotateTask(this);
			new Thread(rotateTask).start();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (rotateTask.isRunning
				|| (scrollDownTask != null && scrollDownTask.isRunning)) {
		} else {
			INSTANCE.step = 0;
			synchronized (rotateTask) {
				rotateTask.notifyAll();
			}
		}
	}

	/**
	 * Arms one automatic rotation ROTATE_INTERVAL (3000 ms) from now; if a trigger is already
	 * pending, it is left as it is.
	 */
	void startRotateTrigger() {
		if (rotateTrigger == null) {
			rotateTrigger = new RotateTriggerTask(this);
			timer.schedule(rotateTrigger, ROTATE_INTERVAL);
		}
	}

	private void cancelRotateTrigger() {
		if (rotateTrigger != null) {
			rotateTrigger.cancel();
			rotateTrigger = null;
		}
	}

	/**
	 * Prepares the marquee for the new front item. Text more than 8 px wide scrolls by its width
	 * less 8, so a 120 px text travels 112 px; narrower text stays still.
	 */
	private void triggerScroll() {
		textScroller.xOffsetBlog = 0;
		final DynamicItem dm = INSTANCE.get(0);
		if (dm == null) {
			return;
		}

		if (dm.strBlog != null) {
			SinaItemPresenter.TEXT_FONT.stringWidth(dm.fname);
			final int stringWidthBlog = SinaItemPresenter.TEXT_FONT
					.stringWidth(dm.strBlog);
			if (stringWidthBlog > 8) {
				INSTANCE.textScroller.xOffsetBlog = stringWidthBlog - 8;
			}
			if (stringWidthBlog > 8) {
				INSTANCE.startTextScrolling();
			}
			widget.refresh();
		}

	}

	private static final class RotateTask extends SinaBaseThread {

		final ItemHolder holder;

		private RotateTask(ItemHolder itemHolder) {
			this.holder = itemHolder;
		}

		/**
		 * Each wake raises step every 25 ms with a repaint until it reaches MAX_STEPS. Then it
		 * resets step to 0, moves the focus on and prepares the marquee.
		 */
		public void run() {
			while (isAlive) {
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!isAlive) {
					return;
				}
				// Ten steps 25 ms apart, about 250 ms, then the focus moves on. In small mode the next
				// automatic rotation is armed.
				while (true) {
					isRunning = true;
					INSTANCE.step++;
					holder.widget.refresh();
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!isAlive) {
						isRunning = false;
						if (INSTANCE != null) {
							INSTANCE.step = 0;
						}
						return;
					}

					if (!(INSTANCE != null && INSTANCE.step < SinaItemPresenter.MAX_STEPS)) {
						isRunning = false;
						if (INSTANCE != null) {
							INSTANCE.step = 0;
							INSTANCE.focusNext();
							holder.triggerScroll();
							// Re-arming after each move keeps the list turning; inInteractive ends
							// this by cancelling the pending trigger.
							if (ItemHolder.mode == SinaItemPresenter.MODE_SMALL) {
								holder.startRotateTrigger();
							}
						}

						break;
					}
				}
			}
			return;

		}
	}

	private static final class RotateTriggerTask extends TimerTask {
		final ItemHolder holder;

		private RotateTriggerTask(ItemHolder itemHolder) {
			this.holder = itemHolder;
		}

		/**
		 * Fires once: it rotates only if the widget is still in small mode, then clears the field
		 * so the next rotation can arm a new trigger.
		 */
		public void run() {
			if (INSTANCE != null && ItemHolder.mode == SinaItemPresenter.MODE_SMALL) {
				holder.startRotate();
			}
			holder.cancelRotateTrigger();
		}
	}

	private static final class ScrollDownTask extends SinaBaseThread {

		final ItemHolder holder;

		private ScrollDownTask(ItemHolder itemHolder) {
			this.holder = itemHolder;
		}

		/**
		 * RotateTask run backwards: step falls by one every 25 ms until -step reaches MAX_STEPS.
		 * Then step is reset, the focus moves back one item and the marquee is prepared.
		 */
		public void run() {
			while (isAlive) {
				synchronized (this) {
					try {
						super.wait();
					} catch (InterruptedException e) {
					}
				}

				if (!isAlive) {
					return;
				}
				while (true) {
					isRunning = true;
					INSTANCE.step--;
					holder.widget.refresh();
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!isAlive) {
						return;
					}
					if (!(INSTANCE != null && -INSTANCE.step < SinaItemPresenter.MAX_STEPS)) {
						break;
					}

				}
				isRunning = false;
				INSTANCE.step = 0;
				INSTANCE.focusUp();
				holder.triggerScroll();
			}
		}
	}

	public void inInteractive() {
		cancelRotateTrigger();
	}

	public void inSmall() {
		// Automatic rotation starts only after items have arrived and isLogin is set.
		if (INSTANCE.isLogin) {
			startRotateTrigger();
		}
		widget.refresh();
	}

	public void outFullScreen() {
		
	}

	public void moveDown() {
		INSTANCE.stopTextScrolling();
		startRotate();
	}

	public void moveUp() {
		INSTANCE.stopTextScrolling();
		if (scrollDownTask == null) {
			scrollDownTask = new ScrollDownTask(this);
			new Thread(scrollDownTask).start();
			// As in startRotate: the new thread must reach wait() before it is notified.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (scrollDownTask.isRunning
				|| (rotateTask != null && rotateTask.isRunning)) {
		} else {
			synchronized (scrollDownTask) {
				scrollDownTask.notifyAll();
			}
		}
	}

}
