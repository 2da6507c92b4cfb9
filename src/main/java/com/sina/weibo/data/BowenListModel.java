/*
 * Keeps the current account's list of posts and their avatars. The constructor first restores the
 * list and cached avatars from record stores. It then logs in if there is no session, or fetches
 * the first page if nothing was cached. Every HTTP reply enters receiveHttpResponse, which stores
 * the request id in currentID: avatar bytes (id 2) are handled there, and other bodies go to the
 * XML engine, whose blockArrived callback picks a parser by that id. Avatars are fetched one per
 * loadNextHead call while loadHead is set, and only page 1 and its avatars are saved back to the
 * stores.
 */
package com.sina.weibo.data;

import com.sina.http.HttpEngine;
import com.sina.http.URLEncoder;
import com.sina.parser.xml.XMLDataBlock;
import com.sina.weibo.Client4widget;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class BowenListModel extends AbstractBowenList {

	/**
	 * Id of the request whose reply is being handled: 0 login, 1 post list, 2 avatar, 3 new post;
	 * blockArrived also routes 4 and 5.
	 */
	private int currentID;
	public boolean loadHead;
	/**
	 * Set by loadNextHead and cleared once the avatar step finishes, so at most one avatar request
	 * is pending.
	 */
	public boolean loading;
	/**
	 * Index into bowenvc of the post whose avatar is next; it wraps to 0 and clears loadHead when
	 * it reaches the list size.
	 */
	public int loadHeadIndex;
	public boolean loadList;

	public int pageId = 1;
	public int pagesize = 20;
	/**
	 * Server-reported total from a list reply, or the number of posts restored from the store.
	 */
	public int count = 20;

	/**
	 * Restoring the list before loadHeadList matters because cached avatars can only attach to
	 * posts already in bowenvc; a restored list also suppresses the initial fetch when a session
	 * exists.
	 */
	public BowenListModel(ClientManager cm) {
		super(cm);
		this.loadBowenList();
		if (bowenvc.size() > 0) {
			this.loadHeadList();
		}

		if (cm.currentAccount.sessionID == null
				|| "".equals(cm.currentAccount.sessionID)) {
			this.login();
		} else if (this.bowenvc.size() == 0) {
			this.getBowenList(0, 0);
		}
	}

	/**
	 * Any page below 2 resets pageId to 1, which decides whether the reply is saved; the page
	 * number itself is sent unchanged, so the constructor's 0 is sent as 0.
	 */
	public void getBowenList(int pageid, int type) {
		this.cm.setWait(true);
		if (pageid < 2)
			this.pageId = 1;
		StringBuffer send = new StringBuffer();
		send.append("picsize=176&sid=");
		send.append(this.cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(this.cm.currentAccount.gsid);
		send.append("&page=");
		send.append(pageid);
		send.append("&pagesize=");
		send.append(pagesize);
		// Request id 1, so the reply is parsed by parseBowenList.
		this.cm.httpEngine.HttpConnect(1, 0, G.serverPath + "getattmbloglist.php?" + send.toString(), null, this, HttpEngine.HIGH);
		// Stopping avatar loading here keeps a late avatar reply from being matched against a list
		// that is about to be replaced.
		loadList = true;
		loadHead = false;
		loadHeadIndex = 0;
	}

	/**
	 * Reads one record per post from the store named by the account id; the field order must match
	 * saveBowenList exactly.
	 */
	public void loadBowenList() {
		try {
			RecordStore record = RecordStore.openRecordStore(
					cm.currentAccount.accountID, true);
			if (record.getNumRecords() == 0) {
				record.closeRecordStore();
				return;
			}
			RecordEnumeration renum = record.enumerateRecords(null, null, false);
			this.bowenvc.removeAllElements();
			while (renum.hasNextElement()) {
				ByteArrayInputStream bin = new ByteArrayInputStream(record
						.getRecord(renum.nextRecordId()));
				DataInputStream in = new DataInputStream(bin);

				Bowen bowen = new Bowen(this.cm);
				bowen.userName = in.readUTF();
				bowen.realtime = in.readLong();
				bowen.updateTime();
				bowen.content = in.readUTF();
				// rt
				bowen.rtrootnick = in.readUTF();
				bowen.rtreason = in.readUTF();
				bowen.uid = in.readUTF();
				bowen.mblogid = in.readUTF();
				bowen.pinglun = in.readInt();
				bowen.zhuanfa = in.readInt();
				bowen.headURL = in.readUTF();
				bowen.picURL = in.readUTF();

				in.close();
				in = null;

				// Each record goes to the front, so the list ends up in the reverse of the
				// enumeration order.
				this.bowenvc.insertElementAt(bowen, 0);
			}
			this.count = this.bowenvc.size();
			this.cm.updateView(ClientManager.BOWENLIST_VIEW, 0);
			Client4widget.requestBack(this.bowenvc);
			record.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the store with one record per post in list order; an empty list leaves the old
	 * store untouched.
	 */
	public void saveBowenList() {

		if (this.bowenvc.size() > 0) {
			try {
				RecordStore.deleteRecordStore(this.cm.currentAccount.accountID);
			} catch (Exception e) {
			}
		}
		for (int i = 0; i < this.bowenvc.size(); i++) {
			Bowen bowen = (Bowen) this.bowenvc.elementAt(i);

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			try {
				out.writeUTF(bowen.userName);
				out.writeLong(bowen.realtime);
				out.writeUTF(bowen.content);
				// rt
				if (bowen.rtrootnick != null) {
					out.writeUTF(bowen.rtrootnick);
				} else
					out.writeUTF("");
				if (bowen.rtreason != null) {
					out.writeUTF(bowen.rtreason);
				} else
					out.writeUTF("");
				out.writeUTF(bowen.uid);
				out.writeUTF(bowen.mblogid);
				out.writeInt(bowen.pinglun);
				out.writeInt(bowen.zhuanfa);
				if (bowen.headURL != null)
					out.writeUTF(bowen.headURL);
				else
					out.writeUTF("");
				if (bowen.picURL != null)
					out.writeUTF(bowen.picURL);
				else
					out.writeUTF("");
			} catch (IOException e) {
			}
			byte[] data = bout.toByteArray();

			try {
				bout.close();
				bout = null;

				// The store is opened and closed for each record, so each post is added
				// independently of the others.
				RecordStore record = RecordStore.openRecordStore(
						cm.currentAccount.accountID, true);
				record.addRecord(data, 0, data.length);
				record.closeRecordStore();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Drops the avatar cache store; it is rebuilt by addHead as avatars arrive for page 1.
	 */
	private void clearHead() {
		try {
			RecordStore.deleteRecordStore("HEAD" + this.cm.currentAccount.accountID);
		} catch (Exception e) {
		}
	}

	/**
	 * Record layout: URL, then a byte count, then the image bytes; a count of 0 stands for no
	 * image.
	 */
	private void addHead(String headurl, byte[] headbyte) {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bout);
		try {
			out.writeUTF(headurl);
			if (headbyte != null) {
				out.writeInt(headbyte.length);
				for (int j = 0; j < headbyte.length; j++)
					out.writeByte(headbyte[j]);
			} else
				out.writeInt(0);
		} catch (IOException e) {
		}
		byte[] data = bout.toByteArray();

		try {
			bout.close();
			bout = null;

			RecordStore record = RecordStore.openRecordStore("HEAD" + this.cm.currentAccount.accountID,
					true);
			record.addRecord(data, 0, data.length);
			record.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Decodes each cached image once and gives it to every post with the same avatar URL; records
	 * with a zero count are skipped.
	 */
	public void loadHeadList() {
		try {
			RecordStore record = RecordStore.openRecordStore("HEAD" + this.cm.currentAccount.accountID,
					true);
			if (record.getNumRecords() == 0) {
				record.closeRecordStore();
				return;
			}
			RecordEnumeration renum = record.enumerateRecords(null, null, false);

			while (renum.hasNextElement()) {
				ByteArrayInputStream bin = new ByteArrayInputStream(record
						.getRecord(renum.nextRecordId()));
				DataInputStream in = new DataInputStream(bin);

				String url = in.readUTF();
				int len = in.readInt();
				if (len > 0) {
					byte[] headIconByte = new byte[len];
					for (int i = 0; i < len; i++) {
						headIconByte[i] = in.readByte();
					}
					Image image = null;

					try {
						image = Image.createImage(headIconByte, 0,
								headIconByte.length);
						for (int i = 0; i < this.bowenvc.size(); i++) {
							Bowen bowen = (Bowen) this.bowenvc.elementAt(i);
							if (url.equals(bowen.headURL)) {
								bowen.headIcon = image;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				in.close();
				in = null;
			}
			if (Client4widget.mainCanvas != null) {
				this.cm.updateView(ClientManager.BOWENLIST_VIEW, 0);
			}
			record.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request id 0, so parseLogin handles the reply.
	 */
	private void login() {
		StringBuffer send = new StringBuffer();
		send.append("u=");
		send.append(URLEncoder.encode(this.cm.currentAccount.accountID, "UTF-8"));
		send.append("&c=java&s=");
		send.append(this.cm.currentAccount.md5);
		// The password goes in the POST body, not in the URL.
		this.cm.httpEngine.HttpConnect(0, 0, G.serverPath + "login.php?" + send.toString(),
				"p=" + URLEncoder.encode(this.cm.currentAccount.pass, "UTF-8"), this,
				HttpEngine.HIGH);
		// The wait screen is shown only when nothing was restored, so a cached list stays usable
		// during login.
		if (this.bowenvc.size() == 0)
			this.cm.setWait(true);
	}

	// result

	public boolean blockArrived(XMLDataBlock xmldata) {
		// Login and list parsers report their own result; replies with ids 3 to 5 always return
		// true.
		if (this.currentID == 0) {
			return this.parseLogin(xmldata);
		} else if (this.currentID == 1) {
			return this.parseBowenList(xmldata);
		} else if (this.currentID == 3) {
			this.parseAddBowen(xmldata);
		} else if (this.currentID == 4) {
			this.parseAddPinglun(xmldata);
		} else if (this.currentID == 5) {
			this.parseAddZhuanfa(xmldata);
		}
		return true;
	}

	/**
	 * A result of "0" or any errno element marks the post as failed; a sid element refreshes the
	 * session.
	 */
	private void parseAddBowen(XMLDataBlock xmldata) {
		try {
			if (!xmldata.getTagName().equals("rss")) {
				this.cm.showAlert("发送失败");
				this.cm.setWait(false);
				return;
			}

			Vector childvc = xmldata.getChildBlocks();
			boolean err = false;
			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);

					if (itemdata.getTagName().equals("sid")) {
						this.cm.currentAccount.sessionID = itemdata.getText();
					} else if (itemdata.getTagName().equals("result")) {
						if ("0".equals(itemdata.getText())) {
							err = true;
						}
					} else if (itemdata.getTagName().equals("errno")) {
						err = true;
					} else if (itemdata.getTagName().equals("errmsg")) {
					} else if (itemdata.getTagName().equals("url")) {
					}

					itemdata.close();
				}
			}
			xmldata.close();
			if (!err) {
				this.cm.showAlert("发送成功");
				// On success the view goes back, unless Client4widget.isCamera is set.
				if(!Client4widget.isCamera)
					this.cm.back(true);
			} else {
				this.cm.showAlert("发送失败！");
			}
			this.cm.setWait(false);

			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies gsid, sid and nick into the account, and sets isFull only when status is "1"; any
	 * errno makes the login fail.
	 */
	private boolean parseLogin(XMLDataBlock xmldata) {
		try {
			if (!xmldata.getTagName().equals("rss")) {
				this.cm.setWait(false);
				return false;
			}
			Vector childvc = xmldata.getChildBlocks();
			boolean re = true;
			String errstr = null;
			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock item = (XMLDataBlock) childvc.elementAt(i);
					if (item.getTagName().equals("gsid")) {
						this.cm.currentAccount.gsid = item.getText();
					} else if (item.getTagName().equals("errno")) {
						re = false;
					} else if (item.getTagName().equals("errmsg")) {
						errstr = item.getText();
					} else if (item.getTagName().equals("sid")) {
						this.cm.currentAccount.sessionID = item.getText();
					} else if (item.getTagName().equals("status")) {

						if ("1".equals(item.getText())) {
							this.cm.currentAccount.isFull = true;
						} else {
							this.cm.currentAccount.isFull = false;
						}
					} else if (item.getTagName().equals("nick")) {
						this.cm.currentAccount.nick = item.getText();
					}
					item.close();
				}
			}
			xmldata.close();
			// After a login, an empty list triggers the first page fetch, while a restored list
			// only needs its avatars loaded.
			if (re) {
				if (this.bowenvc.size() == 0) {
					this.cm.setWait(false);
					this.getBowenList(0, 0);
				} else {
					this.loadHead = true;
				}
			} else {
				this.cm.showAlert(errstr);
				this.cm.setWait(false);
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Rebuilds bowenvc from the mblog children, reads count and sid, then starts avatar loading
	 * from index 0.
	 */
	public boolean parseBowenList(XMLDataBlock xmldata) {
		try {
			if (!xmldata.getTagName().equals("rss")) {
				this.cm.setWait(false);
				return false;
			}

			this.bowenvc.removeAllElements();

			Vector childvc = xmldata.getChildBlocks();
			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);

					if (itemdata.getTagName().equals("mblog")) {
						Bowen item = new Bowen(this.cm);

						Vector child2 = itemdata.getChildBlocks();
						if (child2 != null) {
							for (int j = 0; j < child2.size(); j++) {
								XMLDataBlock cc = (XMLDataBlock) child2
										.elementAt(j);
								if (cc.getTagName().equals("nick")) {
									item.userName = cc.getText();
								} else if (cc.getTagName().equals("uid")) {
									item.uid = cc.getText();
								} else if (cc.getTagName().equals("mblogid")) {
									item.mblogid = cc.getText();
								} else if (cc.getTagName().equals("content")) {
									String s = cc.getText();
									// The server sends line breaks as the two characters backslash
									// and n; they are turned into real newlines here.
									item.content = Tools.replace(s, "\\n",
											"\n");
								} else if (cc.getTagName().equals("rtnum")) {
									// A malformed number leaves the field at its prior value
									// rather than dropping the post.
									try {
										item.zhuanfa = Integer.parseInt(cc
												.getText());
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
								} else if (cc.getTagName().equals("commentnum")) {
									try {
										item.pinglun = Integer.parseInt(cc
												.getText());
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
										item.realtime = Long.parseLong(cc
												.getText());
										item.updateTime();
									} catch (RuntimeException e) {
									}
								} else if (cc.getTagName().equals("pic")) {
									item.picURL = cc.getText();
								}
								cc.close();
							}
						}
						item.updateContent();

						this.bowenvc.addElement(item);

					} else if (itemdata.getTagName().equals("count")) {
						this.count = Integer.parseInt(itemdata.getText());
					} else if (itemdata.getTagName().equals("sid")) {
						this.cm.currentAccount.sessionID = itemdata.getText();
					}
				}
			}
			xmldata.close();
			this.loadHead = true;
			this.loadHeadIndex = 0;
			try {
				if (Client4widget.mainCanvas != null) {
					this.cm.updateView(ClientManager.BOWENLIST_VIEW, 0);
				}
			} catch (Exception e) {
			}
			if (this.pageId == 1)
				Client4widget.requestBack(this.bowenvc);
			this.cm.setWait(false);
			// Only page 1 is persisted; the avatar store is cleared first so it is rebuilt to
			// match the new list.
			if (this.pageId == 1) {
				this.clearHead();
				this.saveBowenList();
			}
			System.gc();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}

	}

	// ********************************HTTP***************************

	// error
	public void handleHttpError(int httpid, String errostr) {
		// An avatar that fails is skipped like a reply that is no picture; a timeout is tried again.
		if (httpid == 2 && !"TIMEOUT".equals(errostr)) {
			receiveHttpResponse(2, 0, new byte[0]);
			return;
		}
		// The alert is shown only while the main canvas exists.
		if (Client4widget.mainCanvas != null) {
			this.cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
			this.cm.setWait(false);
		}
	}

	public boolean receiveHttpResponse(int httpid, int type, byte[] body) {
		this.currentID = httpid;

		// A missing body alerts only for type 0 requests; either way the reply counts as handled.
		if (body == null) {
			if (type == 0) {
				this.cm.showAlert("数据发送失败！");
				this.cm.setWait(false);
			}
			return true;
		}
		try {
			if (this.currentID == 2) {
				// An avatar that arrives after loading was reset by a new list request is dropped.
				if (!loadHead) {
					loading = false;
					return true;
				}
				// The reply belongs to the post at loadHeadIndex, because loadNextHead only sends
				// one request at a time.
				Bowen b = (Bowen) this.bowenvc.elementAt(this.loadHeadIndex);
				try {
					b.headIcon = Image.createImage(body, 0, body.length);
				} catch (RuntimeException e) {
					// Bytes that are no picture leave the default avatar.
				}
				// Later posts with the same URL share the image, so loadNextHead skips them: with
				// posts A, B, A2 where A and A2 share a URL, one reply fills A and A2 and index 2
				// needs no request.
				for (int i = this.loadHeadIndex + 1; i < bowenvc.size(); i++) {
					Bowen b1 = (Bowen) this.bowenvc.elementAt(i);
					if (b.headURL.equals(b1.headURL)) {
						b1.headIcon = b.headIcon;
					}
				}
				try {
					if (Client4widget.mainCanvas != null) {
						this.cm.updateView(ClientManager.BOWENLIST_VIEW, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On page 1 the raw bytes are cached; the empty bytes from handleHttpError are
				// saved with count 0.
				if (this.pageId == 1) {
					this.addHead(b.headURL, body);
				}
				this.loadHeadIndex++;
				if (this.loadHeadIndex == this.bowenvc.size()) {
					this.loadHead = false;
					this.loadHeadIndex = 0;
				}
				loading = false;
				if (this.pageId == 1)
					Client4widget.updateHead(b.uid, b.headIcon);
				return true;
			}
			return this.cm.xmlEngine.receiveHttpResponse(body, this);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Needs a non-empty bowenvc with loadHeadIndex inside it; posts that already have an icon or
	 * have no URL are skipped without a request.
	 */
	public void loadNextHead() {
		loading = true;
		Bowen b = (Bowen) this.bowenvc.elementAt(this.loadHeadIndex);
		if (b.headIcon == null && b.headURL != null) {
			this.cm.httpEngine.HttpConnect(2, 0, b.headURL, null, this,
					HttpEngine.HIGH);
		} else {
			this.loadHeadIndex++;
			if (this.loadHeadIndex >= this.bowenvc.size()) {
				this.loadHead = false;
				this.loadHeadIndex = 0;
			}
			loading = false;
			if (this.pageId == 1)
				Client4widget.updateHead(b.uid, b.headIcon);
		}

	}

	/**
	 * Without a picture the URL-encoded text is sent as a form body; with one, a multipart body is
	 * built by concatenating byte arrays.
	 */
	public void addBowen(String bowenContent, byte[] pic) {
		StringBuffer send = new StringBuffer();
		send.append("sid=");
		send.append(this.cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(this.cm.currentAccount.gsid);
		if (pic != null) {

			StringBuffer multipart = new StringBuffer();
			multipart.append("-----------------------------7d33a816d302b6");
			multipart
					.append("\r\nContent-Disposition: form-data; name=\"gsid\"");
			multipart.append("\r\n\r\n");
			multipart.append(this.cm.currentAccount.gsid);
			multipart.append("\r\n-----------------------------7d33a816d302b6");
			multipart
					.append("\r\nContent-Disposition: form-data; name=\"content\"");
			multipart.append("\r\n\r\n");

			byte[] begin = multipart.toString().getBytes();
			byte[] content = null;
			try {
				// The text is sent as UTF-8, falling back to the platform default encoding.
				content = bowenContent.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				content = bowenContent.getBytes();
				e.printStackTrace();
			}

			multipart = new StringBuffer();
			multipart.append("\r\n-----------------------------7d33a816d302b6");
			multipart
					.append("\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"flower.jpg\"");
			multipart.append("\r\nContent-Type: image/jpeg");
			multipart.append("\r\n\r\n");

			byte[] picbyte = multipart.toString().getBytes();
			byte[] end = "\r\n-----------------------------7d33a816d302b6\r\n"
					.getBytes();

			// Parts sit end to end: with begin 100, content 10, picbyte 90 and pic 1000 bytes, the
			// picture starts at offset 200 and the end marker at 1200.
			byte[] data = new byte[begin.length + content.length
					+ picbyte.length + pic.length + end.length];
			System.arraycopy(begin, 0, data, 0, begin.length);
			System.arraycopy(content, 0, data, begin.length, content.length);
			System.arraycopy(picbyte, 0, data, begin.length + content.length,
					picbyte.length);
			System.arraycopy(pic, 0, data, begin.length + content.length
					+ picbyte.length, pic.length);
			System.arraycopy(end, 0, data, begin.length + content.length
					+ picbyte.length + pic.length, end.length);

			this.cm.httpEngine.HttpConnect(3, G.serverPath + "addmblog.php?" + send.toString(), data, this);
		} else {
			String s = "&content=" + URLEncoder.encode(bowenContent, "UTF-8");
			this.cm.httpEngine.HttpConnect(3, 0, G.serverPath + "addmblog.php?" + send.toString(), s, this,
					HttpEngine.HIGH);
		}
		this.cm.setWait(true);
	}

}
