/*
 * Runs the screen for writing a post with text and at most one picture, and tracks the picture's
 * bytes in data, which is null while no picture is attached. A picture can come from three places:
 * the camera, a local file reported back through setPath, or another caller through setImage.
 * Camera mode creates a Player with a VideoControl viewfinder and sets takePhoto, which sends
 * every key to the camera branch until a snapshot is taken or cancelled. showMenu offers only the
 * actions that fit the current picture state, and doMenuItem carries them out. Leaving with unsent
 * content opens a dialog, and alertKeyPressed handles the reply.
 */
package com.sina.weibo.view;

import com.sina.file.FileEngine;
import com.sina.ui.AlertListener;
import com.sina.ui.BackItem;
import com.sina.ui.ImageItem;
import com.sina.ui.LableItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.MenuItem;
import com.sina.ui.TextFieldItem;
import com.sina.weibo.Client4widget;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class BowenInputView extends AbstractView implements ListListener,
		DirectoryListener, AlertListener {
	/*
	 * 菜单元素
	 */
	private String menuItems[] = { "发表", "拍照", "本地图片", "删除图片" };

	/**
	 * Non-null only while the camera viewfinder is open, or briefly while it is being set up;
	 * every exit from camera mode closes it and sets it back to null.
	 */
	private Player player;

	private VideoControl videoControl;

	/*
	 * 是否拍照
	 */
	private boolean takePhoto;

	/*
	 * 拍摄图片
	 */
	private byte[] data;

	/*
	 * 图片Item
	 */
	private ImageItem picItem;

	/*
	 * 文本Item
	 */
	private TextFieldItem textItem;

	/*
	 * 图片大小Item
	 */
	private LableItem sizeItem;

	/**
	 * Set by setImage; once it is true, showMenu no longer offers the delete-picture entry.
	 */
	private boolean outImage = false;

	public BowenInputView(ClientManager cm) {
		super(cm);
		try {
			viewID = ClientManager.BOWENINPUT_VIEW;
			init();
		} catch (Exception e) {
			// A failure in init is only printed, so the view is still built and may lack its list.
			e.printStackTrace();
		}
	}

	/**
	 * 释放内存
	 */
	public void closePlayer() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	/**
	 * 按键事件
	 */
	public void keyPressed(int keyCode) {
		byte keyType = Tools.keyCompare(keyCode);
		// In camera mode every key is handled here and the method then returns, so the menu and
		// the list get no keys until takePhoto is cleared.
		if (takePhoto) {
			switch (keyType) {
			case Tools.KEY_UP:
				zoomOut();
				break;
			case Tools.KEY_DOWN:
				zoomIn();
				break;
			case Tools.KEY_SOFTRIGHT:// 取消拍照
				videoControl.setVisible(false);
				videoControl = null;
				player.close();
				player = null;
				takePhoto = false;
				break;
			case Tools.KEY_FIRE:// 拍照
				try {
					// The size label uses integer division; a 150000-byte snapshot shows as 146K.
					data = videoControl.getSnapshot(null);
					picItem = new ImageItem(Tools.createThumbnail(Image
							.createImage(data, 0, data.length)));
					picItem.setWidth(list.getWidth());
					picItem.setHeight(picItem.getHeight() + 10);
					picItem.setalign(ImageItem.HCENTER | ImageItem.VCENTER);
					picItem.focusable = true;
					list.addItem(picItem);// 缩略图
					sizeItem = new LableItem("图片大小："
							+ data.length / 1024 + "K");
					sizeItem.setAlign(LableItem.MIDDLE);
					sizeItem.focusable = true;
					list.addItem(sizeItem);// 图片大小
					render();
				} catch (MediaException me) {
					LableItem li = new LableItem(me.toString());
					list.addItem(li);
					me.printStackTrace();
				} finally {
					// The finally block tears the camera down whether or not the snapshot worked,
					// so keys go back to the list afterwards.
					videoControl.setVisible(false);
					videoControl = null;
					player.close();
					player = null;
					takePhoto = false;
				}
				break;
			}
			return;
		}

		if (menu.isOpen) {
			/*
			 * 菜单响应按键
			 */
			menuKeyPressed(keyCode);
			return;
		}
		switch (keyType) {
		case Tools.KEY_UP:
			list.movePre();
			break;
		case Tools.KEY_DOWN:
			list.moveNext();
			break;
		// There is no break here, so soft-left falls through to the left-key case and both reach
		// the base handler.
		case Tools.KEY_SOFTLEFT:
			System.out.println("bbbbbbbbbbbbbbbbbbb");
		case Tools.KEY_LEFT:
			System.out.println("aaaaaaaaaaaaaaaaaa");
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_RIGHT:
			list.doEntry();
			break;
		case Tools.KEY_SOFTRIGHT:// 微博内容为空且没有图片则返回
			// The view leaves at once only when there is no text and no picture; otherwise the
			// "back" dialog's answer arrives in alertKeyPressed.
			if ("".equals(textItem.getText()) && data == null) {
				cm.back(false);
			} else {
				cm.showDialog("back", "微博尚未发送，是否放弃当前内容？", this);
			}
			break;
		case Tools.KEY_FIRE:
			textItem.doEntry();
			break;
		}
	}

	/**
	 * 退出和方法
	 */
	public void destroy() {
		// Does the same teardown as cancelling the camera, but checks each field for null, so it
		// can be called when the camera was never opened.
		if (videoControl != null) {
			videoControl.setVisible(false);
			videoControl = null;
		}
		if (player != null) {
			player.close();
			player = null;
		}
		takePhoto = false;
	}

	/**
	 * 菜单点击
	 */
	public void doMenuItem(int id) {
		switch (id) {
		case 0:// 发表
			if ("".equals(textItem.getText()) && data == null) {
				cm.showAlert("不能发送空消息");
				closeMenuList();
				return;
			}
			cm.addBowen(textItem.getText(), data);
			// The posted bytes are no longer needed after the hand-off to cm.addBowen, so a
			// collection is requested right away.
			System.gc();
			break;
		case 1:// 拍照
			// Only one picture is allowed, so the camera opens only while data is null.
			if (data == null) {
				try {
					// If a player already exists, setup is skipped and only camera mode is
					// switched on.
					if (player == null) {
						try {
							// The image-capture locator is tried first, and the video-capture
							// locator is the fallback.
							player = Manager.createPlayer("capture://image");
						} catch (Exception e) {
							try {
								player = Manager.createPlayer("capture://video");
							} catch (Exception ex) {
							}
						}
						player.realize();
						videoControl = (VideoControl) player
								.getControl("VideoControl");
						if (videoControl != null) {
							videoControl.initDisplayMode(
									VideoControl.USE_DIRECT_VIDEO,
									Client4widget.mainCanvas);
							videoControl.setVisible(true);
						} else {
							// No viewfinder means no camera mode: the handler below undoes the setup.
							throw new MediaException("VideoControl");
						}
						player.start();
					}
					takePhoto = true;
				} catch (Throwable e) {
					if (videoControl != null) {
						videoControl.setVisible(false);
						videoControl = null;
					}
					if (player != null) {
						player.close();
						player = null;
					}
					takePhoto = false;
				}
			} else {
				cm.showAlert("只能添加一张图片！");
			}
			break;
		case 2:// 本地图片
			if (data == null) {
				// The directory view reports back through setPath or cancel, which switch the
				// current stage back to this view.
				cm.currentStage = new LocalDirectoryView(cm, this);
			} else {
				cm.showAlert("只能添加一张图片！");
			}
			break;
		case 3:// 删除图片
			if (picItem != null) {
				list.removeItem(picItem);
				list.removeItem(sizeItem);
				picItem = null;
				sizeItem = null;
			}
			// data is cleared even when no picture rows exist, which leaves the view in the
			// no-picture state.
			data = null;
			break;
		}
		closeMenuList();
	}

	/**
	 * 初始化
	 */
	private void init() {
		BackItem li = new BackItem("发表微博：");
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);

		// The list fills the screen below the header bar and above the menu bar.
		list = new ListRollContainer(G.W, G.H - li.getHeight()
				- G.MenuBarHeight);
		list.setPainty(li.getHeight());
		lrc.addItem(list);// 列表页

		update(0);
	}

	public void update(int type) {
		/*
		 * 重写update方法，清除已有的列表项。
		 */
		list.removeAll();
		// Each call creates a new text field limited to 140 characters, so any text typed before
		// is dropped.
		textItem = new TextFieldItem("内容：", "", 140, TextField.ANY);
		textItem.setPaintx(5);
		textItem.setInputHeight(60);
		list.addItem(textItem);
		LableItem li = new LableItem("图片：");
		li.setPaintx(5);
		list.addItem(li);
		list.gotFocus((byte) 1);
		render();
	}

	public void listitemPressed(int id) {
		/* 什么也不需要做。
		 * 
		 */
	}

	/**
	 * 打开菜单
	 */
	protected void showMenu() {
		menu.clear();
		for (int i = 0; i < menuItems.length; i++) {
			// For example, with a camera picture attached the menu shows only 发表 and 删除图片, and
			// with no picture it shows 发表, 拍照 and 本地图片. An image from setImage leaves only 发表.
			if ((data != null && (i == 1 || i == 2))
					|| (data == null && i == 3) || (outImage && i == 3)) {
				continue;
			}
			MenuItem menuitem = new MenuItem(menuItems[i], i, this);
			menu.addItem(menuitem);
		}
		openMenuList();
	}

	/* (non-Javadoc)
	 * @see com.sina.weibo.view.DirectoryListener#setPath(java.lang.String)
	 */
	public void setPath(String path) {
		long size = FileEngine.getSize(path);
		// 307200 is 300 × 1024 bytes. A larger file only raises an alert, and the method returns
		// before the current stage is switched back.
		if (size > 307200) {
			cm.showAlert("不能发表300K以上的图片，请重新选择适合的图片。");
			return;
		} else {
			data = FileEngine.getData(path);
			// A file of exactly 307200 bytes passes the first check but fails this one, so it gets
			// the placeholder image instead of a thumbnail.
			if (data.length < 307200) {
				picItem = new ImageItem(Tools.createThumbnail(Image
						.createImage(data, 0, data.length)));
				picItem.setWidth(list.getWidth());
				picItem.setHeight(picItem.getHeight() + 10);
				picItem.setalign(ImageItem.HCENTER | ImageItem.VCENTER);
				list.addItem(picItem);// 缩略图
				sizeItem = new LableItem("图片大小：" + data.length / 1024 + "K");
				sizeItem.setAlign(LableItem.MIDDLE);
				sizeItem.focusable = true;
				list.addItem(sizeItem);// 图片大小
			} else {
				try {
					// Shows G.defaultHead as a placeholder in place of a thumbnail; a
					// RuntimeException while building the rows is only printed.
					picItem = new ImageItem(G.defaultHead);
					picItem.setWidth(list.getWidth());
					picItem.setHeight(picItem.getHeight() + 10);
					picItem.setalign(ImageItem.HCENTER | ImageItem.VCENTER);
					list.addItem(picItem);// 缩略图
					sizeItem = new LableItem("图片大小：" + data.length / 1024 + "K");
					sizeItem.setAlign(LableItem.MIDDLE);
					sizeItem.focusable = true;
					list.addItem(sizeItem);// 图片大小
					cm.showAlert("图片太大无法生成预览图！");
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			cm.currentStage = this;
		}
	}

	/**
	 * @param image
	 *            设置图片
	 */
	public void setImage(byte[] image) {
		// outImage is set before the size check, so even a rejected image hides the delete option
		// afterwards.
		outImage = true;
		long size = image.length;
		if (size > 307200) {
			cm.showAlert("不能发表300K以上的图片，请重新选择适合的图片。");
			return;
		} else {
			data = image;
			if (data.length < 307200) {
				picItem = new ImageItem(Tools.createThumbnail(Image
						.createImage(data, 0, data.length)));
				picItem.setWidth(list.getWidth());
				picItem.setHeight(picItem.getHeight() + 10);
				picItem.setalign(ImageItem.HCENTER | ImageItem.VCENTER);
				list.addItem(picItem);// 缩略图
				sizeItem = new LableItem("图片大小：" + data.length / 1024 + "K");
				sizeItem.setAlign(LableItem.MIDDLE);
				sizeItem.focusable = true;
				list.addItem(sizeItem);// 图片大小
			} else {
				try {
					picItem = new ImageItem(G.defaultHead);
					picItem.setWidth(list.getWidth());
					picItem.setHeight(picItem.getHeight() + 10);
					picItem.setalign(ImageItem.HCENTER | ImageItem.VCENTER);
					list.addItem(picItem);// 缩略图
					sizeItem = new LableItem("图片大小：" + data.length / 1024 + "K");
					sizeItem.setAlign(LableItem.MIDDLE);
					sizeItem.focusable = true;
					list.addItem(sizeItem);// 图片大小	
					cm.showAlert("图片太大无法生成预览图！");
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			cm.currentStage = this;
		}
	}

	public void cancel() {
		cm.currentStage = this;
	}

	/**
	 * 放大
	 */
	private void zoomIn() {
	}

	/**
	 * 缩小
	 */
	private void zoomOut() {
	}
	
	/* (non-Javadoc)
	 * @see com.sina.ui.AlertListener#alertKeyPressed(int, java.lang.String)
	 */
	public void alertKeyPressed(int keyCode, String name) {
		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		// Soft-right closes the dialog and keeps the draft.
		case Tools.KEY_SOFTRIGHT:
			break;
		case Tools.KEY_FIRE:
		case Tools.KEY_SOFTLEFT:
			// Fire or soft-left drops the picture. In camera state the display is cleared and the
			// flag is reset instead of going back a view.
			data = null;
			if(Client4widget.isCamera){
				SinawidgetMIDlet.display.setCurrent(null);
				Client4widget.isCamera=false;
				break;
			}
			cm.back( false);
			break;
			
		default:
			// Any other key returns before closeAlert, so the dialog stays open.
			return;
		}
		cm.closeAlert();
	}
}
