/*
 * Loads the signed-in user's own microblog list, then fetches each row's avatar one request at a
 * time. getBowenList sends request id 1. receiveHttpResponse records each reply's id in currentID
 * and hands XML replies to the XML engine, which calls blockArrived; blockArrived picks the parser
 * by that id. Avatar requests use id 2 and bypass XML: loadNextHead asks for the row at
 * loadHeadIndex, and receiveHttpResponse stores the image and advances the index. The list,
 * loadHead, loadHeadIndex and loading are shared by both flows, and a new list request stops
 * avatar loading until the new page is parsed.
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

public class MyBlogModel extends AbstractBowenList {

	/**
	 * True while avatars are still to be fetched for the current list; parseBowenList turns it on,
	 * and a new list request or the last avatar turns it off.
	 */
	public boolean loadHead = true;
	
	/**
	 * Row in bowenvc whose avatar is requested next; reset to 0 for each new list and after the
	 * last row.
	 */
	public int loadHeadIndex;
	
	/**
	 * Set while an avatar request is outstanding, cleared once its reply is handled or the row is
	 * skipped.
	 */
	public boolean loading;
	
	public int pageId = 1;
	
	public int pagesize = 20;
	/**
	 * Total record count from the server's count element; it stays 20 until a reply sets it.
	 */
	public int count = 20;
	public boolean loadList;
	
	/**
	 * Request id of the latest HTTP reply, read by blockArrived to choose the parser once the XML
	 * has been built.
	 */
	private int currentID;
	
	public MyBlogModel(ClientManager cm) {
		super(cm);
	}
	
	/**
	 * Builds the query for the given page from the session, gsid, user id and pagesize, and sends
	 * it as request id 1 so that its reply is parsed by parseBowenList.
	 */
	public void getBowenList(int pageid) {
		StringBuffer send = new StringBuffer();
		send.append("picsize=176&act=0&sid=");
		send.append(cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(cm.currentAccount.gsid);
		send.append("&uid=");
		send.append(cm.currentAccount.uid);
		send.append("&page=");
		send.append(pageid);
		send.append("&pagesize=");
		send.append(pagesize);
		
		cm.httpEngine.HttpConnect(
				1,
				0,
				G.serverPath + "getusermbloglist.php?" + send.toString(),
						null, this, HttpEngine.HIGH);
		loadList = true;
		// Stops avatar loading so that a late avatar reply for the old list is ignored rather than
		// written into rows that are about to be replaced.
		loadHead = false;
		loadHeadIndex = 0;
		cm.setWait(true);
	}
	
	/**
	 * Only list replies return the parse result; replies to ids 3, 4 and 5 report true once their
	 * handler has run.
	 */
	public boolean blockArrived(XMLDataBlock data) {
		if(currentID == 1) {//get my mblog
			return parseBowenList(data);
		}
		else if(currentID == 3) {
			parseAddBowen(data);
		} else if(currentID == 4) {
			parseAddPinglun(data);
		} else if(currentID == 5) {
			parseAddZhuanfa(data);
		}
		return true;
	}
	
	
	/**
	 * Reads the reply to a new post: any errno element or a result of "0" counts as failure, a sid
	 * element refreshes the session id, and errmsg and url are read but ignored.
	 */
	private void parseAddBowen(XMLDataBlock data) {
		try {
			if (!data.getTagName().equals("rss")) {// 解释错误
				cm.showAlert("发送失败");
				cm.setWait(false);
				return;
			}
			Vector childvc = data.getChildBlocks();
			boolean err = false;
			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
					if (itemdata.getTagName().equals("sid")) {
						cm.currentAccount.sessionID = itemdata.getText();
					} else if (itemdata.getTagName().equals("result")) {
						if("0".equals(itemdata.getText())) {
							err = true;
						}
					}else if(itemdata.getTagName().equals("errno")) {
						err = true;
					}else if(itemdata.getTagName().equals("errmsg")) {
					
					}else if(itemdata.getTagName().equals("url")) {
						
					}
					
					itemdata.close();
				}
			}
			data.close();
			if(!err) {
				cm.showAlert("发送成功");
				// Only a successful send leaves the current screen; on failure the screen is kept
				// and only the alert is shown.
				cm.back(true);
			} else  {
				cm.showAlert("发送失败！");
			}
			cm.setWait(false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces bowenvc with one Bowen per mblog element; a root tag other than rss returns false
	 * and leaves the old list untouched.
	 */
	public boolean parseBowenList(XMLDataBlock data) {
		try {
			if(!data.getTagName().equals("rss")) { //解释错误
				cm.setWait(false);
				return false;
			}
			bowenvc.removeAllElements();
			Vector childvc = data.getChildBlocks();
			if(childvc != null) {
				for(int i = 0;i<childvc.size();i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
					if(itemdata.getTagName().equals("mblog")) {
						Bowen item = new Bowen(cm);
						Vector child2 = itemdata.getChildBlocks();
						if(child2 != null) {
							for(int j = 0;j<child2.size();j++) {
								XMLDataBlock cc = (XMLDataBlock) child2.elementAt(j);
								if(cc.getTagName().equals("nick")) {
									item.userName = cc.getText();
								} else if(cc.getTagName().equals("uid")) {
									item.uid = cc.getText();
								}else if(cc.getTagName().equals("mblogid")) {
									item.mblogid = cc.getText();
								} else if(cc.getTagName().equals("content")) {
									String s = cc.getText();
									// Turns each two-character sequence backslash-n in the server
									// text into a real line break.
									item.content = Tools.replace(s, "\\n", "\n");
								} else if(cc.getTagName().equals("rtnum")) {//转发
									// A count that is not a number prints the trace and leaves the
									// field at its default, so one bad row does not stop the list.
									try {
										item.zhuanfa = Integer.parseInt(cc.getText());
									} catch(RuntimeException e) {
										e.printStackTrace();
									}
								} else if(cc.getTagName().equals("commentnum")) { //评论
									try {
										item.pinglun = Integer.parseInt(cc.getText());
									} catch(RuntimeException e) {
										e.printStackTrace();
									}
								} else if(cc.getTagName().equals("portrait")) {//头像
									item.headURL = cc.getText();
								} else if(cc.getTagName().equals("rtrootnick")) {
									item.rtrootnick = cc.getText();
								} else if(cc.getTagName().equals("rtreason")) {
									item.rtreason = cc.getText();
								} else if(cc.getTagName().equals("time")) {
									try {
										// The time element is in seconds; updateTime builds the
										// display strings from it, and a bad value leaves realtime
										// unchanged.
										item.realtime = Long.parseLong(cc.getText());
										item.updateTime();
									} catch(RuntimeException e) {
										
									}
								}else if(cc.getTagName().equals("pic")) {//图片地址
									item.picURL = cc.getText();
								}
								cc.close();
							}
						}
						item.updateContent();
						bowenvc.addElement(item);
					} else if(itemdata.getTagName().equals("count")) {//记录数
						count = Integer.parseInt(itemdata.getText());
					}
				}
			}
			data.close();
			// Starts the avatar pass from row 0 of the new list.
			loadHead = true;
			loadHeadIndex = 0;
			cm.updateView(ClientManager.MYBOLG_VIEW, 0);
			cm.setWait(false);
			System.gc();
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void handleHttpError(int httpid, String errostr) {
		// An avatar that fails is skipped like a reply that is no picture; a timeout is tried again.
		if (httpid == 2 && !"TIMEOUT".equals(errostr)) {
			receiveHttpResponse(2, 0, new byte[0]);
			return;
		}
		// Any other failure, including a list request or an avatar timeout, shows the network
		// alert; after a timed-out avatar, loadHeadIndex is not advanced and loading stays true.
		cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
		cm.setWait(false);
	}

	public boolean receiveHttpResponse(int httpid, int type, byte[] dis) {
		currentID = httpid;
		try {
			if(currentID == 2) {
				// An avatar reply that arrives after a list reload is dropped; clearing loading
				// still lets the next step run.
				if(!loadHead) {
					loading = false;
					return true;
				}
				Bowen b = (Bowen)bowenvc.elementAt(loadHeadIndex);
				
				try {
					// Image.createImage throws IllegalArgumentException for bytes that are not an
					// image, which includes the empty array that handleHttpError sends.
					b.headIcon = Image.createImage(dis, 0, dis.length);
				} catch (RuntimeException e) {
					// Bytes that are no picture leave the default avatar.
				}
				
				// Later rows with the same URL share the decoded image. loadNextHead skips rows
				// that already have one, so each URL is fetched once. Example: rows 0 and 3 share
				// a URL; once row 0 arrives, row 3 is filled and later skipped without a request.
				for(int i=loadHeadIndex + 1;i<bowenvc.size();i++) {
					Bowen b1 = (Bowen)bowenvc.elementAt(i);
					// b.headURL is not null here because loadNextHead only sends requests for rows
					// that have a URL.
					if(b.headURL.equals(b1.headURL)) {
						b1.headIcon = b.headIcon;
					}

				}
				cm.updateView(ClientManager.MYBOLG_VIEW, 1);
				loadHeadIndex++;
				if(loadHeadIndex == bowenvc.size()) {
					loadHead = false;
					loadHeadIndex = 0;
				}
				loading = false;
				return true;
			}
		
			// Every other id goes to the XML engine, which calls blockArrived with currentID
			// already set.
			return cm.xmlEngine.receiveHttpResponse(dis, this);
		} catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * Requests the avatar for the row at loadHeadIndex, or skips that row at once when it already
	 * has an image or has no URL. Example: with three rows where row 1 has no URL, the steps are
	 * request 0, skip 1, request 2, and the reply for row 2 brings the index to 3, which ends the
	 * pass.
	 */
	public void loadNextHead() {
		loading = true;
		if(((Bowen)bowenvc.elementAt(loadHeadIndex)).headIcon == null && ((Bowen)bowenvc.elementAt(loadHeadIndex)).headURL != null) {
			cm.httpEngine.HttpConnect(
					2,
					0,
					((Bowen)bowenvc.elementAt(loadHeadIndex)).headURL,
							null, this, HttpEngine.HIGH);
		} else {
			loadHeadIndex++;
			if(loadHeadIndex >= bowenvc.size()) {
				loadHead = false;
				loadHeadIndex = 0;
			}
			loading = false;
		}
	}
}
