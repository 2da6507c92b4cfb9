/*
 * Idle-screen item that hosts the feed. It paints a login image, or a header above the ItemHolder
 * rows, and overlays a frame of a loading animation. The public constructor registers this item in
 * the ItemHolder singleton and builds the commands. The refresh, refresh-settings and post
 * commands are added only when holder.isLogin, and updateCommand adds or removes them again when
 * that changes. Size changes set the shared ItemHolder.mode, and key and traverse events are
 * passed on to a WidgetListener. setMcListener must be called first, because sizeChanged(148),
 * showNotify in fullscreen mode, and UP/DOWN keys in interactive mode use that listener without a
 * null check.
 */
package com.sonyericsson.sina.widget;

import com.sonyericsson.lcdui.IdleItem;
import com.sonyericsson.sina.img.Images;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class SinaWidget extends IdleItem {

	private static final int WIDTH_LOADING = 18;

	private static final int STYLE = Graphics.LEFT | Graphics.TOP;

	public Command backCmd;
	public Command viewCmd;
	public Command refreshCmd;
	public Command refreshSetCmd;
	public Command updateBlogCmd;

	public boolean wantsFocus;

	private WidgetListener wListener;

	private Image header;

	public ItemHolder holder;

	private final String[] refreshSet = { "手动更新", "5分钟", "10分钟", "30分钟",
			"1小时" };
	public List listRefreshSet;
	/**
	 * Index into refreshSet that updateCommand marks as selected; 2 is the third entry.
	 */
	public int setRe = 2;

	public SinaWidget() {
		// Runs the protected constructor first, so wantsFocus is already true.
		this("SinaMBlog Widget");
		header = Images.createImage("/widget/headline.png");
		
		holder = ItemHolder.getInstance();
		holder.widget = this;

		backCmd = new Command("返回", Command.EXIT, 1);
		viewCmd = new Command("选择", Command.OK, 1);
		refreshCmd = new Command("更新", Command.OK, 1);
		refreshSetCmd = new Command("更新设置", Command.SCREEN, 2);
		updateBlogCmd = new Command("发表微博", Command.ITEM, 1);
		
		listRefreshSet = new List("更新设置", Choice.EXCLUSIVE, refreshSet, null);
		listRefreshSet.setFitPolicy(Choice.TEXT_WRAP_ON);
		listRefreshSet.addCommand(backCmd);

		super.addCommand(backCmd);
		if (holder.isLogin) {
			super.addCommand(refreshCmd);
			super.addCommand(refreshSetCmd);
			super.addCommand(updateBlogCmd);
		}
		super.addCommand(viewCmd);
	}

	protected SinaWidget(String title) {
		super(title);
		wantsFocus = true;
	}

	protected int getMinContentHeight() {
		return 0;
	}

	protected int getMinContentWidth() {
		return 0;
	}

	protected int getPrefContentHeight(int h) {
		return 0;
	}

	protected int getPrefContentWidth(int w) {
		return 0;
	}

	protected void paint(Graphics g, int w, int h) {
		// Rows are drawn only once logged in, or when the login image failed to load.
		if (!holder.isLogin && Images.LOGIN != null) {
			g.drawImage(Images.LOGIN, 0, 0, STYLE);
		} else {
			if (header != null) {
				g.drawImage(header, 0, 0, STYLE);
			}

			// The clip starts at y = 36 so that rows do not paint over the header; h is passed as
			// the bottom edge of the rows.
			g.setClip(0, 36, w, h);
			holder.draw(g, 0, h);
		}

		if (holder.isDownloading()) {
			if (Images.LOADING != null) {
				g.setClip(100, 10, 118, 31);
				// Frames sit side by side, 18 pixels wide: status 3 uses source x = 54, drawn at
				// (140, 10).
				g.drawRegion(Images.LOADING, WIDTH_LOADING
						* holder.downloadStatus, 0, WIDTH_LOADING, 18, 0, 140, 10, STYLE);
			}
		}
	}

	protected void sizeChanged(int w, int h) {
		// Heights 148 and 200 select small and interactive mode. Any other height moves small or
		// interactive mode to animation and leaves the other modes as they are.
		switch (h) {
		case 148: {
			ItemHolder.mode = SinaItemPresenter.MODE_SMALL;
			wListener.inSmall();
			break;
		}
		case 200: {
			ItemHolder.mode = SinaItemPresenter.MODE_INTERACTIVE;
			break;
		}
		default:
			switch (ItemHolder.mode) {
			case SinaItemPresenter.MODE_SMALL: {
				ItemHolder.mode = SinaItemPresenter.MODE_ANIMATION;
				break;
			}
			case SinaItemPresenter.MODE_INTERACTIVE: {
				ItemHolder.mode = SinaItemPresenter.MODE_ANIMATION;
				break;
			}
			}
		}
	}

	public void setMcListener(WidgetListener mcListener) {
		this.wListener = mcListener;
	}

	protected boolean traverse(int dir, int viewportWidth, int viewportHeight,
			int[] visRect_inout) {
		// UP and DOWN go through keyPressed, so they do nothing outside interactive mode.
		switch (dir) {
		case Canvas.DOWN: {
			keyPressed(Canvas.DOWN);
			break;
		}
		case Canvas.UP: {
			keyPressed(Canvas.UP);
			break;
		}
		}
		// Focus is kept until go2SmallMode clears wantsFocus; traverseOut sets it back to true.
		return wantsFocus;
	}

	protected void traverseOut() {
		wantsFocus = true;
	}

	public void refresh() {
		super.repaint();
	}

	protected void showNotify() {
		switch (ItemHolder.mode) {
		// On return from fullscreen, the listener is told, and the item switches to interactive
		// mode.
		case SinaItemPresenter.MODE_FULLSCREEN: {
			wListener.outFullScreen();
			ItemHolder.mode = SinaItemPresenter.MODE_INTERACTIVE;
			wListener.inInteractive();
			break;
		}
		}

		super.showNotify();
	}

	public void animateSmallMode() {
	}

	public void go2SmallMode() {
		wantsFocus = false;
		super.invalidate();
	}

	protected synchronized void keyPressed(int keyCode) {
		if (ItemHolder.mode != SinaItemPresenter.MODE_INTERACTIVE) {
			return;
		}

		switch (keyCode) {
		case Canvas.UP: {
			wListener.moveUp();
			break;
		}
		case Canvas.DOWN: {
			wListener.moveDown();
			break;
		}
		}

		super.keyPressed(keyCode);
	}

	public void updateCommand() {
		if (holder.isLogin) {
			super.addCommand(refreshCmd);
			super.addCommand(refreshSetCmd);
			// Marks setRe as selected with each login refresh.
			listRefreshSet.setSelectedIndex(setRe, true);
			super.addCommand(updateBlogCmd);
		} else {
			super.removeCommand(refreshCmd);
			super.removeCommand(refreshSetCmd);
			super.removeCommand(updateBlogCmd);
		}
	}
}
