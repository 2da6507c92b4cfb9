/*
 * Collects a search key in a text field and lets the user pick between two radio lists, one for
 * posts and one for people, then switches to the matching result view. Picking in one list clears
 * the other through changedRadioList. paint lays out the field and both lists on every frame,
 * relative to the bottom menu bar.
 */
package com.sina.weibo.view;

import com.sina.ui.RadioButtonList;
import com.sina.ui.RadioListListener;
import com.sina.ui.TextFieldItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 搜索页面
 * 
 */
public class SearchView extends AbstractView implements RadioListListener {

	private TextFieldItem keyTF;
	private RadioButtonList bowen;
	private RadioButtonList person;

	public SearchView(ClientManager cm) {
		super(cm);
		init();
	}

	private void init() {
		keyTF = new TextFieldItem("", "", 20, TextField.ANY);
		keyTF.setPaintx(10);
		keyTF.setWidth(G.W - 20);
		keyTF.gotFocus();

		String[] bo = { "搜博" };
		bowen = new RadioButtonList("", bo, this);
		bowen.setWidth(80);

		String[] per = { "搜人" };
		person = new RadioButtonList("", per, this);
		person.setWidth(80);
		// person starts with no selection, so a post search is the default choice.
		person.selectedId = -1;

		lrc.addItem(keyTF);
		lrc.addItem(bowen);
		lrc.addItem(person);

	}

	public void paint(Graphics g) {
		g.setColor(G.MenuListBorder);
		// Two nested rounded rectangles, the inner one inset by 2 pixels on each side, draw a
		// bordered panel just above the menu bar, as tall as the text field plus 15 pixels.
		g.fillRoundRect(5, G.H - G.MenuBarHeight - keyTF.getHeight() - 15, G.W - 10, keyTF.getHeight() + 15, 10, 10);

		g.setColor(G.MenuListBack);
		g.fillRoundRect(7, G.H - G.MenuBarHeight - keyTF.getHeight() - 13, G.W - 14, keyTF.getHeight() + 11, 10, 10);

		// The field's y is recomputed on every paint from the current heights, so it follows any
		// change in the menu bar or font height.
		keyTF.setPainty(G.H - G.MenuBarHeight - keyTF.getHeight() - 10 - G.SHOW_FONT.getHeight());
		keyTF.paint(g);

		bowen.setPainty(G.H - G.MenuBarHeight - bowen.getHeight() - 3);
		bowen.setPaintx(20);
		bowen.paint(g);

		person.setPainty(G.H - G.MenuBarHeight - bowen.getHeight() - 3);
		person.setPaintx(G.W - 100);
		person.paint(g);

		Tools.drawMenuBar(g, "搜索", "返回", null);
	}

	public void keyPressed(int keyCode) {

		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_UP:
		case Tools.KEY_LEFT:
			if (lrc.movePre())
				lrc.gotFocus((byte) 1);
			break;
		case Tools.KEY_DOWN:
		case Tools.KEY_RIGHT:
			if (lrc.moveNext())
				lrc.gotFocus((byte) 0);
			break;
		case Tools.KEY_SOFTLEFT:
			String key = keyTF.getText().trim();
			if (!"".equals(key)) {
				// Before switching views, cm.upperStage is cleared; the right soft key does
				// nothing except clear it.
				cm.upperStage = null;
				// A search runs only when the trimmed key is not blank, and the post list's
				// selection decides whether the key goes to the topic list view or to the user
				// search view.
				if (bowen.selectedId != -1)
					cm.changeStageWithObject(0, ClientManager.HUATI_LIST_VIEW, key, false);
				else
					cm.changeStageWithObject(0, ClientManager.SEARCH_USER_VIEW, key, false);
			}
			break;
		case Tools.KEY_SOFTRIGHT:
			cm.upperStage = null;
			break;
		case Tools.KEY_FIRE:
			super.keyPressed(keyCode);
			break;
		}
	}

	public void destroy() {

	}

	public void changedRadioList(RadioButtonList rb) {
		if (rb == person)
			bowen.selectedId = -1;
		else
			person.selectedId = -1;
	}

}
