/*
 * Turns fetched Blog posts into DynamicItem rows and installs them in the shared ItemHolder. The
 * work is bracketed by the holder's downloading flag, so its spinner runs while data is awaited.
 * trigRead sets the flag and asks Client4widget for data. updateData then replaces the holder's
 * rows and clears the flag. updateHead attaches a fetched avatar to every row from the matching
 * uid.
 */
package com.sonyericsson.sina.util;

import com.sina.weibo.Blog;
import com.sina.weibo.Client4widget;
import com.sonyericsson.sina.img.Images;
import com.sonyericsson.sina.widget.ItemHolder;

import javax.microedition.lcdui.Image;

// 将获取的数据放入Itemholder中即可
public class NetworkThread {

	String gsid;
	ItemHolder target;
	boolean bUpdate;
	/**
	 * Rows last built by updateData; setItems stores this same array reference in the holder.
	 */
	DynamicItem[] dms;

	public NetworkThread() {
		this.target = ItemHolder.getInstance();
		this.bUpdate = false;
	}

	public void trigRead(String gsid, boolean isImage) {
		// 锁定Itemholder
		target.setDownloading(true);
		if (Client4widget.mainCanvas == null) {
			// 请求数据
			Client4widget.requestData(gsid, !isImage);
		} 
	}

	public void updateData(Blog[] blog) {

		// 获得到数据,更新target

		// 先删除原来的内容
		target.cleanup();
		try {
			int size = blog == null ? 0 : blog.length;
			
			// A null or empty result still yields one notice row stamped with the current time, so
			// the holder gets that row instead of an empty list.
			if (blog == null || size == 0) {
				// 未获取到内容
				dms = new DynamicItem[1];
				DynamicItem dm = new DynamicItem();
				dm.type = 2;
				TimeStamp ts = new TimeStamp(System.currentTimeMillis());
				dm.ctime = ts.toString();
				dm.fname = "我";
				dm.flogo = "";
				dm.setStrMessage("无法获取博文!");
				dm.hasAttach = false;
				dm.img = null;
				dms[0] = dm;
			} else {
				dms = new DynamicItem[size];

				for (int i = 0; i < size; i++) {
					Blog bg = blog[i];
					// 添加到列表
					DynamicItem dm = new DynamicItem();
					dm.type = 2;
					dm.ctime = bg.time;
					dm.fname = bg.nick;
					dm.fuid = bg.uid;
					dm.setStrMessage(bg.content);
					dm.hasAttach = bg.hasPic;
					// 如果获取到图片，使用之
					if (bg.image != null) {
						dm.bDefault = false;
						dm.flogo = dm.fuid;
						dm.img = bg.image;
						// 获取淡化图片
						dm.imgBlend = Images.blendImage(dm.img);
					} else {
						dm.bDefault = true;
						dm.img = null;
					}
					dms[i] = dm;
				}
			}

			target.timeStamp = System.currentTimeMillis();

			target.setItems(dms);
			target.isLogin = true;
		} catch (Exception e) {
			target.setDownloading(false);
			e.printStackTrace();
		}
		ItemHolder.setInstance(target);
		if (Client4widget.mainCanvas == null) {
			Client4widget.getHead();
		} 
		// 释放Itemholder
		target.setDownloading(false);
	}

	public void updateHead(String uid, Image img) {
		// get(i) is an offset from the focus and wraps modulo the length, so i from 0 to length-1
		// visits each row exactly once, just in rotated order.
		for (int i = 0; i < target.getItems().length; i++) {
			DynamicItem dm = target.get(i);
			if (uid.equals(dm.fuid)) {
				dm.img = img;
				// 获取淡化图片
				dm.imgBlend = Images.blendImage(dm.img);
			}
		}
		target.refresh();
	}

}
