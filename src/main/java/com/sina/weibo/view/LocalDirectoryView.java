/*
 * Lets the user browse the device file system and pick a file, reporting the choice through a
 * DirectoryListener. The first constructor builds a nameless root FileNode whose children are the
 * FileSystemRegistry roots, each prefixed with the file URL scheme; the second resumes from a
 * given node. update(0) lists the current node's children, with a ".." row first whenever the node
 * has a parent. Pressing a directory loads its children if it has none and descends, pressing a
 * file passes its path to listener.setPath, and the right soft key calls listener.cancel.
 */
package com.sina.weibo.view;

import com.sina.file.FileNode;
import com.sina.ui.BackItem;
import com.sina.ui.ListItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LocalDirectoryView extends AbstractView implements ListListener {

	private FileNode fn;
	private Image directoryImage, fileImage;
	private DirectoryListener listener;

	public LocalDirectoryView(ClientManager cm, DirectoryListener listener) {
		super(cm);
		viewID = ClientManager.LOCAL_DIRECTORY;
		Enumeration roots = FileSystemRegistry.listRoots();
		// The root has no parent, so the top level shows no ".." row.
		fn = new FileNode(null, null);
		while (roots.hasMoreElements()) {
			String diskName = (String) roots.nextElement();
			fn.child.addElement(new FileNode(new StringBuffer("file:///")
					.append(diskName).toString(), fn));
		}
		this.listener = listener;
		// A missing image only prints a stack trace; the view is still built with that image left
		// null.
		try {
			directoryImage = Image.createImage("/file.PNG");
			fileImage = Image.createImage("/text.PNG");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.init();
	}

	public LocalDirectoryView(ClientManager cm, DirectoryListener listener,
			FileNode fn) {
		super(cm);
		viewID = ClientManager.LOCAL_DIRECTORY;
		this.listener = listener;
		this.fn = fn;
		try {
			directoryImage = Image.createImage("/file.PNG");
			fileImage = Image.createImage("/text.PNG");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.init();
	}

	public void keyPressed(int keyCode) {
		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_UP:
			if (list.movePre()) {
				list.gotFocus((byte) 1);
			}
			break;
		case Tools.KEY_DOWN:
			if (list.moveNext()) {
				list.gotFocus((byte) 0);
			}
			break;
		case Tools.KEY_LEFT:
			super.keyPressed(keyCode);
			break;
		case Tools.KEY_RIGHT:
		case Tools.KEY_SOFTLEFT:
		case Tools.KEY_FIRE:
			// Right, left soft and fire all open the focused row, which ends in listitemPressed.
			list.doEntry();
			break;
		case Tools.KEY_SOFTRIGHT:
			listener.cancel();
			break;
		}
	}

	public void destroy() {

	}

	private void init() {
		BackItem li = new BackItem("本地图片");
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);
		list = new ListRollContainer(G.W, G.H - li.getHeight()
				- G.MenuBarHeight);
		list.setPainty(li.getHeight());
		lrc.addItem(list);
		this.update(0);
	}

	public void update(int type) {
		list.removeAll();
		if (fn != null) {
			if (fn.parent != null) {
				// Id -1 marks the parent row; child rows use their index in fn.child.
				ListItem li = new ListItem("..", -1, this, list);
				li.setIcon(directoryImage);
				li.setShowBack(false);
				list.addItem(li);
			}
			if (fn.child != null) {
				for (int i = 0; i < fn.child.size(); i++) {
					FileNode f = (FileNode) fn.child.elementAt(i);
					ListItem li = new ListItem(f.name, i, this, list);
					if (f.isDirectory) {
						li.setIcon(directoryImage);
					} else {
						li.setIcon(fileImage);
					}
					li.setShowBack(false);
					list.addItem(li);
				}
			}
			list.gotFocus((byte) 1);
		}
		this.render();
	}

	public void paint(Graphics g) {
		lrc.paint(g);
		// Draws fixed soft-key labels for open and back.
		Tools.drawMenuBar(g, "打开", "返回", null);
	}

	public void listitemPressed(int id) {
		if (id >= 0) {
			FileNode f = (FileNode) fn.child.elementAt(id);
			if (f.isDirectory) {
				// Children are loaded only when the list is empty, so an empty directory is
				// rescanned each time it is opened.
				if (f.child.size() == 0) {
					f.initChild();
				}
				fn = f;
				this.update(0);
			} else {
				listener.setPath(f.path);
			}
		} else {
			FileNode f = fn.parent;
			// At the root, parent is null and the press does nothing.
			if (f != null) {
				fn = f;
				this.update(0);
			}
		}
	}

}
