/*
 * Searches users by keyword, builds one Account per result, and then fetches their avatars one at
 * a time. The constructor sends the first search at once; its reply carries request id 0 and goes
 * through the XML engine to blockArrived. Every other reply id is treated as the avatar for the
 * row at loadHeadIndex, which loadNextHead requests as id 2. loadHead, loadHeadIndex and loading
 * track that avatar pass, and each new search page resets them.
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

public class SearchAccountListModel implements XMLDataListener, HttpListener {

	/**
	 * Account rows of the latest result page, replaced on each parsed reply.
	 */
	public Vector account = new Vector();
	
	private ClientManager cm;

	public int pagesize = 20;
	
	/**
	 * Total match count from the count element, or 0 if that element is not a number.
	 */
	public int count;
	
	public boolean loadHead;
	
	private int loadHeadIndex;
	
	public boolean loading;
	
	public int pageId = 1;
	
	public boolean loadList;
	
	/**
	 * Search keyword, URL-encoded as UTF-8 on every request.
	 */
	public String key;
	
	public SearchAccountListModel(ClientManager cm,String key) {
		this.cm = cm;
		this.key = key;
		// The search starts in the constructor, so cm.currentAccount must already be set when the
		// model is built.
		getAcount(0);
	}
	
	/**
	 * Sends the search for page index as request id 0 and stops the avatar pass of the previous
	 * page.
	 */
	public void getAcount(int index) {
		StringBuffer send = new StringBuffer();
		send.append(G.serverPath);
		send.append("searchuser.php?");
		send.append("sid=");
		send.append(cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(cm.currentAccount.gsid);
		send.append("&page=");
		send.append(index);
		send.append("&pagesize=");
		send.append(pagesize);
		send.append("&keyword=");
		send.append(URLEncoder.encode(key,"UTF-8"));
		
		cm.httpEngine.HttpConnect(0, 0, send.toString(), null, this, HttpEngine.HIGH);
		loadList = true;
		loadHead = false;
		cm.setWait(true);
	}
	
	/**
	 * Handles search replies only: a root other than rss clears the wait state and returns false,
	 * and the old rows are kept.
	 */
	public boolean blockArrived(XMLDataBlock data) {
		try {
			if(!data.getTagName().equals("rss")) { //解释错误
				cm.setWait(false);
				return false;
			}
			account.removeAllElements();
			Vector childvc = data.getChildBlocks();
			if(childvc != null) {
				for(int i = 0;i<childvc.size();i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
					if(itemdata.getTagName().equals("info")) {
						Account item = new Account();
						
						Vector child2 = itemdata.getChildBlocks();
						if(child2 != null) {
							for(int j = 0;j<child2.size();j++) {
								XMLDataBlock cc = (XMLDataBlock) child2.elementAt(j);
								if(cc.getTagName().equals("nick")) {//nick
									item.nick = cc.getText();
								} else if(cc.getTagName().equals("uid")) { //uid
									item.uid = cc.getText();
								}else if(cc.getTagName().equals("num")) { //num
									// The follower number is stored with the 粉丝: prefix, ready for
									// display.
									item.fensishu = new StringBuffer().append("粉丝:").append(cc.getText()).toString();
								} else if(cc.getTagName().equals("portrait")) { //头像
									item.headUrl = cc.getText();
								} else if(cc.getTagName().equals("gender")) { //性别
									// "0" gives 男 and any other value gives 女; a missing gender
									// element leaves sex unset.
									item.sex = "0".equals(cc.getText())?"男":"女";
								} else if(cc.getTagName().equals("relation")) {
									item.relation = Integer.parseInt(cc.getText());
								}
								cc.close();
							}
						}
						account.addElement(item);
					} else if(itemdata.getTagName().equals("count")) {
						try {
							count = Integer.parseInt(itemdata.getText());
						}
						catch (RuntimeException e) {
							count = 0;
						}
					} else if(itemdata.getTagName().equals("sid")) {
						cm.currentAccount.sessionID = itemdata.getText();
					}
				}
			}
			data.close();
			loadHead = true;
			loadHeadIndex = 0;
			cm.updateView(ClientManager.SEARCH_USER_VIEW, 0);
			// An empty page shows the no-result alert after the view has been updated.
			if(account.size() == 0) {
				cm.showAlert("没有搜索到相关用户！");
			}
			cm.setWait(false);
			System.gc();
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			// Clears the wait state so that a parse failure does not leave the wait indicator on.
			cm.setWait(false);
			return false;
		}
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

	public boolean receiveHttpResponse(int httpid, int type, byte[] dis) {
		try {
			// Only id 0 is a search reply; every other id is read as avatar bytes.
			if(httpid == 0) {
				return cm.xmlEngine.receiveHttpResponse(dis, this);
			}
			if(!loadHead) {
				loading = false;
				return true;
			}
			Account b = (Account)account.elementAt(loadHeadIndex);
			
			try {
				// Non-image bytes, including the empty array that handleHttpError sends, throw
				// IllegalArgumentException and leave headIMG unchanged.
				b.headIMG = Image.createImage(dis, 0, dis.length);
			} catch (RuntimeException e) {
				// Bytes that are no picture leave the default avatar.
			}
			
			for(int i=loadHeadIndex + 1;i<account.size();i++) {
				Account b1 = (Account)account.elementAt(i);
				// Rows sharing a URL reuse the image, so each URL is fetched once.
				if(b.headUrl.equals(b1.headUrl)) {
					b1.headIMG = b.headIMG;
				}

			}
			
			cm.updateView(ClientManager.SEARCH_USER_VIEW, 1);
			loadHeadIndex++;
			if(loadHeadIndex == account.size()) {
				loadHead = false;
				loadHeadIndex = 0;
			}
			loading = false;
			return true;
		} catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * Requests the current row's avatar as id 2, or skips a row that already has an image or has
	 * no URL; each reply or skip moves one row on, and the pass ends after the last row.
	 */
	public void loadNextHead() {
		loading = true;
		if(((Account)account.elementAt(loadHeadIndex)).headIMG == null && ((Account)account.elementAt(loadHeadIndex)).headUrl != null) {
			cm.httpEngine.HttpConnect(
					2,
					0,
					((Account)account.elementAt(loadHeadIndex)).headUrl,
							null, this, HttpEngine.HIGH);
		} else {
			loadHeadIndex++;
			if(loadHeadIndex >= account.size()) {
				loadHead = false;
				loadHeadIndex = 0;
			}
			loading = false;
		}
	}
	
}
