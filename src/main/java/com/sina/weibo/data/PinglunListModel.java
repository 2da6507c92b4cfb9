/*
 * Loads the comments others made on the user's posts, fetches each commenter's avatar, and sends
 * replies to a chosen comment. getBowenList sends request id 1, addComment sends id 4, and avatar
 * requests use id 2. receiveHttpResponse stores the reply's id in currentID, so blockArrived can
 * choose the parser when the XML engine calls it. Comments are kept as Pinglun objects in bowenvc,
 * and loadHead, loadHeadIndex and loading track the avatar pass over them, one request at a time.
 * A new list request stops that pass until the new page has been parsed.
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

public class PinglunListModel extends AbstractBowenList {

	/**
	 * True while commenter avatars remain to be fetched; set after a list is parsed, and cleared
	 * by a new list request or after the last row.
	 */
	public boolean loadHead = true;
	
	/**
	 * Row in bowenvc whose avatar is requested next.
	 */
	public int loadHeadIndex;
	
	/**
	 * True while an avatar request is in flight.
	 */
	public boolean loading;
	
	public int pageId = 1;
	
	public int pagesize = 20;
	/**
	 * Total comment count from the server's count element; it stays 20 until a reply sets it.
	 */
	public int count = 20;
	public boolean loadList;
	
	/**
	 * Id of the latest reply, read by blockArrived.
	 */
	private int currentID;
	
	public PinglunListModel(ClientManager cm) {
		super(cm);
	}
	
	/**
	 * Requests one page of comments with type=1, the session, gsid and pagesize, as request id 1.
	 */
	public void getBowenList(int pageid) {
		StringBuffer send = new StringBuffer();
		send.append("type=1&sid=");
		send.append(cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(cm.currentAccount.gsid);
		send.append("&page=");
		send.append(pageid);
		send.append("&pagesize=");
		send.append(pagesize);
		
		cm.httpEngine.HttpConnect(
				1,
				0,
				G.serverPath + "getmycomment.php?" + send.toString(),
						null, this, HttpEngine.HIGH);
		loadList = true;
		// Stops any avatar pass so that late avatar replies are not written into the old rows.
		loadHead = false;
		loadHeadIndex = 0;
		cm.setWait(true);
	}
	
	/**
	 * Only list replies return the parse result; replies to ids 3, 4 and 5 report true once their
	 * handler has run.
	 */
	public boolean blockArrived(XMLDataBlock data) {
		if(currentID == 1) {//get my comments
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
	 * A post succeeds only when the reply has no errno element and no result of "0"; a sid element
	 * refreshes the session id, and on success the view goes back.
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
	 * Rebuilds bowenvc from msg elements; a root other than rss returns false and keeps the old
	 * list.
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
					if(itemdata.getTagName().equals("msg")) {
						Pinglun item = new Pinglun();
						Vector child2 = itemdata.getChildBlocks();
						if(child2 != null) {
							for(int j = 0;j<child2.size();j++) {
								XMLDataBlock cc = (XMLDataBlock) child2.elementAt(j);
								if(cc.getTagName().equals("mblognick")) {//---------------------------我的微博
									item.mblognick = cc.getText();
								} else if(cc.getTagName().equals("mbloguid")) {
									item.mbloguid = cc.getText();
								} else if(cc.getTagName().equals("mblogid")) {
									item.mblogid = cc.getText();
								} else if(cc.getTagName().equals("mblogcontent")) {
									String s = cc.getText();
									// Backslash-n sequences become line breaks, here and in the
									// source text and the comment text.
									item.mblogcontent = Tools.replace(s, "\\n", "\n");
								} else if(cc.getTagName().equals("srcid")) {//--------------------源微博
									item.srcid = cc.getText();
								} else if(cc.getTagName().equals("srcuid")) {
									item.srcuid = cc.getText();
								} else if(cc.getTagName().equals("srcnick")) {
									item.srcnick = cc.getText();
								} else if(cc.getTagName().equals("srccontent")) {
									String s = cc.getText();
									item.srccontent = Tools.replace(s, "\\n", "\n");
								} else if(cc.getTagName().equals("commentid")) {//---------------评论
									item.commentid = cc.getText();
								} else if(cc.getTagName().equals("commentuid")) {
									item.commentuid = cc.getText();
								} else if(cc.getTagName().equals("commentnick")) {
									item.commentnick = cc.getText();
								} else if(cc.getTagName().equals("commentcontent")) {
									String s = cc.getText();
									item.commentcontent = Tools.replace(s, "\\n", "\n");
								} else if(cc.getTagName().equals("commentportrait")) {//头像
									item.headURL = cc.getText();
								} else if(cc.getTagName().equals("commenttime")) {//-------------时间
									try {
										// Seconds since the epoch; a value that is not a number
										// leaves realtime at 0.
										item.realtime = Long.parseLong(cc.getText());
										item.updateTime();
									} catch(RuntimeException e) {
										
									}
								}
								
								cc.close();
							}
						}
						// Runs for every row, so time and longtime are always set, even without a
						// commenttime element; with realtime 0 they show the epoch date in local
						// time.
						item.updateTime();
						bowenvc.addElement(item);
					} else if(itemdata.getTagName().equals("count")) {//记录数
						count = Integer.parseInt(itemdata.getText());
					} else if(itemdata.getTagName().equals("sid")) {
						cm.currentAccount.sessionID = itemdata.getText();
					}
				}
			}
			data.close();
			loadHead = true;
			loadHeadIndex = 0;
			// List updates pass 0 as the second argument, while avatar replies pass 1.
			cm.updateView(ClientManager.PINLUN_LIST, 0);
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
		// Any other failure shows the network alert; after a timed-out avatar, loadHeadIndex stays
		// put and loading stays true.
		cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
		cm.setWait(false);
	}

	public boolean receiveHttpResponse(int httpid, int type, byte[] dis) {
		currentID = httpid;
		try {
			if(currentID == 2) {
				// An avatar reply that arrives after a list reload is dropped.
				if(!loadHead) {
					loading = false;
					return true;
				}
				Pinglun b = (Pinglun)bowenvc.elementAt(loadHeadIndex);
				
				try {
					// Non-image bytes throw IllegalArgumentException, which includes the empty
					// array that handleHttpError sends.
					b.headIcon = Image.createImage(dis, 0, dis.length);
				} catch (RuntimeException e) {
					// Bytes that are no picture leave the default avatar.
				}
				
				// Later rows with the same URL share the image, so loadNextHead skips them without
				// a request.
				for(int i=loadHeadIndex + 1;i<bowenvc.size();i++) {
					Pinglun b1 = (Pinglun)bowenvc.elementAt(i);
					// b.headURL is not null because loadNextHead only requests rows that have a
					// URL.
					if(b.headURL.equals(b1.headURL)) {
						b1.headIcon = b.headIcon;
					}

				}
				cm.updateView(ClientManager.PINLUN_LIST, 1);
				loadHeadIndex++;
				if(loadHeadIndex == bowenvc.size()) {
					loadHead = false;
					loadHeadIndex = 0;
				}
				loading = false;
				return true;
			}
		
			// Other ids go to the XML engine, which calls back blockArrived.
			return cm.xmlEngine.receiveHttpResponse(dis, this);
		} catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * Requests the avatar for the current row, or skips it at once when it already has an image or
	 * has no URL; each reply or skip moves one row on, and the pass ends after the last row.
	 */
	public void loadNextHead() {
		loading = true;
		if(((Pinglun)bowenvc.elementAt(loadHeadIndex)).headIcon == null && ((Pinglun)bowenvc.elementAt(loadHeadIndex)).headURL != null) {
			cm.httpEngine.HttpConnect(
					2,
					0,
					((Pinglun)bowenvc.elementAt(loadHeadIndex)).headURL,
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
	
	/**
	 * Replies to the comment at row id, which must be a valid index of bowenvc. The query carries
	 * the post's author uid and id and the comment's author uid and id. The text, URL-encoded as
	 * UTF-8 and prefixed with "&content=", goes in the separate data argument. The request uses id
	 * 4, so blockArrived routes its reply to parseAddPinglun.
	 */
	public void addComment(int id,String text) {
		
		Pinglun pinglun = (Pinglun)bowenvc.elementAt(id);
		
		StringBuffer send = new StringBuffer();
		send.append("act=addReply&sid=");
		send.append(cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(cm.currentAccount.gsid);
		send.append("&srcuid=");
		send.append(pinglun.mbloguid);//源微博uid
		send.append("&srcid=");
		send.append(pinglun.mblogid);//源微博id
		send.append("&cmtuid=");
		send.append(pinglun.commentuid);//回复的评论uid
		send.append("&cmtid=");
		send.append(pinglun.commentid);//回复的评论id
		
		
		cm.httpEngine.HttpConnect(
				4,
				0,
				G.serverPath + "dealcomment.php?" + send.toString(),
						new StringBuffer("&content=").append(URLEncoder.encode(text,"UTF-8")).toString(), this, HttpEngine.HIGH);
		// If the request fails, handleHttpError clears this wait state.
		cm.setWait(true);
		
	}
}
