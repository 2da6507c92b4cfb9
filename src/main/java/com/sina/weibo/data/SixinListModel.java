/*
 * Loads a page of Sixin items from the server, sends new ones, and fetches each item's avatar one
 * request at a time. Every request goes through cm.httpEngine with an id that later picks the
 * path: 1 for the list, 2 for an avatar, 3 for a send. receiveHttpResponse records that id in
 * currentID, decodes avatar bytes itself, and hands other replies to the XML engine, which calls
 * back blockArrived. After a list is parsed loadHead is set, and each loadNextHead call starts at
 * most one avatar request, walking loadHeadIndex over sixinvc until it wraps back to 0.
 */
package com.sina.weibo.data;

import com.sina.http.HttpEngine;
import com.sina.http.HttpListener;
import com.sina.http.URLEncoder;
import com.sina.parser.xml.XMLDataBlock;
import com.sina.parser.xml.XMLDataListener;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class SixinListModel implements HttpListener, XMLDataListener {
	private ClientManager cm;
	public String owner;
	public Vector sixinvc = new Vector();
	public boolean loadHead = true;// 是否加载头像
	public int loadHeadIndex;// 加载头像列表的索引

	public boolean loading;// 正在加载数据
	public boolean loadList;// 加载列表
	/**
	 * Stored from each response before parsing, so blockArrived can tell a send reply (3) from a
	 * list reply.
	 */
	private int currentID;// 当前操作ID

	public int pageId = 1;// 当前列表page计数
	public int pagesize = 20;// 一页中有几条数据
	public int count;// 总数
	public int type = 1;

	/**
	 * owner stays null when no account is current.
	 */
	public SixinListModel(ClientManager cm) {
		this.cm = cm;
		if (cm.currentAccount != null)
			this.owner = cm.currentAccount.accountID;
	}

	/**
	 * pageid goes straight into the query; the pageId field is not changed here.
	 */
	public void getSixinList(int pageid) {

		StringBuffer send = new StringBuffer();
		send.append("act=1");
        send.append("&sid=");
        send.append(cm.currentAccount.sessionID);
        send.append("&gsid=");
        send.append(cm.currentAccount.gsid);
		send.append("&page=");
		send.append(pageid);
		send.append("&pagesize=");
		send.append(pagesize);
		
		cm.httpEngine.HttpConnect(1, 0,
                G.serverPath + "msg.php?" + send.toString(), null, this,
                HttpEngine.HIGH);
		// Avatar loading for the old page is stopped, because sixinvc is about to be replaced and
		// loadHeadIndex would point into it.
		loadList = true;
		loadHead = false;
		loadHeadIndex = 0;
		cm.setWait(true);
	}

	public boolean blockArrived(XMLDataBlock data) {
		try {
			// A root other than rss is treated as failure; only a send reply gets an alert for it.
			if (!data.getTagName().equals("rss")) {
				if (currentID == 3) {
					cm.showAlert("发送失败！");
				}
				cm.setWait(false);
				return false;
			}
			// For a send reply, an errno tag or a result of 0 marks failure, and a sid tag
			// replaces the session id.
			if (currentID == 3) {
				Vector childvc = data.getChildBlocks();
				boolean err = false;
				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
						if (itemdata.getTagName().equals("sid")) {
							cm.currentAccount.sessionID = itemdata.getText();
						} else if (itemdata.getTagName().equals("result")) {
							if ("0".equals(itemdata.getText())) {
								err = true;
							}
						} else if (itemdata.getTagName().equals("errno")) {
							err = true;
						} else if (itemdata.getTagName().equals("errmsg")) {
							
						}
						itemdata.close();
					}
				}
				data.close();
				if (!err){
					cm.showAlert("发送成功！");
				} else {
					cm.showAlert("发送失败！");
				}
				cm.setWait(false);
			} else {
				// The old page is dropped, so sixinvc holds only the latest page.
				sixinvc.removeAllElements();
				Vector childvc = data.getChildBlocks();

				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
						if (itemdata.getTagName().equals("msg")) {

							Sixin item = new Sixin();
							Vector child2 = itemdata.getChildBlocks();
							if (child2 != null) {
								for (int j = 0; j < child2.size(); j++) {
									XMLDataBlock child = (XMLDataBlock) child2.elementAt(j);
									if (child.getTagName().equals("num")) {
										// num, type and count have no catch of their own, so a bad
										// value ends parsing at the outer catch and the view is
										// not updated.
										item.num = Integer.parseInt(child.getText());
									} else if (child.getTagName().equals("time")) {
										// A bad time leaves time null instead of dropping the
										// item.
										try{
											item.realtime = Long.parseLong(child.getText());
											item.updateTime();
										} catch (RuntimeException e) {

										}
									}  else if (child.getTagName().equals("type")) {
										item.type = Integer.parseInt(child.getText());
									} else if (child.getTagName().equals("uid")) {
										item.uid = child.getText();
									} else if (child.getTagName().equals("nick")) {
										item.nick = child.getText();
									} else if (child.getTagName().equals("content")) {
										String text = child.getText();
										// The server sends line breaks as a backslash followed by
										// n; they are turned back into real newlines.
										item.content = Tools.replace(text, "\\n","\n");
									} else if (child.getTagName().equals("portrait")) {
										item.headUrl = child.getText();
									}
									child.close();
								}
							}
							// Runs after all children so type and nick are both set whatever their
							// order in the reply.
							item.updateNick();
							sixinvc.addElement(item);
						} else if (itemdata.getTagName().equals("count")) {
							count = Integer.parseInt(itemdata.getText());
						} else if (itemdata.getTagName().equals("sid")) {
							cm.currentAccount.sessionID = itemdata.getText();
						}
					}
				}
				data.close();
				// Arms avatar loading from the first item of the new page.
				loadHead = true;
				loadHeadIndex = 0;
				cm.updateView(ClientManager.SIXINLIST_VIEW, 0);
				cm.setWait(false);
				// count is a field that is not reset, so a reply without a count tag keeps the
				// previous value.
				if(count == 0){
					cm.showAlert("您没有私信！");
				}
				System.gc();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void handleHttpError(int httpid, String errostr) {
		// An avatar that fails is skipped like a reply that is no picture; a timeout is tried again.
		if (httpid == 2 && !"TIMEOUT".equals(errostr)) {
			receiveHttpResponse(2, 0, new byte[0]);
			return;
		}
		cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
		cm.setWait(false);
	}

	public boolean receiveHttpResponse(int httpid, int type, byte[] bytes) {
		currentID = httpid;
		try {
			if (currentID == 2) {
				// An avatar that arrives after a new list request has cleared loadHead is ignored.
				if (!loadHead) {
					loading = false;
					return true;
				}
				Sixin sixin = (Sixin) sixinvc.elementAt(loadHeadIndex);
				try {
					sixin.headIcon = Image.createImage(bytes, 0, bytes.length);
				} catch (RuntimeException e) {
					// Bytes that are no picture leave the default avatar.
				}
				// Later items with the same headUrl share the image, so loadNextHead skips them;
				// if decoding failed the copied value is null and they are requested again.
				for (int i = loadHeadIndex + 1; i < sixinvc.size(); i++) {

					Sixin tempstatus = (Sixin) sixinvc.elementAt(i);
					if (sixin.headUrl.equals(tempstatus.headUrl)) {
						tempstatus.headIcon = sixin.headIcon;
					}
				}
				cm.updateView(ClientManager.SIXINLIST_VIEW, 1);
				loadHeadIndex++;
				// Stops and wraps after the last item; with 3 items, the reply for index 2 makes
				// it 3 and ends loading.
				if (loadHeadIndex == sixinvc.size()) {
					loadHead = false;
					loadHeadIndex = 0;
				}

				loading = false;
				return true;
			} else {
				return cm.xmlEngine.receiveHttpResponse(bytes, this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void loadNextHead() {
		loading = true;
		// Only an item with a URL and no image yet starts a request; loading then stays true until
		// receiveHttpResponse clears it.
		if (((Sixin) sixinvc.elementAt(loadHeadIndex)).headIcon == null && ((Sixin) sixinvc.elementAt(loadHeadIndex)).headUrl != null) {
			cm.httpEngine.HttpConnect(2, 0, ((Sixin) sixinvc.elementAt(loadHeadIndex)).headUrl, null, this, HttpEngine.HIGH);
		} else {
			// An item needing no request advances by one per call, without any network round trip.
			loadHeadIndex++;
			if (loadHeadIndex >= sixinvc.size()) {
				loadHead = false;
				loadHeadIndex = 0;
			}
			loading = false;
		}
	}

	public void sendSixin(String content, String uid) {
		StringBuffer send = new StringBuffer();
		send.append("act=send");
        send.append("&sid=");
        send.append(cm.currentAccount.sessionID);
        send.append("&gsid=");
        send.append(cm.currentAccount.gsid);
        send.append("&uid=");
        send.append(uid);
		
		// The content travels in the request body, URL-encoded as UTF-8, while the session ids and
		// uid go in the query unencoded.
		cm.httpEngine.HttpConnect(3, 0,
                G.serverPath + "dealmsg.php?" + send.toString(),
                new StringBuffer("&content=").append(URLEncoder.encode(content, "UTF-8")).toString(), this,
                HttpEngine.HIGH);
		
		cm.setWait(true);
	}
}
