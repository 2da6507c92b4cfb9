/*
 * A modal message view: paint draws the title in a framed box, or in the drawGuanyu style for type
 * GY, then a bottom menu bar whose labels depend on the type. Each key press goes to the
 * AlertListener with the alert's name, so the listener decides what keys mean and when to close
 * it.
 */
package com.sina.ui;

import com.sina.weibo.comm.Tools;
import com.sina.weibo.view.AbstractView;

import javax.microedition.lcdui.Graphics;

public class Alert extends AbstractView{
	
	/**
	 * GY only changes the frame; like WARNING and CONFIRM it shows just the left label.
	 */
	public static int GY = 4;
	public static int WARNING = 0;
	public static int CONFIRM = 1;
	public static int DIALOG = 2;
	public static int WAITING = 3;

	private String title;
	private int type;
	private AlertListener listener;
	private String left  = "确定";
	private String right  = "取消";
	private String name;
	
	public Alert(String name, String title,int type,AlertListener listener) {
		super();
		this.name = name;
		this.title = title;
		this.type = type;
		this.listener = listener;
	}
	
	public void setLeft(String left) {
		this.left = left;
	}
	public void setRight(String right) {
		this.right = right;
	}
	
	public void paint(Graphics g) {
		if(type == GY) {
			Tools.drawGuanyu(g,title);
		}else {
			Tools.drawAlert(g,title);
		}
		// DIALOG shows both labels, WAITING a fixed text with no right label, and any other type
		// only the left label.
		if(type == DIALOG) {
			Tools.drawMenuBar(g,left, right, null);
		}else if(type == WAITING) {
			Tools.drawMenuBar(g,"请稍候...", null, null);
		}else {
			Tools.drawMenuBar(g,left, null, null);
		}
	}
	
	public void destroy() {
	}
	
	/**
	 * The name lets one listener tell several alerts apart.
	 */
	public void keyPressed(int keyCode) {
		listener.alertKeyPressed(keyCode,name);
	}

}
