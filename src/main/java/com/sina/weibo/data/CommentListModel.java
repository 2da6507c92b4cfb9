/*
 * Fetches the comment list of one post and sends replies to single comments, using one listener
 * for both kinds of request. The constructor starts the first list fetch at once. Each request
 * passes an id to HttpConnect: 0 for the list and 1 for a reply. receiveHttpResponse stores that
 * id in httpid before it gives the bytes to the shared XML engine. blockArrived then reads httpid
 * to choose the parser. Both parsers refresh the session id or report errors through the
 * ClientManager, and they clear the wait state that the request set.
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

/**
 * 评论列表
 */
public class CommentListModel implements XMLDataListener, HttpListener {
	private ClientManager cm;
	private Bowen bowen;
	/**
	 * Holds Comment objects for the most recently parsed page only, since each list response
	 * empties it before refilling. addComment indexes into it, so the indexes follow the order of
	 * the server response.
	 */
	public Vector commentLsit = new Vector();
	public int pageId = 1;
	/**
	 * Sent as the page size and used as the divisor when pages is worked out from the server's
	 * count.
	 */
	public int pagesize = 20;
	/**
	 * Page total, rounded up from the server's count element; it stays 0 until a list response
	 * with a count arrives.
	 */
	public int pages;

	public CommentListModel(ClientManager clientManager, Bowen bowen) {
		this.cm = clientManager;
		this.bowen = bowen;
		// The request is sent during construction, so a caller receives the model while its list
		// is still loading.
		getCommentList(0);
	}

	/**
	 * Builds a GET query with the session credentials and the post's uid and mblogid, then sends
	 * it with request id 0 so the response goes to parseCommList. Setting the wait flag here pairs
	 * with setWait(false) in parseCommList or handleHttpError.
	 */
	public void getCommentList(int pageID) {
		StringBuffer send = new StringBuffer();
		send.append("pagesize=10&sid=");
		send.append(this.cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(this.cm.currentAccount.gsid);
		send.append("&srcuid=");
		send.append(this.bowen.uid);
		send.append("&srcid=");
		send.append(this.bowen.mblogid);
		send.append("&page=");
		send.append(pageID);
		send.append("&pagesize=");
		send.append(this.pagesize);
		this.cm.httpEngine.HttpConnect(0, 0, G.serverPath + "getattcommentlist.php?" + send.toString(), null, this, HttpEngine.HIGH);
		this.cm.setWait(true);
	}

	/**
	 * The id of the response being parsed. It is shared by both request kinds, so it only holds
	 * the right value while receiveHttpResponse is feeding that response to the XML engine.
	 */
	private int httpid;

	/**
	 * Any id other than 0 or 1 is accepted and ignored. The reply path always reports true
	 * whatever it parsed.
	 */
	public boolean blockArrived(XMLDataBlock data) {
		if (this.httpid == 0) {
			return parseCommList(data);
		} else if (this.httpid == 1) {
			parseAddPinglun(data);
			return true;
		} else {
			return true;
		}
	}

	/**
	 * A reply counts as failed when a result element has the text "0" or when any errno element is
	 * present, whatever its text. An errmsg element is read but not shown. A root other than rss
	 * is also reported as a failure.
	 */
	private void parseAddPinglun(XMLDataBlock data) {
		try {
			if (data.getTagName().equals("rss")) {
				Vector childvc = data.getChildBlocks();
				boolean err = false;
				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
						if (itemdata.getTagName().equals("sid")) {
							// The server may return a new session id, and later requests read it
							// from currentAccount.
							this.cm.currentAccount.sessionID = itemdata.getText();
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
				if (!err) {
					this.cm.showAlert("发送成功！");
				} else {
					this.cm.showAlert("发送失败！");
				}
			} else {
				this.cm.showAlert("发送失败");
			}
			this.cm.setWait(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds commentLsit from a root rss block. It returns false, leaving the list as it was,
	 * when the root has another tag.
	 */
	private boolean parseCommList(XMLDataBlock data) {
		try {
			if (data.getTagName().equals("rss")) {
				// Emptied before parsing, so any comment element that follows replaces the whole
				// earlier page.
				this.commentLsit.removeAllElements();
				String err = "";
				Vector childvc = data.getChildBlocks();
				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
						if (itemdata.getTagName().equals("comment")) {
							Comment item = new Comment();
							Vector child2 = itemdata.getChildBlocks();
							if (child2 != null) {
								for (int j = 0; j < child2.size(); j++) {
									XMLDataBlock cc = (XMLDataBlock) child2.elementAt(j);
									if (cc.getTagName().equals("nick")) {
										item.nick = cc.getText();
									} else if (cc.getTagName().equals("uid")) {
										item.uid = cc.getText();
									} else if (cc.getTagName().equals("couid")) {
										item.couid = cc.getText();
									} else if (cc.getTagName().equals("conick")) {
										item.conick = cc.getText();
									} else if (cc.getTagName().equals("content")) {
										item.content = cc.getText();
									} else if (cc.getTagName().equals("commentrt")) {
										String s = cc.getText();
										// Only the exact text "0" clears the flag; any other text
										// sets it. A comment without this element keeps the
										// field's default.
										if ("0".equals(s)) {
											item.isZhuanfa = false;
										} else {
											item.isZhuanfa = true;
										}
									} else if (cc.getTagName().equals("time")) {
										try {
											// A time that is not numeric is ignored, and realtime
											// and the displayed time stay as they were.
											item.realtime = Long.parseLong(cc.getText());
											item.updateTime();
										} catch (RuntimeException e) {
										}
									} else if (cc.getTagName().equals("cmtid")) {
										item.cmtid = cc.getText();
									} else if (cc.getTagName().equals("cmtuid")) {
										item.cmtuid = cc.getText();
									}
									cc.close();
								}
							}
							// When conick is present, the content is shown as a reply to that
							// nick, for example "回复 ann：hi" for conick "ann" and content "hi".
							if (item.conick != null && !"".equals(item.conick)) {
								item.content = new StringBuffer("回复 ").append(item.conick).append("：").append(item.content).toString();
							}
							this.commentLsit.addElement(item);
						} else if (itemdata.getTagName().equals("count")) {
							// A count that is not numeric throws out to the outer catch, which
							// returns false without clearing the wait state.
							int count = Integer.parseInt(itemdata.getText());
							// Rounds up: a count of 45 with pagesize 20 gives 2 with remainder 5,
							// so pages becomes 3.
							this.pages = count / this.pagesize;
							if (count % this.pagesize > 0) {
								this.pages++;
							}
						} else if (itemdata.getTagName().equals("count")) {
						} else if (!itemdata.getTagName().equals("errmsg")) {
						} else {
							// The text of an errmsg element becomes the message. A non-empty
							// message replaces the view refresh with an alert.
							err =itemdata.getText();
						}
					}
				}
				data.close();
				if (!"".equals(err)) {
					this.cm.showAlert(err);
				} else {
					this.cm.updateView(ClientManager.COMMLIST_VIEW, 0);
				}
				this.cm.setWait(false);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Both the list request and the reply request end up here, so either failure shows the same
	 * network alert.
	 */
	public void handleHttpError(int httpid, String errostr) {
		this.cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
		this.cm.setWait(false);
	}

	public boolean receiveHttpResponse(int httpid, int type, byte[] dis) {
		// Must be set before the engine parses, because blockArrived is reached through the engine
		// with this object as listener and reads the id.
		this.httpid = httpid;
		try {
			return this.cm.xmlEngine.receiveHttpResponse(dis, this);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 添加评论 */
	public void addComment(int id,String text) {
		// id is a position in commentLsit; an index out of range throws before anything is sent.
		Comment comment = (Comment)this.commentLsit.elementAt(id);
		StringBuffer send = new StringBuffer();
		send.append("act=addReply&sid=");
		send.append(this.cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(this.cm.currentAccount.gsid);
		send.append("&srcuid=");
		send.append(this.bowen.uid);
		send.append("&srcid=");
		send.append(this.bowen.mblogid);
		send.append("&cmtuid=");
		send.append(comment.uid);
		send.append("&cmtid=");
		send.append(comment.cmtid);
		// Request id 1 sends the response to parseAddPinglun. The reply text is URL-encoded as
		// UTF-8 and passed as HttpConnect's separate data argument, not in the query string.
		this.cm.httpEngine.HttpConnect(1, 0, G.serverPath + "dealcomment.php?" + send.toString(), new StringBuffer("&content=").append(URLEncoder.encode(text, "UTF-8")).toString(), this, HttpEngine.HIGH);
		this.cm.setWait(true);
	}
}
