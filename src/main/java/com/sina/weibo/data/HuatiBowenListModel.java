/*
 * Searches posts by keyword and then fills in their avatars one request at a time. getBowenList
 * sends the search with id 1. The response replaces bowenvc and starts an avatar pass, recorded by
 * loadHead and loadHeadIndex. Each loadNextHead call either requests the current entry's avatar
 * with id 2 or skips the entry. The id 2 response decodes the image, reuses it for later entries
 * with the same URL, and moves the index on. Ids 4 and 5 send responses to the inherited reply and
 * repost parsers.
 */
package com.sina.weibo.data;

import com.sina.http.HttpEngine;
import com.sina.http.URLEncoder;
import com.sina.parser.xml.XMLDataBlock;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 博文列表模型
 */
public class HuatiBowenListModel extends AbstractBowenList {
	/**
	 * True while an avatar pass is running. receiveHttpResponse ignores avatar bytes that arrive
	 * while it is false.
	 */
	public boolean loadHead = true;
	public int loadHeadIndex;
	/**
	 * Set while an avatar request is outstanding and cleared when its response is handled or the
	 * entry is skipped.
	 */
	public boolean loading;
	public boolean loadList;
	public int pageId = 1;
	public int pagesize = 20;
	/**
	 * Total results reported by the server. It starts at 20 until a response carries a count
	 * element.
	 */
	public int count = 20;
	/**
	 * The search keyword. It is sent URL-encoded as UTF-8 on every page request.
	 */
	public String title;

	public HuatiBowenListModel(ClientManager cm, String title) {
		super(cm);
		this.title = title;
		getBowenList(this.pageId);
	}

	/** 获取话题微博列表 */
	public void getBowenList(int pageid) {
		StringBuffer send = new StringBuffer();
		send.append("picsize=176&sid=");
		send.append(this.cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(this.cm.currentAccount.gsid);
		send.append("&page=");
		send.append(pageid);
		send.append("&pagesize=");
		send.append(this.pagesize);
		send.append("&keyword=");
		send.append(URLEncoder.encode(this.title, "UTF-8"));
		this.cm.httpEngine.HttpConnect(1, 0, G.serverPath + "searchmblog.php?" + send.toString(), null, this, HttpEngine.HIGH);
		this.loadList = true;
		// Stops the avatar pass while the list is being replaced. Otherwise a late avatar response
		// could write into the new list at a stale index.
		this.loadHead = false;
		this.loadHeadIndex = 0;
		this.cm.setWait(true);
	}

	private int currentID;

	/**
	 * currentID is set by receiveHttpResponse for every response, avatars included. It picks the
	 * parser here, and ids other than 1, 4 and 5 are accepted and ignored.
	 */
	public boolean blockArrived(XMLDataBlock data) {
		if (this.currentID == 1) {
			return parseBowenList(data);
		}
		if (this.currentID == 4) {
			parseAddPinglun(data);
		} else if (this.currentID == 5) {
			parseAddZhuanfa(data);
		}
		return true;
	}

	public boolean parseBowenList(XMLDataBlock data) {
		try {
			if (data.getTagName().equals("rss")) {
				this.bowenvc.removeAllElements();
				Vector childvc = data.getChildBlocks();
				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
						if (itemdata.getTagName().equals("mblog")) {
							Bowen item = new Bowen(this.cm);
							Vector child2 = itemdata.getChildBlocks();
							if (child2 != null) {
								for (int j = 0; j < child2.size(); j++) {
									XMLDataBlock cc = (XMLDataBlock) child2.elementAt(j);
									if (cc.getTagName().equals("nick")) {
										item.userName = cc.getText();
									} else if (cc.getTagName().equals("uid")) {
										item.uid = cc.getText();
									} else if (cc.getTagName().equals("mblogid")) {
										item.mblogid = cc.getText();
									} else if (cc.getTagName().equals("content")) {
										String s = cc.getText();
										// The server sends line breaks as the two characters
										// backslash and n, and these are turned into real
										// newlines.
										item.content = Tools.replace(s, "\\n", "\n");
									} else if (cc.getTagName().equals("rtnum")) {
										try {
											item.zhuanfa = Integer.parseInt(cc.getText());
										} catch (RuntimeException e) {
											e.printStackTrace();
										}
									} else if (cc.getTagName().equals("commentnum")) {
										try {
											item.pinglun = Integer.parseInt(cc.getText());
										} catch (RuntimeException e) {
											e.printStackTrace();
										}
									} else if (cc.getTagName().equals("portrait")) {
										item.headURL = cc.getText();
									} else if (cc.getTagName().equals("rtrootnick")) {
										item.rtrootnick = cc.getText();
									} else if (cc.getTagName().equals("rtreason")) {
										item.rtreason = cc.getText();
									} else if (cc.getTagName().equals("time")) {
										try {
											item.realtime = Long.parseLong(cc.getText());
											item.updateTime();
										} catch (RuntimeException e) {
										}
									} else if (cc.getTagName().equals("pic")) {
										item.picURL = cc.getText();
									}
									cc.close();
								}
							}
							// Runs after all child elements are read, so it sees every field of
							// the post.
							item.updateContent();
							this.bowenvc.addElement(item);
						} else if (itemdata.getTagName().equals("sid")) {
							this.cm.currentAccount.sessionID = itemdata.getText();
						} else if (itemdata.getTagName().equals("count")) {
							try {
								this.count = Integer.parseInt(itemdata.getText());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				data.close();
				// Starts the avatar pass from the first entry of the new list.
				this.loadHead = true;
				this.loadHeadIndex = 0;
				this.cm.updateView(ClientManager.HUATI_LIST_VIEW, 0);
				if (this.bowenvc.size() == 0) {
					this.cm.showAlert("没有搜索到相关博文！");
				}
				this.cm.setWait(false);
				System.gc();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void handleHttpError(int httpid, String errostr) {
		// An avatar that fails is skipped like a reply that is no picture; a timeout is tried again.
		if (httpid == 2 && !"TIMEOUT".equals(errostr)) {
			// A zero-length array is not valid image data, so createImage throws a
			// RuntimeException that is caught below. The entry keeps no icon and the index still
			// advances.
			receiveHttpResponse(2, 0, new byte[0]);
			return;
		}
		this.cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
		this.cm.setWait(false);
	}

	public boolean receiveHttpResponse(int httpid, int type, byte[] dis) {
		this.currentID = httpid;
		try {
			if (httpid == 2) {
				if (!this.loadHead) {
					this.loading = false;
					return true;
				}
				// Uses loadHeadIndex as left by loadNextHead, so the image goes to the entry whose
				// URL was requested.
				Bowen b = (Bowen) this.bowenvc.elementAt(this.loadHeadIndex);
				try {
					b.headIcon = Image.createImage(dis, 0, dis.length);
				} catch (RuntimeException e) {
					// Bytes that are no picture leave the default avatar.
				}
				int i = this.loadHeadIndex + 1;
				// Later entries with the same URL share this image. For URLs A, B, A, decoding
				// index 0 fills index 2 as well, and loadNextHead then skips index 2 without a
				// request.
				while (i < this.bowenvc.size()) {
					Bowen b1 = (Bowen) this.bowenvc.elementAt(i);
					if (b.headURL.equals(b1.headURL)) {
						b1.headIcon = b.headIcon;
					}
					i++;
				}
				this.cm.updateView(ClientManager.HUATI_LIST_VIEW, 1);
				this.loadHeadIndex++;
				// Reaching the end of the list ends the pass and resets the index for the next
				// list.
				if (this.loadHeadIndex == this.bowenvc.size()) {
					this.loadHead = false;
					this.loadHeadIndex = 0;
				}
				this.loading = false;
				return true;
			} else {
				return this.cm.xmlEngine.receiveHttpResponse(dis, this);
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Call only while loadHead is true and loadHeadIndex is inside bowenvc. An entry that already
	 * has an icon or has no URL is skipped at once without a request.
	 */
	public void loadNextHead() {
		this.loading = true;
		if (((Bowen) this.bowenvc.elementAt(this.loadHeadIndex)).headIcon == null && ((Bowen) this.bowenvc.elementAt(this.loadHeadIndex)).headURL != null) {
			this.cm.httpEngine.HttpConnect(2, 0, ((Bowen) this.bowenvc.elementAt(this.loadHeadIndex)).headURL, null, this, HttpEngine.HIGH);
		} else {
			this.loadHeadIndex++;
			if (this.loadHeadIndex >= this.bowenvc.size()) {
				this.loadHead = false;
				this.loadHeadIndex = 0;
			}
			this.loading = false;
		}
	}
}
