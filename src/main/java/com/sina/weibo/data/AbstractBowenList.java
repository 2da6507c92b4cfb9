/*
 * Base class for post lists that sends comment and repost requests for an entry in bowenvc and
 * reports the server's reply. Each send method builds a query string from the current account's
 * sid and gsid plus the entry's ids, posts the URL-encoded text through the shared HTTP engine
 * with this object as listener, and turns on the wait state. Subclasses route the reply to
 * parseAddPinglun or parseAddZhuanfa, which take any new session id, show a success or failure
 * alert and clear the wait state.
 */
package com.sina.weibo.data;

import com.sina.http.HttpEngine;
import com.sina.http.HttpListener;
import com.sina.http.URLEncoder;
import com.sina.parser.xml.XMLDataBlock;
import com.sina.parser.xml.XMLDataListener;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * 此类是微博列表的抽象类，负责处理转发与评论。
 */
public abstract class AbstractBowenList implements XMLDataListener,HttpListener{
	protected ClientManager cm;
	public String owner;
	/**
	 * owner is filled only when an account is logged in; otherwise it stays null.
	 */
	public AbstractBowenList(ClientManager c){
		cm= c;
		if(cm.currentAccount!=null){
			owner= cm.currentAccount.accountID;
		}

	}
	
	/**
	 * Holds Bowen entries; the send methods index into it, so an id out of range makes elementAt
	 * throw before any request is sent.
	 */
	public Vector bowenvc= new Vector();
	
	/**
	 * 添加评论。
	 * @param id 微博在集合中的索引。
	 * @param str 评论文字内容。
	 */
	public void addPinglun(int id, String str) {
		Bowen b= (Bowen)bowenvc.elementAt(id);
		StringBuffer send  = new StringBuffer();
		send.append("act=add&sid=");
		send.append(cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(cm.currentAccount.gsid);
		send.append("&srcuid=");
		send.append(b.uid);
		send.append("&srcid=");
		send.append(b.mblogid);

		// Request type 4 marks a comment; the ids ride in the URL while the UTF-8 encoded text
		// goes in the POST body.
		cm.httpEngine.HttpConnect(4,0,G.serverPath+"dealcomment.php?"+send.toString(),new StringBuffer("&content=").append(URLEncoder.encode(str, "UTF-8")).toString(),this,HttpEngine.HIGH);

		cm.setWait(true);
	}
	/**
	 * 添加转发。
	 * @param id 微博在集合<code>bowenvc</code>中的索引。
	 * @param str  转发的内容。
	 */
	public void addZhuanfa(int id, String str) {
		Bowen b= (Bowen)bowenvc.elementAt(id);
		StringBuffer send  = new StringBuffer();
		send.append("act=dort&sid=");
		send.append(cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(cm.currentAccount.gsid);
		send.append("&id=");
		send.append(b.mblogid);
		send.append("&mbloguid=");
		send.append(b.uid);
		send.append("&rtkeepreason=");
		// rtkeepreason is 1 only when the entry has a non-empty rtreason, and in that case the
		// body also carries it as "userName:rtreason", e.g. "alice:nice" before encoding.
		if(b.rtreason!=null&&!"".equals(b.rtreason))
			send.append(1);
		else send.append(0);
		
		String str1= new StringBuffer("&content=").append(URLEncoder.encode(str, "UTF-8")).toString();
		if(b.rtreason!=null&&!"".equals(b.rtreason)){
			str1= new StringBuffer(str1).append("&rtreason=").toString();
			str1= new StringBuffer(str1).append(URLEncoder.encode(b.userName + ":" + b.rtreason, "UTF-8")).toString();
		}
		// Request type 5 marks a repost, which subclasses use to pick parseAddZhuanfa.
		cm.httpEngine.HttpConnect(5,0,G.serverPath+"dealmblog.php?"+send.toString(),str1.toString(),this,HttpEngine.HIGH);
		cm.setWait(true);
	}
	/**
	 * 删除已保存的缩略图。
	 */
	public static void clearImages() {
		try{
			// Removes the whole "PIC" record store; a failure, such as the store not existing, is
			// only printed.
			RecordStore.deleteRecordStore("PIC");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 评论返回解析
	 */
	protected void parseAddPinglun(XMLDataBlock data) {
		try{
			// A root other than rss means the reply could not be parsed, so the user sees a
			// failure and the wait state ends early.
			if(!data.getTagName().equals("rss")){//解析未成功
				cm.showAlert("发送失败");
				cm.setWait(false);
				return;
			}

			Vector childvc = data.getChildBlocks();
			// The reply counts as failed when a result element holds "0" or any errno element
			// appears; a reply with neither counts as success.
			boolean err= false;
			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc
							.elementAt(i);
					if (itemdata.getTagName().equals("sid")) {
						// A returned sid replaces the current session id so later requests use it.
						cm.currentAccount.sessionID = itemdata.getText();
					}else if (itemdata.getTagName().equals("result")) {
						if ("0".equals(itemdata.getText())) {
							err= true;
						}
					}else if (itemdata.getTagName().equals("errno")) {
						err= true;
					}else if (itemdata.getTagName().equals("errmsg")) {

					}
					itemdata.close();
					itemdata = null;
				}
			}
			data.close();
			if(!err)
				cm.showAlert("发送成功！");
			else cm.showAlert("发送失败！");
			cm.setWait(false);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * 转播返回解析
	 */
	protected void parseAddZhuanfa(XMLDataBlock data) {
		// Follows the same rules as parseAddPinglun: rss root required, result "0" or any errno
		// means failure, and sid updates the session.
		try{
			if(!data.getTagName().equals("rss")){//解析未成功
				cm.showAlert("发送失败");
				cm.setWait(false);
				return;
			}

			Vector childvc = data.getChildBlocks();
			boolean err= false;
			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc
							.elementAt(i);
					if (itemdata.getTagName().equals("sid")) {
						cm.currentAccount.sessionID = itemdata.getText();
					}else if (itemdata.getTagName().equals("result")) {
						if ("0".equals(itemdata.getText())) {
							err= true;
						}
					}else if (itemdata.getTagName().equals("errno")) {
						err= true;
					}else if (itemdata.getTagName().equals("errmsg")) {

					}
					itemdata.close();
					itemdata = null;
				}
			}
			data.close();
			if(!err)
				cm.showAlert("发送成功！");
			else cm.showAlert("发送失败！");
			cm.setWait(false);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Subclasses decide how responses and parsed blocks are routed, typically by request type 4 or
	 * 5.
	 */
	public abstract boolean receiveHttpResponse(int type, int code, byte[] data) ;
	public abstract void handleHttpError(int type, String msg) ;
	public abstract boolean blockArrived(XMLDataBlock paramXMLDataBlock);
}
