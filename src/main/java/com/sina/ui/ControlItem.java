/*
 * Base for drawable form items. It holds size, a paint origin, focus and focusability, and leaves
 * drawing and the select action to subclasses. moveNext and movePre return true here, meaning the
 * item has no inner focus stops left, so focus should pass on. paint(Graphics) draws at the stored
 * origin.
 */
package com.sina.ui;

import javax.microedition.lcdui.Graphics;

public abstract class ControlItem {
	
	protected int width;
	protected int height;
	
	
	public static final byte UP = 0;
	public static final byte DOWN = 1;
	
	public static final int LINE_COLOR = 0x00A2D2E9;
	
	//是否获得焦点
	protected boolean focus = false;
	//绘制的x，y坐标
	protected int paintx;
	protected int painty;
	//是否可以获得焦点
	public boolean focusable = true;
	
	protected int backColor;
	private boolean hidden;
	
	
	
	/**构造函数*/
	public ControlItem() {
		super();
	}

	public ControlItem(int x, int y) {
		paintx = x;
		painty = y;
	}

	/**
	 * Hiding also makes the item unfocusable; showing it again leaves focusable false.
	 */
	public void setHidden(boolean b) {
		hidden = b;
		if (hidden)
			this.focusable = false;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean moveNext() {
		return true;
	}

	public boolean movePre() {
		return true;
	}

	public int getPaintx() {
		return paintx;
	}

	public void gotFocus() {
		focus = true;
	}

	public boolean isFocus() {
		return focus;
	}

	/**
	 * loc is UP or DOWN; this default ignores it, while subclasses can use it to choose their
	 * first inner stop.
	 */
	public void gotFocus(byte loc) {
		focus = true;
	}

	public void reFocus() {
		this.gotFocus();
	}

	public void lostFocus() {
		focus = false;
	}

	public void setPaintx(int paintx) {
		this.paintx = paintx;
	}

	public int getPainty() {
		return painty;
	}

	public void setPainty(int painty) {
		this.painty = painty;
	}

	/**
	 * The default has nothing to advance and returns false.
	 */
	public boolean tick(long time) {
		return false;
	}

	public void setBackColor(int color) {
		this.backColor = color;
	}

	public abstract void paint(Graphics g, int clipx, int clipy);

	public void paint(Graphics g) {
		this.paint(g, paintx, painty);
	}

	public abstract void doEntry();

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Shifts the origin by the given deltas rather than setting it.
	 */
	public void move(int offx, int offy) {
		this.paintx = paintx + offx;
		this.painty = painty + offy;
	}

}
