/*
 * Loads one page of accounts from the attention endpoint for the category in type, and parses each
 * info element into an Account in the account vector. It then fetches avatars one at a time, and
 * can also send a private message to any uid. The constructor sends nothing, so getAcount must be
 * called to fill the list. receiveHttpResponse records the request id in currentID, handles id 2
 * as avatar bytes, and passes every other id to the XML engine. The engine's callback,
 * blockArrived, treats id 3 as a send result and other ids as a list page. loadHead, loadHeadIndex
 * and loading carry the avatar walk between loadNextHead and the id-2 replies.
 */
package com.sina.weibo.data;

import com.sina.http.HttpEngine;
import com.sina.http.HttpListener;
import com.sina.http.URLEncoder;
import com.sina.parser.xml.XMLDataBlock;
import com.sina.parser.xml.XMLDataListener;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/***
 * 关注用户列表
 * 
 */
public class WebAccountListModel implements XMLDataListener, HttpListener {

	/**
	 * Accounts of the current page. The vector is replaced on every list reply and is indexed by
	 * loadHeadIndex while avatars load.
	 */
	public Vector account = new Vector();

	private ClientManager cm;
	/**
	 * Sent unchanged as the cat parameter of the list request.
	 */
	public int type;

	public int pagesize = 20;
	public int count;
	/**
	 * 当前用户的UID
	 */
	public String accountID;

	public boolean loadHead;

	/**
	 * Position of the next avatar to handle. It returns to 0 after a list reply and when the walk
	 * passes the last account.
	 */
	private int loadHeadIndex;

	public boolean loading;

	public int pageId = 1;

	public boolean loadList;

	private int currentID;

	public WebAccountListModel(ClientManager cm, int type) {
		this.cm = cm;
		this.type = type;
		accountID = cm.currentAccount.accountID;
	}

	/**
	 * index is sent as the page number, and pageId is not changed here.
	 */
	public void getAcount(int index) {
		StringBuffer send = new StringBuffer();
		send.append(G.serverPath).append("attention.php?");
		send.append("sid=").append(cm.currentAccount.sessionID).append("&gsid=")
				.append(cm.currentAccount.gsid).append("&cat=").append(type)
				.append("&page=").append(index).append("&pagesize=").append(
						pagesize);

		// Id 0 falls through to the list branch of blockArrived, since only id 3 is treated as a
		// send.
		cm.httpEngine.HttpConnect(0,
				0, send.toString(), null, this,
				HttpEngine.HIGH);
		loadList = true;
		cm.setWait(true);
	}

	public boolean blockArrived(XMLDataBlock data) {
		try {
			if (!data.getTagName().equals("rss")) {
				cm.setWait(false);
				return false;
			}
			// The send succeeds unless result is the text 0 or an errno child appears, and sid
			// refreshes the session id.
			if (currentID == 3) {
				Vector childvc = data.getChildBlocks();
				boolean err = false;
				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock itemdata = (XMLDataBlock) childvc
								.elementAt(i);
						if (itemdata.getTagName().equals("sid")) {
							cm.currentAccount.sessionID = itemdata.getText();
						} else if (itemdata.getTagName().equals("result")) {
							if ("0".equals(itemdata.getText())) {
								err = true;
							}
						} else if (itemdata.getTagName().equals("errno")) {
							err = true;
						}
						itemdata.close();
					}
				}
				data.close();
				if (!err) {
					cm.showAlert("发送成功！");
				} else {
					cm.showAlert("发送失败！");
				}
				cm.setWait(false);
			} else {
				// Cleared before parsing, so a failed parse, for example a non-numeric relation or
				// count, leaves the list empty and returns false through the outer catch.
				account.removeAllElements();
				Vector childvc = data.getChildBlocks();
				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock itemdata = (XMLDataBlock) childvc
								.elementAt(i);
						if (itemdata.getTagName().equals("info")) {
							Account item = new Account();
							Vector child2 = itemdata.getChildBlocks();
							if (child2 != null) {
								for (int j = 0; j < child2.size(); j++) {
									XMLDataBlock cc = (XMLDataBlock) child2
											.elementAt(j);
									if (cc.getTagName().equals("nick")) {
										item.nick = cc.getText();
									} else if (cc.getTagName().equals("uid")) {
										item.uid = cc.getText();
									} else if (cc.getTagName().equals("num")) {
										// fensishu holds display text rather than a number: a
										// label followed by the raw num text.
										item.fensishu = "粉丝:"
												+ cc.getText();
									} else if (cc.getTagName().equals(
											"portrait")) {
										item.headUrl = cc.getText();
									} else if (cc.getTagName().equals("gender")) {
										// Only the text 0 maps to male; any other value, empty
										// included, maps to female.
										item.sex = "0".equals(cc
												.getText()) ? "男" : "女";
									} else if (cc.getTagName().equals(
											"relation")) {
										item.relation = Integer.parseInt(cc
												.getText());
									}
									cc.close();
								}
							}
							account.addElement(item);
						} else if (itemdata.getTagName().equals("count")) {
							count = Integer.parseInt(itemdata.getText());
						} else if (itemdata.getTagName().equals("sid")) {
							cm.currentAccount.sessionID = itemdata.getText();
						}
					}
				}
				data.close();

				// The avatar walk restarts at the first account of the new page.
				loadHead = true;
				loadHeadIndex = 0;
				cm.updateView(
						ClientManager.GUANZHU_LIST, 0);
				cm.setWait(false);
				System.gc();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void handleHttpError(int httpid, String errostr) {
		// An avatar that fails is skipped like a reply that is no picture; a timeout is tried again.
		if (httpid == 2 && !"TIMEOUT".equals(errostr)) {
			// The empty array runs the normal avatar path, so the index and loading move on as
			// they would for a real image.
			receiveHttpResponse(2, 0, new byte[0]);
			return;
		}
		// Failures of other requests, and avatar timeouts, end here; the avatar index is not
		// moved.
		cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
		cm.setWait(false);
	}

	public boolean receiveHttpResponse(int httpid, int type, byte[] dis) {
		currentID = httpid;
		try {
			if (currentID == 2) {
				if (!loadHead) {
					loading = false;
					return true;
				}
				// The reply belongs to the account at loadHeadIndex, the one loadNextHead
				// requested.
				Account b = (Account) account.elementAt(loadHeadIndex);
				try {
					b.headIMG = Image.createImage(dis, 0, dis.length);
				} catch (RuntimeException e) {
					// Bytes that are no picture leave the default avatar.
				}
				// Later accounts with the same headUrl share the image, so loadNextHead skips them
				// without a request.
				int i = loadHeadIndex + 1;
				for (; i < account.size(); i++) {
					Account b1 = (Account) account.elementAt(i);
					if (b.headUrl.equals(b1.headUrl)) {
						b1.headIMG = b.headIMG;
					}
				}
				cm.updateView(
						ClientManager.GUANZHU_LIST, 1);
				loadHeadIndex++;
				// After the last account, avatar loading stops and the index rewinds.
				if (loadHeadIndex == account.size()) {
					loadHead = false;
					loadHeadIndex = 0;
				}
				loading = false;
				return true;
			} else {
				return (cm.xmlEngine.receiveHttpResponse(dis, this));
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Either requests the current account's avatar and leaves loading true until the reply, or
	 * skips an account that already has an image or has no URL and clears loading. loadHeadIndex
	 * must lie inside the account vector.
	 */
	public void loadNextHead() {
		loading = true;
		if (((Account) account.elementAt(loadHeadIndex)).headIMG == null && ((Account) account.elementAt(loadHeadIndex)).headUrl != null) {
			cm.httpEngine.HttpConnect(2, 0,
					((Account) account.elementAt(loadHeadIndex)).headUrl, null,
					this, HttpEngine.HIGH);
		} else {
			loadHeadIndex++;
			if (loadHeadIndex >= account.size()) {
				loadHead = false;
				loadHeadIndex = 0;
			}
			loading = false;
		}
	}

	/***
	 * 发送私信
	 * 
	 * @param text
	 * @param uid
	 */
	public void sendSixin(String text, String uid) {
		StringBuffer send = new StringBuffer();
		send.append("act=send").append("&sid=").append(
				cm.currentAccount.sessionID).append("&gsid=").append(
				cm.currentAccount.gsid).append("&uid=").append(uid);
		// The recipient comes from the argument rather than from a stored user. Id 3 makes
		// blockArrived report the result, and the content is URL-encoded as UTF-8 and passed apart
		// from the URL.
		cm.httpEngine.HttpConnect(3, 0,
				new StringBuffer(G.serverPath).append("dealmsg.php?").append( send.toString()).toString(),
				new StringBuffer("&content=").append(URLEncoder.encode(text, "UTF-8")).toString(), this, HttpEngine.HIGH);
		cm.setWait(true);
	}
}
