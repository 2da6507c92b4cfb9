/*
 * Loads the private-message exchange with one user, given as a Sixin, into sixinvc, and sends new
 * messages to that user. Both kinds of request answer through receiveHttpResponse. It stores the
 * request id in currentID and hands the bytes to the XML engine. blockArrived then treats id 3 as
 * a send result and any other id as a list page. Each list reply replaces sixinvc and count, and
 * refreshes the session id when the server returns one.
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

/**
 * 私信列表Model
 * 
 */
public class UserSixinListModel implements HttpListener, XMLDataListener {

	/**
	 * 客户端管理实例
	 */
	private ClientManager cm;

	/**
	 * 当前用户
	 */
	public Sixin sixin;

	/**
	 * 页数
	 */
	public int pageId = 1;
	/**
	 * 每页显示条数
	 */
	public int pagesize = 20;
	/**
	 * 总条数
	 */
	public int count;

	/**
	 * 私信数据
	 */
	public Vector sixinvc = new Vector();

	public int type = 1;

	/**
	 * 当前接收包对应发的包
	 */
	private int currentID;

	/**
	 * 与该用户的私信列表
	 * 
	 * @param cmanager
	 * @param sixin
	 */
	public UserSixinListModel(ClientManager cmanager, Sixin sixin) {
		// cm must be set first, because getSixinList reads the session fields from it.
		this.cm = cmanager;
		this.sixin = sixin;
		// The first request asks for page 0, and pageId keeps its initial value.
		getSixinList(0);
	}

	/**
	 * 取得用户私信列表
	 */
	public void getSixinList(int pageid) {
		StringBuffer send = new StringBuffer();
		send.append("act=1").append("&sid=").append(
				cm.currentAccount.sessionID).append("&gsid=").append(
				cm.currentAccount.gsid).append("&uid=").append(sixin.uid)
				.append("&page=").append(pageid).append("&pagesize=").append(
						pagesize);

		// Id 1 selects the list branch in blockArrived.
		cm.httpEngine.HttpConnect(1, 0,
				new StringBuffer(G.serverPath).append("msg.php?").append(send.toString()).toString(),
				null, this, HttpEngine.HIGH);
		cm.setWait(true);
	}
	
	/**
	 * 解析用户私信列表或发送结果
	 * 
	 * @param data
	 */
	public boolean blockArrived(XMLDataBlock data) {
		try {
			// A non-rss root counts as a failed send only when it answers a send. For a list
			// reply, false is returned and the old list stays.
			if (!data.getTagName().equals("rss")) {
				if (currentID == 3) {
					cm.showAlert("发送失败！");
				}
				cm.setWait(false);
				return false;
			}

			// The send is treated as failed if result is the text 0 or any errno child is present.
			// A sid child refreshes the session id.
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
				// The list is cleared before the items are parsed. If num, type or count then
				// fails to parse, the exception reaches the outer catch, which returns false with
				// the list already emptied.
				sixinvc.removeAllElements();
				Vector childvc = data.getChildBlocks();
				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock itemdata = (XMLDataBlock) childvc
								.elementAt(i);
						if (itemdata.getTagName().equals("msg")) {
							Sixin item = new Sixin();
							Vector child2 = itemdata.getChildBlocks();
							if (child2 != null) {
								for (int j = 0; j < child2.size(); j++) {
									XMLDataBlock cc = (XMLDataBlock) child2
											.elementAt(j);
									if (cc.getTagName().equals("num")) {
										item.num = Integer.parseInt(cc.getText());
									} else if (cc.getTagName().equals("time")) {
										try {
											item.realtime = Long.parseLong(cc.getText());
											item.updateTime();
										} catch (RuntimeException e) {
										}
									} else if (cc.getTagName().equals("type")) {
										item.type = Integer.parseInt(cc.getText());
									} else if (cc.getTagName().equals("uid")) {
										item.uid = cc.getText();
									}  else if (cc.getTagName().equals("nick")) {
										item.nick = cc.getText();
									}  else if (cc.getTagName().equals("content")) {
										String s = cc.getText();
										item.content = Tools.replace(s, "\\n", "\n");
									} else if (cc.getTagName().equals("portrait")) {
										item.headUrl = cc.getText();
									}
									cc.close();
								}
							}
							item.updateNick();
							sixinvc.addElement(item);
						} else if (itemdata.getTagName().equals("count")) {
							count = Integer.parseInt(itemdata
									.getText());
						} else if (itemdata.getTagName().equals("sid")) {
							cm.currentAccount.sessionID = itemdata.getText();
						}
					}
				}
				data.close();
				cm.updateView(ClientManager.USER_SIXIN_VIEW,
							0);
				cm.setWait(false);

				// count keeps its previous value when no count element arrives, which is 0 at
				// first, so an empty first reply still shows the no-messages alert.
				if (count == 0) {
					cm.showAlert("您没有私信！");
				}
				System.gc();
			}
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
		cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
		cm.setWait(false);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sina.http.HttpListener#receiveHttpResponse(int, int, byte[])
	 */
	public boolean receiveHttpResponse(int httpid, int type, byte[] dis) {
		// blockArrived decides between a send result and a list page from this id, so it is stored
		// before parsing begins.
		currentID = httpid;
		try {
			return cm.xmlEngine.receiveHttpResponse(dis, this);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 发送私信
	 */
	public void sendSixin(String text) {
		// The text is passed apart from the URL as a content parameter, URL-encoded as UTF-8. Id 3
		// routes the reply to the send branch, and the list is not reloaded afterwards.
		StringBuffer send = new StringBuffer();
		send.append("act=send").append("&sid=").append(
				cm.currentAccount.sessionID).append("&gsid=").append(
				cm.currentAccount.gsid).append("&uid=")
				.append(sixin.uid);
		cm.httpEngine.HttpConnect(3, 0,
				new StringBuffer(G.serverPath).append("dealmsg.php?").append( send.toString()).toString(),
				new StringBuffer("&content=").append(URLEncoder.encode(text, "UTF-8")).toString(), this, HttpEngine.HIGH);
		cm.setWait(true);
	}
}
