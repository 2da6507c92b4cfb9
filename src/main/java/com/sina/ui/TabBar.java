/*
 * Draws a horizontal tab strip that shows up to num titles at once, with the selected title
 * outlined as an open tab and arrows at both ends. The arrow colours show whether more titles
 * exist in each direction. The static block fixes the slot width once for all instances: three
 * slots across G.W minus 30, or two wider slots if a fixed sample string would not fit in three.
 * paint recomputes off, the index of the first visible title, from selectid each time, so the
 * selected slot is selectid minus off.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TabBar extends ControlItem {
	private String[] tabs;

	private int selectid;
	private int off;

	/**
	 * Shared by every instance and set once in the static block.
	 */
	private static int tabWidth;
	private static Image bottom;
	private static int num = 3;

	static {
		try {
			bottom = Image.createImage("/shadow.png");
			// 15 pixels are left on each side for the arrows, which is why slots start at paintx +
			// 15.
			tabWidth = (G.W - 30) / 3;
			if (tabWidth < G.SHOW_FONT.stringWidth("随便看看")) {
				tabWidth = (G.W - 30) / 2;
				num = 2;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public TabBar(String[] m, int selectid) {
		tabs = m;
		this.selectid = selectid;
		height = 33;
		width = G.W;
	}

	public void setTitle(String[] m) {
		tabs = m;
	}

	public void doEntry() {

	}

	public void paint(Graphics g, int cx, int cy) {
		off = 0;
		if (tabs != null && tabs.length != 0) {
			if (num == 3) {
				// Example with three slots and five titles: selectid 3 gives off 2, showing titles
				// 2 to 4 with the selection in the middle. selectid 4 also gives off 2 and lands
				// in the last slot. selectid 0 or 1 keeps off at 0.
				if (selectid > 1) {
					if (selectid < tabs.length - 1) {
						off = selectid - 1;
					} else {
						off = selectid - 2;
					}
				}
			} else {
				// With two slots the selection is shown in the first slot, except the last title,
				// which goes in the second.
				if (selectid > 0) {
					if (selectid < tabs.length - 1) {
						off = selectid;
					} else {
						off = selectid - 1;
					}
				}
			}
		}

		Tools.drawTranceColor(g, 0xf2f2f3, 0xd3d4d5, paintx, painty, width, 18);
		// 画出选中标签左右边框边
		g.setColor(0xb2b2b3);
		g.drawRoundRect(paintx + 15 + tabWidth * (selectid - off), painty + 3,
				tabWidth, 28, 8, 8);
		g.setColor(0xdcddde);
		g.drawRoundRect(paintx + 16 + tabWidth * (selectid - off), painty + 4,
				tabWidth - 2, 28, 8, 8);

		// 把圆角上面抹平
		g.setColor(0xb5b6b8);
		g.fillRect(paintx, painty + 18, width, 15);

		// 画箭头
		if (tabs != null && tabs.length != 0) {
			// The left arrow gets the darker colour only when an earlier title exists, and the
			// right one only when a later title exists.
			if (selectid > 0) {
				g.setColor(0x3F4146);
			} else {
				g.setColor(0x979AA2);
			}
			Tools.drawArrow(g, painty + (height + 12) / 2, paintx + 5, 5, true);
			if (selectid < tabs.length - 1) {
				g.setColor(0x3F4146);
			} else {
				g.setColor(0x979AA2);
			}
			Tools.drawArrow(g, painty + (height + 12) / 2, paintx + width - 10,
					5, false);

			// 画标签字
			int offx = 15;
			for (int i = 0; i < tabs.length; i++) {
				if (i >= num) {
					break;
				}
				g.setColor(0x000000);
				// Each title is centred in its slot horizontally and in the strip height
				// vertically.
				g.drawString(tabs[i + off], paintx + offx
						+ (tabWidth - g.getFont().stringWidth(tabs[i + off]))
						/ 2, painty + (height - g.getFont().getHeight()) / 2,
						Graphics.LEFT | Graphics.TOP);
				offx += tabWidth;
			}

			// 画选中标签下线边框
			g.setColor(0xb2b2b3);
			// The baseline runs from the left edge to the selected slot, up its sides and on to
			// the right edge, leaving a gap under the selected title.
			g.drawLine(paintx, painty + 28, paintx + 15 + tabWidth
					* (selectid - off), painty + 28);
			g.drawLine(paintx + 15 + tabWidth * (selectid - off), painty + 18,
					paintx + 15 + tabWidth * (selectid - off), painty + 28);
			g.drawLine(paintx + 15 + tabWidth * (selectid - off + 1), painty
					+ 18, paintx + 15 + tabWidth * (selectid - off + 1), painty
					+ 28);
			g.drawLine(paintx + 15 + tabWidth * (selectid - off + 1),
					painty + 28, paintx + width, painty + 28);

			g.setColor(0xdcddde);
			g.drawLine(paintx, painty + 29, paintx + 16 + tabWidth
					* (selectid - off), painty + 29);
			g.drawLine(paintx + 16 + tabWidth * (selectid - off), painty + 18,
					paintx + 16 + tabWidth * (selectid - off), painty + 29);
			g.drawLine(paintx + 14 + tabWidth * (selectid - off + 1), painty
					+ 18, paintx + 14 + tabWidth * (selectid - off + 1), painty
					+ 29);
			g.drawLine(paintx + 14 + tabWidth * (selectid - off + 1),
					painty + 29, paintx + width, painty + 29);
		}

		// Tiles the bottom image along the strip's last row.
		for (int i = 0; i < width; i += bottom.getWidth()) {
			g.drawImage(bottom, paintx + i, painty + height - 1, Graphics.LEFT | Graphics.TOP);
		}

	}

}
