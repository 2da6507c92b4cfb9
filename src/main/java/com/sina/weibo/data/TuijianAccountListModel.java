/*
 * Fetches one page of accounts into account, then loads their avatars with one loadNextHead call
 * per item. Two request ids are used: 0 for the list, which goes to the XML engine and back into
 * blockArrived, and 2 for an avatar, which receiveHttpResponse decodes itself. The URL of the
 * avatar in flight is kept in loadUrl, and the reply is matched against it, so the index only
 * moves when the current item's URL matches.
 */
package com.sina.weibo.data;

import com.sina.http.HttpEngine;
import com.sina.http.HttpListener;
import com.sina.parser.xml.XMLDataBlock;
import com.sina.parser.xml.XMLDataListener;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class TuijianAccountListModel implements XMLDataListener, HttpListener {

	public Vector account = new Vector();

	public boolean loadHead;
	private int loadHeadIndex;

	public int pagesize = 20;
	public boolean loading;
	private ClientManager cm;
	/**
	 * Set by loadNextHead and read when the avatar bytes arrive.
	 */
	private String loadUrl;
	public boolean loadList;

	public TuijianAccountListModel(ClientManager cm) {		
		this.cm = cm;
	}

	public void getAcount() {
		this.loadHead = false;
		StringBuffer send = new StringBuffer();
		send.append(G.serverPath);
		// Only pagesize is sent, with the query starting as ?& before it.
		send.append("gettopuser.php?");
		send.append("&pagesize=");
		send.append(pagesize);
		cm.httpEngine.HttpConnect(0, 0, send.toString(),null, this, HttpEngine.HIGH);
		
		loadList = true;
		loadHead = false;
		loadHeadIndex = 0;
		cm.setWait(true);
	}

	public boolean blockArrived(XMLDataBlock data) {
		try {
			if (!data.getTagName().equals("rss")) {
				cm.setWait(false);
				return false;
			}
			account.removeAllElements();
			Vector childvc = data.getChildBlocks();

			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
					if (itemdata.getTagName().equals("info")) {

						Account item = new Account();
						Vector child2 = itemdata.getChildBlocks();
						if (child2 != null) {
							for (int j = 0; j < child2.size(); j++) {
								XMLDataBlock child = (XMLDataBlock) child2
										.elementAt(j);

								if (child.getTagName().equals("nick")) {
									item.nick = child.getText();
								} else if (child.getTagName().equals("uid")) {
									item.uid = child.getText();
								} else if (child.getTagName().equals("num")) {
									// num is stored already prefixed with a label, so fensishu is
									// display text rather than a number.
									item.fensishu = new StringBuffer("粉丝:")
											.append(child.getText()).toString();
								} else if (child.getTagName().equals(
										"portrait")) {
									item.headUrl = child.getText();
								}else if (child.getTagName().equals(
								"gender")) {
									// Gender 0 maps to one label and any other text to the other;
									// a missing gender tag leaves sex unset.
									item.sex = "0".equals(child.getText())?"男":"女";
								}else if (child.getTagName().equals(
								"relation")) {
									// relation has no catch of its own, so a bad value ends
									// parsing at the outer catch, which still clears the wait
									// state.
									item.relation = Integer.parseInt(child.getText());
								}
								child.close();
							}
						}
						account.addElement(item);
					}
				}
			}
			data.close();
			loadHead = true;
			loadHeadIndex = 0;
			cm.updateView(ClientManager.TUIJIAN_ACCOUNT, 0);
			cm.setWait(false);
			System.gc();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			cm.setWait(false);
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
		try {
			// Any id other than 0 is handled as an avatar reply.
			if (httpid == 0) {
				
				return cm.xmlEngine.receiveHttpResponse(bytes, this);
				
			} else {
				// An avatar arriving after a new list request has cleared loadHead is ignored.
				if (!loadHead) {
					loading = false;
					return true;
				}
				Image img = null;
				try {
					img = Image.createImage(bytes, 0, bytes.length);
				} catch (RuntimeException e) {
					// Bytes that are no picture leave the default avatar.
				}
				// Later items with the same URL get the image first, so loadNextHead skips them
				// once it reaches them.
				for (int i = loadHeadIndex + 1; i < account.size(); i++) {

					Account tempstatus = (Account) account.elementAt(i);
					if (loadUrl.equals(tempstatus.headUrl)) {
						tempstatus.headIMG = img;
					}
				}
				Account tempstatus = (Account) account.elementAt(loadHeadIndex);
				// The index moves only if the current item still has the requested URL; otherwise
				// the same item is tried on the next call.
				if (loadUrl.equals(tempstatus.headUrl)) {
					tempstatus.headIMG = img;
					loadHeadIndex++;
				}
				cm.updateView(ClientManager.TUIJIAN_ACCOUNT, 1);
				// The index grows by one at a time, so equality catches the end: with 2 items,
				// index 1 becoming 2 stops loading.
				if (loadHeadIndex == account.size()) {
					loadHead = false;
					loadHeadIndex = 0;
				}
				loading = false;
				return true;
			}
		} catch (IOException e) {
			return false;
		}
	}

	public void loadNextHead() {
		loading = true;
		// Only an item with a URL and no image starts a request; loading stays true until the
		// reply is handled.
		if (((Account) account.elementAt(loadHeadIndex)).headIMG == null && ((Account) account.elementAt(loadHeadIndex)).headUrl != null) {
			loadUrl = ((Account) account.elementAt(loadHeadIndex)).headUrl;
			cm.httpEngine.HttpConnect(2, 0,
					loadUrl, null, this, HttpEngine.HIGH);
		} else {

			loadHeadIndex++;
			if (loadHeadIndex >= account.size()) {
				loadHead = false;
				loadHeadIndex = 0;
			}

			loading = false;
		}
	}
}
