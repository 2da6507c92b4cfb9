/*
 * Loads a category page of Bowen items into the inherited bowenvc, parses replies to posting, and
 * fetches each item's avatar in turn. Request ids pick the work: 1 is the list, 2 an avatar, and
 * 3, 4 and 5 are replies handled by parseAddBowen and by parseAddPinglun and parseAddZhuanfa from
 * the superclass. receiveHttpResponse records the id in currentID, decodes avatar bytes itself,
 * and passes other replies to the XML engine, which calls blockArrived. After a list is parsed
 * loadHead is set and loadNextHead walks loadHeadIndex over bowenvc one request per call.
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
 * 博文列表模型
 *
 */
public class SuibianListModel extends AbstractBowenList {
	
	public boolean loadHead = true;// 是否加载头像
	public int loadHeadIndex;// 加载头像列表的索引

	public boolean loading;// 正在加载数据
	public boolean loadList;// 加载列表
	private int currentID;// 当前操作ID

	public int pageId = 1;// 当前列表page计数
	public int pagesize = 20;// 一页中有几条数据
	public int count;// 总数
	public int type = 1;// 分类

	/**
	 * type is the category sent as cat in every list request.
	 */
	public SuibianListModel(ClientManager cm,int type) {
		super(cm);
		this.type = type;
	}


	/**
	 * This request carries no session ids; only size, category and paging go in the query.
	 */
	public void getBowenList(int pageid) {
		
		StringBuffer send = new StringBuffer();
		send.append("picsize=176");
		send.append("&cat=");
		send.append(type);
		send.append("&page=");
		send.append(pageid);
		send.append("&pagesize=");
		send.append(pagesize);

		cm.httpEngine.HttpConnect(1, 0, 
				G.serverPath + "getnewslist.php?" + send.toString(),
				null, this, HttpEngine.HIGH);
		loadList = true;
        // Avatar loading halts until the new page is parsed, since bowenvc is about to be
        // replaced.
        loadHead = false;
        loadHeadIndex = 0;
		cm.setWait(true);
	}

	/**
	 * Only the list path returns a parse result; the reply parsers always yield true, and any
	 * other id does nothing here.
	 */
	public boolean blockArrived(XMLDataBlock data) {
		if (currentID == 1) {
			return parseBowenList(data);
		} else if (currentID == 3) {
			parseAddBowen(data);
		} else if (currentID == 4) {
			parseAddPinglun(data);
		} else if (currentID == 5) {
			parseAddZhuanfa(data);
		}
		return true;
	}

	private void parseAddBowen(XMLDataBlock data) {
		try{
			if (!data.getTagName().equals("rss")) {
				cm.showAlert("发送失败");
				cm.setWait(false);
				return;
			}

			Vector childvc = data.getChildBlocks();
			boolean err = false;
			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
					// An errno tag or a result of 0 marks failure; errmsg and url are read past
					// without effect.
					if (itemdata.getTagName().equals("sid")) {
						cm.currentAccount.sessionID = itemdata.getText();
					} else if (itemdata.getTagName().equals("result")) {
						if ("0".equals(itemdata.getText())) {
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
			if (!err) {
				cm.showAlert("发送成功");

				// On success the view goes back; on failure it stays where it is.
				cm.back(true);
			} else {
				cm.showAlert("发送失败！");
			}
			cm.setWait(false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	public boolean parseBowenList(XMLDataBlock data) {
		try{
			// Unlike parseAddBowen, a bad root here shows no alert.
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
								XMLDataBlock child = (XMLDataBlock) child2.elementAt(j);
								if (child.getTagName().equals("nick")) {
									item.userName = child.getText();
								}  else if (child.getTagName().equals("uid")) {
									item.uid = child.getText();
								} else if (child.getTagName().equals("mblogid")) {
									item.mblogid = child.getText();
								} else if (child.getTagName().equals("content")) {
									String text = child.getText();
									item.content = Tools.replace(text, "\\n" , "\n");
								} else if (child.getTagName().equals("rtnum")) {
									// A bad rtnum or commentnum keeps the Bowen's existing count
									// instead of dropping the item.
									try{
										item.zhuanfa = Integer.parseInt(child.getText());
									} catch (RuntimeException nfe) {
										nfe.printStackTrace();
									}
								} else if (child.getTagName().equals("commentnum")) {
									try{
										item.pinglun = Integer.parseInt(child.getText());
									} catch (RuntimeException nfe) {
										nfe.printStackTrace();
									}
								} else if (child.getTagName().equals("portrait")) {
									item.headURL = child.getText();
								} else if (child.getTagName().equals("rtrootnick")) {
									item.rtrootnick = child.getText();
								} else if (child.getTagName().equals("rtreason")) {
									item.rtreason = child.getText();
								} else if (child.getTagName().equals("time")) {
									try{
										item.realtime = Long.parseLong(child.getText());
										item.updateTime();
									} catch (RuntimeException nfe) {
										
									}
								} else if (child.getTagName().equals("pic")) {
									item.picURL = child.getText();
								} 
								child.close();
							}
						}
						// Called after all children, so content and the retweet fields are all set
						// first.
						item.updateContent();
						bowenvc.addElement(item);

					} else if(itemdata.getTagName().equals("count")){
						// count is parsed without its own catch, so a bad value ends at the outer
						// catch and the view is not updated.
						count = Integer.parseInt(itemdata.getText());

					}

				}
			}
			data.close();
			loadHead = true;
			loadHeadIndex = 0;
			cm.updateView(ClientManager.SUIBIANLIST_VIEW, 0);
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


	public boolean receiveHttpResponse(int httpid, int type, byte[] bytes) {
		currentID = httpid;
		try {
			// currentID is overwritten by every response, avatars included.
			if (currentID == 2) {
				if (!loadHead) {
					loading = false;
					return true;
				}
				Bowen bowen = (Bowen) bowenvc .elementAt(loadHeadIndex);
				try {
					bowen.headIcon = Image.createImage(bytes, 0, bytes.length);
				} catch (RuntimeException e) {
					// Bytes that are no picture leave the default avatar.
				}

				for (int i = loadHeadIndex + 1; i < bowenvc.size(); i++) {

					Bowen tempstatus = (Bowen) bowenvc.elementAt(i);
					// Later items with the same headURL share the decoded image, so loadNextHead
					// skips them; a failed decode copies null and they are requested again.
					if (bowen.headURL.equals(tempstatus.headURL)) {
						tempstatus.headIcon = bowen.headIcon;
					}
				}
				cm.updateView(ClientManager.SUIBIANLIST_VIEW, 1);
				loadHeadIndex++;
				// With 5 items, the reply for index 4 makes it 5, which stops loading and wraps to
				// 0.
				if (loadHeadIndex == bowenvc.size()) {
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
		// An item with no URL or an image already set advances the index without a request.
		if (((Bowen) bowenvc.elementAt(loadHeadIndex)).headIcon == null && ((Bowen) bowenvc.elementAt(loadHeadIndex)).headURL != null) {
			cm.httpEngine.HttpConnect(2, 0, ((Bowen) bowenvc
					.elementAt(loadHeadIndex)).headURL, null, this,
					HttpEngine.HIGH);
		} else{
			loadHeadIndex++;
			if (loadHeadIndex >= bowenvc.size()) {
				loadHead = false;
				loadHeadIndex = 0;
			}
			loading = false;
		}
	}
}
