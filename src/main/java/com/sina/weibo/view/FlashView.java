/*
 * Shows a notice about data charges and service terms before any network use, with accept and
 * decline on the soft keys. Accepting sets up the proxy and opens the account view; declining
 * returns to the widget. tick keeps the layout fitted to the current screen size held in G.
 */
package com.sina.weibo.view;

import com.sina.ui.BackItem;
import com.sina.ui.ControlItem;
import com.sina.ui.LableItem;
import com.sina.ui.ListRollContainer;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import javax.microedition.lcdui.Graphics;

public class FlashView extends AbstractView {
	private BackItem li;
	public FlashView(ClientManager cm) {
		super(cm);
		// A fixed id of 1 is used here, not a ClientManager constant.
		this.viewID = 1;
		init();
	}
	
	private void init(){
		li = new BackItem("特别提示");
		li.setType(1);
		li.setPaintx(0);
		li.setPainty(0);
		li.setWidth(G.W);
		lrc.addItem(li);

		list = new ListRollContainer(G.W, G.H - li.getHeight() - G.MenuBarHeight);
		list.setPainty(li.getHeight());
		lrc.addItem(list);
		LableItem con = new LableItem("您正在试图链接网络，如果您继续，将产生数据流量费用或其他费用，具体的资费标准请咨询移动业务提供商。\n" +
				"本服务提供方为新浪网，该服务提供方负责该服务的稳定性以及个人信息的保密性等问题，索尼爱立信不对此作任何保证或承诺。如您在使用该服务的过程中有任何问题，请按如下方式联系服务提供方：\n" +
				"客服电话：95105670-1，或访问新浪网站：www.sina.com.cn\n" +
				"此外，索尼爱立信在此放弃任何明示的或暗示的保证，包括但不限于该软件适用于特定目的的保证。在任何情况下，索尼爱立信都不应当对因使用本软件产生的直接的、间接的、特别的或附带的损失（包括但不限于数据损失、通讯中断）承担任何责任，无论该损失是基于合同、严格责任或者侵权（包括过失或其他），即使您被告知该损失可能发生。\n" +
				"如您同意上述条款，请点击“接受”。");
		list.addItem(con);
	}

	public void paint(Graphics g) {
		lrc.paint(g);
		Tools.drawMenuBar(g, "接受", "不接受", null);
	}
	
	public void keyPressed(int keyCode) {
		byte keyType = Tools.keyCompare(keyCode);
		switch (keyType) {
		case Tools.KEY_UP:
			list.movePre();
			break;
		case Tools.KEY_DOWN:
			list.moveNext();
			break;
		case Tools.KEY_SOFTLEFT:
			// The proxy is set up before the account view opens, since that view is the first step
			// after accepting.
			cm.initProxy();
			cm.changeStageWithId(0, ClientManager.ACCOUNTVIEW, 0, false);
			break;
		case Tools.KEY_SOFTRIGHT:
			 SinawidgetMIDlet.instance.showWidget();
			break;
		}
	}

	public void tick(long time) {
		// If the screen height changed, the list is resized so it still fits between the title bar
		// and the menu bar.
		if(list.getHeight() != G.H - li.getHeight() - G.MenuBarHeight) {
			list.setHeight(G.H - li.getHeight() - G.MenuBarHeight);
		}
		// On a width change the title, list and every item are resized and the view is repainted;
		// a height change alone does not repaint here.
		if(list.getWidth() != G.W) {
			li.setWidth(G.W);
			list.setWidth(G.W);
			for(int i = 0; i < list.getItemNumber(); i++) {
				((ControlItem)list.getItem(i)).setWidth(G.W);
			}
			render();
			return;
		}
	}

	public void destroy() {
	}
}
