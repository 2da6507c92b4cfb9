/*
 * Fetches one page of posts that mention the current account, parses the XML reply into Bowen
 * entries, and then downloads each entry's avatar one at a time. getBowenList sends request id 1.
 * receiveHttpResponse records that id and hands the bytes to the XML engine, which calls back
 * blockArrived to pick the parser. After a list is parsed, loadHead and loadHeadIndex drive the
 * avatar pass. Each loadNextHead call handles at most one entry, and an id-2 response then moves
 * the index on. loading is true while an avatar request is in flight.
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

public class AtListModel extends AbstractBowenList{
	
	/**
	 * Starts true and is set true again by each parsed list; while false, avatar responses are
	 * dropped and no avatar pass runs.
	 */
	public boolean loadHead = true;
	public boolean loadList;
	/**
	 * Position in bowenvc of the next entry whose avatar is to be handled; it goes back to 0
	 * whenever a pass ends or a list is reloaded.
	 */
	public int loadHeadIndex;
	/**
	 * Holds the id of the last response received, so that blockArrived, called during XML parsing,
	 * knows which request the blocks belong to.
	 */
	private int currentID;
	public boolean loading;
	
	public int pageId = 1;
	public int pagesize = 20;
	/**
	 * Replaced by the server's count tag on each parsed page.
	 */
	public int count = 20;

	public AtListModel(ClientManager cm){
		super(cm);
	}
	
	/**
	 * Request id 1 marks the reply as a list for blockArrived, and loadHead is cleared so a late
	 * avatar reply for the old list is ignored.
	 */
	public void getBowenList(int page){
		StringBuffer send = new StringBuffer();
		send.append("picsize=176");
		send.append("&act=0");
		send.append("&sid=");
		send.append(cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(cm.currentAccount.gsid);
		send.append("&page=");
		send.append(page);
		send.append("&pagesize=");
		send.append(pagesize);
		
		cm.httpEngine.HttpConnect(1, 0, G.serverPath+"msg.php?"+send.toString(), null, this, HttpEngine.HIGH);
		loadList = true;
		loadHead = false;
		loadHeadIndex = 0;
		cm.setWait(true);
	}
	
	/**
	 * Only the list parser's result is passed back; ids 3 to 5 always report true, whatever their
	 * parse did.
	 */
	public boolean blockArrived(XMLDataBlock data) {
		if (currentID == 1){
			return parseBowenList(data);
		}else if (currentID == 3){
			parseAddBowen(data);
		}else if (currentID == 4){
			parseAddPinglun(data);
		}else if (currentID == 5){
			parseAddZhuanfa(data);
		}
		return true;
	}
	
	private void parseAddBowen(XMLDataBlock data){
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
						String result = itemdata.getText();
						// A result of "0" counts as failure, and so does any errno tag, whatever
						// its value.
						if ("0".equals(result)){
							err = true;
						}
					} else if (itemdata.getTagName().equals("errno")) {
						err = true;
					} else if (itemdata.getTagName().equals("errmsg")) {
					} else if (itemdata.getTagName().equals("url")) {
					}
					itemdata.close();
				}
			}
			data.close();
			// On success the alert is shown and the view goes back one step.
			if (!err) {
				cm.showAlert("发送成功");
				cm.back(true);
			} else {
				cm.showAlert("发送失败！");
			}
			cm.setWait(false);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * The old entries are removed before any child is read, so a reply that parses only in part
	 * leaves a partial list. A count that is not a number keeps the entry's default of 0, because
	 * the exception is caught for that field alone.
	 */
	public boolean parseBowenList(XMLDataBlock data){
		try {
			if (!data.getTagName().equals("rss")) {
				cm.setWait(false);
				return false;
			}
			bowenvc.removeAllElements();
			Vector childvc = data.getChildBlocks();
			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
					if (itemdata.getTagName().equals("mblog")) {
						Bowen item = new Bowen(cm);
						Vector child2 = itemdata.getChildBlocks();
						if (child2 != null) {
							for (int j = 0; j < child2.size(); j++) {
								XMLDataBlock cc = (XMLDataBlock) child2.elementAt(j);
								if (cc.getTagName().equals("nick")){
									item.userName = cc.getText();
								}else if (cc.getTagName().equals("uid")){
									item.uid = cc.getText();
								}else if (cc.getTagName().equals("mblogid")){
									item.mblogid = cc.getText();
								}else if (cc.getTagName().equals("content")){
									String s = cc.getText();
									// Turns each two-character backslash-n sequence into a real
									// line break.
									item.content = Tools.replace(s, "\\n", "\n");
								}else if (cc.getTagName().equals("rtnum")){
									try{
										item.zhuanfa = Integer.parseInt(cc.getText());
									}catch(RuntimeException e){
										e.printStackTrace();
									}
								}else if (cc.getTagName().equals("commentnum")){
									try{
										item.pinglun = Integer.parseInt(cc.getText());
									}catch(RuntimeException e){
										e.printStackTrace();
									}
								}else if (cc.getTagName().equals("portrait")){
									item.headURL = cc.getText();
								}else if (cc.getTagName().equals("rtrootnick")){
									item.rtrootnick = cc.getText();
								}else if (cc.getTagName().equals("rtreason")){
									item.rtreason = cc.getText();
								}else if (cc.getTagName().equals("time")){
									try{
										// time arrives in seconds; updateTime turns it into the
										// label shown.
										item.realtime = Long.parseLong(cc.getText());
										item.updateTime();
									}catch(RuntimeException e){
									}
								}else if (cc.getTagName().equals("pic")){
									item.picURL = cc.getText();
								}
								cc.close();
							}
						}
						// Runs after every child is read, because the forward prefix needs both
						// rtreason and rtrootnick.
						item.updateContent();
						bowenvc.addElement(item);
					}else if (itemdata.getTagName().equals("count")){
						count = Integer.parseInt(itemdata.getText());
					}else if (itemdata.getTagName().equals("sid")){
						cm.currentAccount.sessionID = itemdata.getText();
					}
				}
			}
			data.close();
			// Starts a fresh avatar pass from the first entry of the new list.
			loadHead = true;
			loadHeadIndex = 0;
			cm.updateView(ClientManager.ATLIST_VIEW, 0);
			cm.setWait(false);
			System.gc();
			return true;
		}catch (Exception e) {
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

	public boolean receiveHttpResponse(int httpid, int type, byte []dis) {
		// Must be set before the XML engine runs, because blockArrived dispatches on it.
		currentID = httpid;
		try {
			if (currentID == 2){
				// The list was replaced after this avatar was requested, so the reply is dropped,
				// and loading is cleared so a new pass can start.
				if (!loadHead){
					loading = false;
					return true;
				}
				Bowen b = (Bowen) bowenvc.elementAt(loadHeadIndex);
				try {
					b.headIcon = Image.createImage(dis, 0, dis.length);
				} catch (RuntimeException e) {
					// Bytes that are no picture leave the default avatar.
				}
				// Later entries with the same avatar URL share the image. For example, if entries
				// 0 and 3 share one URL, one download fills both, and loadNextHead later skips
				// entry 3 because its icon is no longer null.
				for (int i = loadHeadIndex + 1; i < bowenvc.size(); i++) {
					Bowen b1 = (Bowen) bowenvc.elementAt(i);
					if (b.headURL.equals(b1.headURL)) {
						b1.headIcon = b.headIcon;
					}
				}
				cm.updateView(ClientManager.ATLIST_VIEW, 1);
				loadHeadIndex++;
				// Ends the pass once the last entry has been answered.
				if (loadHeadIndex == bowenvc.size()) {
					loadHead = false;
					loadHeadIndex = 0;
				}
				loading = false;
				return true;
			}else{
				return cm.xmlEngine.receiveHttpResponse(dis, this);
			}
		} catch(IOException e){
			return false;
		}
	}

	/**
	 * An entry that already has an icon or has no URL is skipped at once, with no request. In that
	 * case loading is cleared here; otherwise the id-2 reply clears it.
	 */
	public void loadNextHead() {
		loading = true;
		if (((Bowen) bowenvc.elementAt(loadHeadIndex)).headIcon == null && ((Bowen) bowenvc.elementAt(loadHeadIndex)).headURL != null) {
			cm.httpEngine.HttpConnect(2, 0, ((Bowen) bowenvc.elementAt(loadHeadIndex)).headURL, null, this, HttpEngine.HIGH);
		}else{
			loadHeadIndex++;
			if (loadHeadIndex >= bowenvc.size()){
				loadHead = false; 
				loadHeadIndex = 0;
			}
			loading = false;
		}
	}
}
