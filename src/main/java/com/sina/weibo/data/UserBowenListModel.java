/*
 * Fetches one user's posts from the server, parses the XML reply into Bowen items in bowenvc, then
 * downloads each post's avatar one request at a time. Every reply comes through
 * receiveHttpResponse, which records the request id in currentID. Id 2 is avatar bytes and is
 * handled there directly. Any other id goes to the XML engine, whose callback blockArrived picks a
 * parser by that same currentID. The fields loadHead, loadHeadIndex and loading carry the avatar
 * walk between loadNextHead and the id-2 replies. editUser uses the same channel with id 6 to
 * change the follow relation, and flips account.relation once the server accepts.
 */
package com.sina.weibo.data;

import com.sina.http.HttpEngine;
import com.sina.parser.xml.XMLDataBlock;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 用户博文列表
 *
 */
public class UserBowenListModel extends AbstractBowenList {

	/**
	 * Set by receiveHttpResponse before any parsing, so blockArrived, which gets no id of its own,
	 * knows which request the reply answers.
	 */
	private int currentID;//当前接收包对应发的包

	/**
	 * 页数
	 */
	public int pageId = 1;
	/**
	 * 每页条数
	 */
	public int pagesize = 20;
	/**
	 * 总条数
	 */
	public int count = 20;

	/**
	 * 当前用户
	 */
	public Account account;

	/**
	 * 是否加载头像
	 */
	public boolean loadHead = true;
	/**
	 * 列表头像加载标签
	 */
	public int loadHeadIndex;
	/**
	 * 头像是否正在加载
	 */
	public boolean loading;
	/**
	 * 列表是否加载中
	 */
	public boolean loadList;

	/**
	 * The first page is requested at once, so account must be set before getBowenList runs,
	 * because the query reads account.uid.
	 */
	public UserBowenListModel(ClientManager cmanager, Account account) {
		super(cmanager);
		this.account = account;
		getBowenList(pageId);
	}

	/**
	 * 取得博文列表
	 */
	public void getBowenList(int pageid) {
		// Session id and gsid come from the logged-in account on cm, while uid is that of the
		// viewed account. The page sent is the argument, and pageId is not changed here.
		StringBuffer send = new StringBuffer();
		send.append("picsize=").append(176).append("&act=")
				.append(0).append("&sid=").append(cm.currentAccount.sessionID)
				.append("&gsid=").append(cm.currentAccount.gsid).append("&uid=")
				.append(account.uid).append("&page=").append(pageid)
				.append("&pagesize=").append(pagesize);

		// Request id 1 makes blockArrived route the reply to parseBowenList.
		cm.httpEngine.HttpConnect(1, 0,
				new StringBuffer(G.serverPath).append("getusermbloglist.php?").append(send.toString()).toString(), null, this,
				HttpEngine.HIGH);
		loadList = true;
		// Avatar loading is halted and rewound while the list is replaced, so a late avatar reply
		// returns early in receiveHttpResponse instead of indexing into the old list.
		loadHead = false;
		loadHeadIndex = 0;
		cm.setWait(true);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sina.parser.xml.XMLDataListener#blockArrived(com.sina.parser.xml.XMLDataBlock)
	 */
	public boolean blockArrived(XMLDataBlock data) {
		// Only the list parser's result is passed back; the other branches always report true.
		if (currentID == 1) {
			return parseBowenList(data);
		} else if (currentID == 4) {
			parseAddPinglun(data);
		} else if (currentID == 5) {
			parseAddZhuanfa(data);
		} else if (currentID == 6) {
			parseEditUser(data);
		}
		return true;
	}
	
	/**
	 * 解析关注用户结果
	 * 
	 * @param data
	 */
	private void parseEditUser(XMLDataBlock data) {
		// A reply counts as failed if its root is not rss, if result is the text 0, or if any
		// errno child is present. A sid child refreshes the session id either way.
		try {
			if (!data.getTagName().equals("rss")) {
				cm.showAlert("发送失败");
				cm.setWait(false);
				return;
			}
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
				cm.showAlert("操作成功！");
				// Relation 0 or 2 becomes 3, and any other value becomes 0. This is the same test
				// editUser used to choose act 1 or 2, so the local state matches the request that
				// was sent.
				if (account.relation == 0 || account.relation == 2) {
					account.relation = 3;
				} else {
					account.relation = 0;
				}
				// Code 2 is distinct from the codes 0 and 1 used for list and avatar refreshes.
				cm.updateView(ClientManager.USER_BOWEN_LIST, 2);
			} else {
				cm.showAlert("操作失败！");
			}
			cm.setWait(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 解析博文列表
	 * 
	 * @param data
	 */
	public boolean parseBowenList(XMLDataBlock data) {
		try {
			// A non-rss root returns false before bowenvc is touched, so the previous page stays
			// in place.
			if (!data.getTagName().equals("rss")) {
				cm.setWait(false);
				return false;
			}
			// Each page replaces the list rather than appending to it.
			bowenvc.removeAllElements();
			Vector childvc = data.getChildBlocks();
			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc
							.elementAt(i);
					if (itemdata.getTagName().equals("mblog")) {
						Bowen item = new Bowen(cm);
						Vector child2 = itemdata.getChildBlocks();
						if (child2 != null) {
							for (int j = 0; j < child2.size(); j++) {
								XMLDataBlock cc = (XMLDataBlock) child2
										.elementAt(j);
								if (cc.getTagName().equals("nick")) {
									item.userName = cc.getText();
								} else if (cc.getTagName().equals("uid")) {
									item.uid = cc.getText();
								} else if (cc.getTagName().equals(
										"mblogid")) {
									item.mblogid = cc.getText();
								} else if (cc.getTagName().equals(
										"content")) {
									String s = cc.getText();
									// The server sends line breaks as a backslash followed by n,
									// and these become real newlines, so "a\nb" shows as two
									// lines.
									item.content = Tools.replace(s,
											"\\n", "\n");
								} else if (cc.getTagName().equals("rtnum")) {
									// A bad number is printed and skipped; the item is still added
									// with zhuanfa as Bowen left it.
									try {
										item.zhuanfa = Integer
												.parseInt(cc.getText());
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (cc.getTagName().equals(
										"commentnum")) {
									try {
										item.pinglun = Integer
												.parseInt(cc.getText());
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (cc.getTagName().equals("portrait")) {
									item.headURL = cc.getText();
								} else if (cc.getTagName().equals("rtrootnick")) {
									item.rtrootnick = cc.getText();
								} else if (cc.getTagName().equals("rtreason")) {
									item.rtreason = cc.getText();
								} else if (cc.getTagName().equals("time")) {
									// A missing or unparsable time is ignored, and updateTime is
									// not called.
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
						// All posts belong to the viewed user, so an avatar already cached on
						// account is given to each item, and loadNextHead then skips those items
						// without a request.
						if (account.headIMG != null) {
							item.headIcon = account.headIMG;
						}
						item.updateContent();
						bowenvc.addElement(item);
					} else if (itemdata.getTagName().equals("sid")) {
						cm.currentAccount.sessionID = itemdata.getText();
					} else if (itemdata.getTagName().equals("count")) {
						try {
							count = Integer.parseInt(itemdata.getText());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			data.close();
			// The avatar walk restarts from the first item of the new page.
			loadHead = true;
			loadHeadIndex = 0;

			cm.updateView(ClientManager.USER_BOWEN_LIST, 0);
			cm.setWait(false);
			System.gc();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sina.http.HttpListener#handleHttpError(int, java.lang.String)
	 */
	public void handleHttpError(int httpid, String errostr) {
		// An avatar that fails is skipped like a reply that is no picture; a timeout is tried again.
		if (httpid == 2 && !"TIMEOUT".equals(errostr)) {
			// The empty array goes through the normal id-2 path, so the index advances and loading
			// clears just as for a real image.
			receiveHttpResponse(2, 0, new byte[0]);
			return;
		}
		// Failures of every other request, and avatar timeouts, end here with an alert; the avatar
		// index is not moved.
		cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
		cm.setWait(false);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sina.http.HttpListener#receiveHttpResponse(int, int, byte[])
	 */
	public boolean receiveHttpResponse(int httpid, int type, byte[] dis) {
		// Must be set before the XML engine runs, since blockArrived reads it.
		currentID = httpid;
		try {
			if (currentID == 2) {

				if (!loadHead) {
					loading = false;
					return true;
				}
				// The bytes are taken to belong to the item at loadHeadIndex, the one loadNextHead
				// requested; the index does not move between the request and its reply.
				Bowen b = (Bowen) bowenvc.elementAt(loadHeadIndex);
				try {
					b.headIcon = Image.createImage(dis, 0, dis.length);
				} catch (RuntimeException e) {
					// Bytes that are no picture leave the default avatar.
				}
				// The first avatar received is cached on account, and later pages copy it into
				// their items in parseBowenList.
				if (account.headIMG == null) {
					account.headIMG = b.headIcon;
				}
				// Later items with the same URL reuse this image, so loadNextHead skips them. For
				// example, with three posts sharing one URL, a single download fills all three.
				int i = loadHeadIndex + 1;
				for (; i < bowenvc.size(); i++) {
					Bowen b1 = (Bowen) bowenvc.elementAt(i);
					if (b.headURL.equals(b1.headURL)) {
						b1.headIcon = b.headIcon;
					}
				}
				cm.updateView(ClientManager.USER_BOWEN_LIST, 1);
				loadHeadIndex++;
				// After the last item, avatar loading stops and the index goes back to 0.
				if (loadHeadIndex == bowenvc.size()) {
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
	 * One step of the avatar walk: it either requests the current item's image and leaves loading
	 * true until the reply, or skips an item that has an image or no URL and clears loading at
	 * once. loadHeadIndex must lie inside bowenvc.
	 */
	public void loadNextHead() {
		loading = true;
		if (((Bowen) bowenvc.elementAt(loadHeadIndex)).headIcon == null && ((Bowen) bowenvc.elementAt(loadHeadIndex)).headURL != null) {
			cm.httpEngine.HttpConnect(2,
					0,
					((Bowen) bowenvc.elementAt(loadHeadIndex)).headURL,
					null, this, HttpEngine.HIGH);
		} else {
			loadHeadIndex++;
			if (loadHeadIndex >= bowenvc.size()) {
				loadHead = false;
				loadHeadIndex = 0;
			}
			loading = false;
		}
	}

	/**
	 * 关注用户
	 */
	public void editUser() {
		// act is 1 when relation is 0 or 2 and 2 otherwise. Request id 6 sends the reply to
		// parseEditUser, which flips relation to match.
		StringBuffer send = new StringBuffer();
		send.append("sid=").append(cm.currentAccount.sessionID).append(
				"&gsid=").append(cm.currentAccount.gsid).append("&uid=")
				.append(account.uid).append("&act=");
		if (account.relation == 0 || account.relation == 2) {
			send.append(1);
		} else {
			send.append(2);
		}
		cm.httpEngine.HttpConnect(6,
				0,
				new StringBuffer(G.serverPath).append("dealatt.php?").append(send.toString()).toString(),
				null, this, HttpEngine.HIGH);
		// As with a list request, avatar loading is halted, so any avatar reply still pending is
		// dropped.
		loadList = true;
		loadHead = false;
		loadHeadIndex = 0;
		cm.setWait(true);
	}
}
