/*
 * Builds a multi-line comment view from a reply text, an optional replied-to comment and the
 * original post. Each part is split into typed segments, so mentions, #topics# and http links are
 * drawn in link colour and can be focused one at a time. The constructor fills vc through analyse,
 * keeping a running character count in endIndex so each segment records where its text ends. paint
 * draws the segments character by character and, along the way, counts in start and end the
 * characters above and within the container's visible area. movePre and moveNext compare segment
 * ends with those counts, so they depend on a paint having run, and doEntry reports the focused
 * segment to the listener.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 评论内容的显示项，昵称、话题、超链接以链接色显示并可选中，其余为普通文字
 * 可显示多行的文字,可定义底图
 */
public class PinglunLableItem extends ControlItem {
	/**
	 * One display segment: value holds its text and is null for separators, and end is the running
	 * character position recorded when the segment was closed.
	 */
	private class Item {
		public int type;// -1:分隔线，0:普通，1:昵称，2:话题，3:超链接
		public int end;
		public String value;
	}

	private int color = 0x303B4E;
	private Image backimage;
	private WeiboListener listener;
	private RollContainer container;
	/**
	 * Segments in display order; index points into it.
	 */
	private Vector vc = new Vector();
	/**
	 * Position in vc of the focused segment; it starts at the first segment.
	 */
	private int index;
	/**
	 * Running character count across all analysed text; it only advances during construction.
	 */
	private int endIndex;
	/**
	 * Counts refilled by each paint: characters above the container's top edge, and characters up
	 * to its bottom edge.
	 */
	private int start;
	private int end;

	public PinglunLableItem(String bowen, String srcnick, String srccontent,
			String blognick, String blogcontent, RollContainer rc,
			WeiboListener l) {
		this(bowen, srcnick, srccontent, blognick, blogcontent, rc, l, G.W);
	}

	public PinglunLableItem(String bowen, String srcnick, String srccontent,
			String blognick, String blogcontent, RollContainer rc,
			WeiboListener l, int width) {
		this.focusable = false;
		this.width = width;
		container = rc;
		listener = l;
		// With a reply target the order is: 回复, the target nick, the reply, a separator, the nick
		// again with the replied-to comment, then the shared separator and the original post.
		if (srcnick != null) {
			Item item = new Item();
			item.type = 0;
			endIndex += 2;
			item.end = endIndex;
			item.value = "回复";
			vc.addElement(item);

			Item nick = new Item();
			// A nick of 我 stays plain text, so it cannot be focused.
			if ("我".equals(srcnick)) {
				nick.type = 0;
			} else {
				nick.type = 1;
			}
			nick.value = srcnick;
			endIndex += srcnick.length();
			nick.end = endIndex;
			vc.addElement(nick);

			bowen = new StringBuffer(":").append(bowen).toString();
			analyse(bowen);

			Item xitem = new Item();
			xitem.type = -1;
			vc.addElement(xitem);

			nick = new Item();
			if ("我".equals(srcnick)) {
				nick.type = 0;
			} else {
				nick.type = 1;
			}
			nick.value = srcnick;
			endIndex += srcnick.length();
			nick.end = endIndex;
			vc.addElement(nick);
			srccontent = new StringBuffer(":").append(srccontent).toString();
			analyse(srccontent);
			StringBuffer str = new StringBuffer("回复");
			str.append(srcnick);
			str.append(bowen);
			str.append("\n");
			str.append(srcnick);
			str.append(srccontent);
			str.append("\n");
			str.append(blognick);
			str.append("的微博:");
			str.append(blogcontent);
			// Height comes from the same text wrapped by Tools, plus 12 pixels per separator (4
			// above the line, 8 below), two here and one in the other branch; for example 5
			// wrapped lines give 5 * SYS_FONTLINE_HEIGHT + 24.
			String[] text = Tools.stringFormatArray(str.toString(), width,
					G.SHOW_FONT);
			height = text.length * G.SYS_FONTLINE_HEIGHT + 24;
		} else {
			analyse(bowen);
			StringBuffer str = new StringBuffer(bowen);
			str.append("\n");
			str.append(blognick);
			str.append("的微博:");
			str.append(blogcontent);
			String[] text = Tools.stringFormatArray(str.toString(), width,
					G.SHOW_FONT);
			height = text.length * G.SYS_FONTLINE_HEIGHT + 12;
		}

		Item xitem = new Item();
		xitem.type = -1;
		vc.addElement(xitem);

		Item nick = new Item();
		if ("我".equals(blognick)) {
			nick.type = 0;
		} else {
			nick.type = 1;
		}
		nick.value = blognick;
		endIndex += blognick.length();
		nick.end = endIndex;
		vc.addElement(nick);
		// The 的微博: label goes through analyse with the post, so it ends up at the start of the
		// post's first plain segment.
		blogcontent = new StringBuffer("的微博:").append(blogcontent).toString();
		analyse(blogcontent);
	}

	public void analyse(String nick) {
		StringBuffer next = new StringBuffer();
		int tag = 0;
		char c;
		for (int i = 0; i < nick.length(); i++) {
			c = nick.charAt(i);
			if (c == '#') {
				// A second # closes the topic and keeps the closing #, so topic values start and
				// end with #, which doEntry relies on.
				if (tag == 2) {
					next.append(c);
					Item item = new Item();
					item.type = tag;
					item.value = next.toString();
					item.end = endIndex;
					vc.addElement(item);
					tag = 0;
					next = new StringBuffer();
				} else {
					Item item = new Item();
					item.type = tag;
					item.value = next.toString();
					item.end = endIndex - 1;
					vc.addElement(item);
					tag = 2;
					next = new StringBuffer();
					next.append(c);
				}
			} else if (c == 'h' && tag == 0) {
				// A link is only looked for when at least 12 characters remain from this h; at i =
				// 3 the text needs length 15 or more.
				if (nick.length() >= i + 12) {
					String s = nick.substring(i, i + 7);
					if ("http://".equals(s)) {
						Item item = new Item();
						item.type = tag;
						item.value = next.toString();
						item.end = endIndex - 1;
						vc.addElement(item);
						tag = 3;
						next = new StringBuffer();
						next.append(s);
						i += 6;
						endIndex += 6;
					} else {
						next.append(c);
					}
				} else {
					next.append(c);
				}

			} else if (c == '@' && tag == 0) {
				Item item = new Item();
				item.type = tag;
				item.value = next.toString();
				item.end = endIndex - 1;
				vc.addElement(item);
				tag = 1;
				next = new StringBuffer();
				next.append(c);
			} else {
				switch (tag) {
				case 1:
					// A mention continues through CJK, Hangul, fullwidth forms, the 0x0800 to
					// 0x4E00 range and ASCII letters and digits. Any other character, or any
					// character listed in G.atMark, closes it and starts a new segment holding
					// that character.
					if (((c >= 0x4E00 && c <= 0x9FA5) || (c >= 0xFF00 && c <= 0xFFFF))
							|| (c >= 0x0800 && c <= 0x4E00)
							|| (c >= 0x3130 && c <= 0x318F)
							|| (c >= 0xAC00 && c <= 0xD7A3)
							|| (c >= 0x61 && c <= 0x7A)
							|| (c >= 0x41 && c <= 0x5A)
							|| (c >= 0x30 && c <= 0x39)) {
						if (G.atMark.indexOf(c) >= 0) {
							Item item = new Item();
							item.type = tag;
							item.value = next.toString();
							// A mention of @我 is shown as plain text.
							if ("@我".equals(item.value)) {
								item.type = 0;
							}
							item.end = endIndex - 1;
							vc.addElement(item);
							if (c == '#') {
								tag = 2;
							} else if (c == '@') {
								tag = 1;
							} else {
								tag = 0;
							}
							next = new StringBuffer();
							next.append(c);
						} else {
							next.append(c);
						}
					} else {
						Item item = new Item();
						item.type = tag;
						item.value = next.toString();
						if ("@我".equals(item.value)) {
							item.type = 0;
						}
						item.end = endIndex - 1;
						vc.addElement(item);
						if (c == '#') {
							tag = 2;
						} else if (c == '@') {
							tag = 1;
						} else {
							tag = 0;
						}
						next = new StringBuffer();
						next.append(c);
					}
					break;
				case 3:
					if ((c >= 0x61 && c <= 0x7A) || (c >= 0x41 && c <= 0x5A)
							|| (c >= 0x30 && c <= 0x39)
							|| G.httpMark.indexOf(c) >= 0) {
						next.append(c);
					} else {
						Item item = new Item();
						item.type = tag;
						char prev = nick.charAt(i - 1);
						// When the character before the terminator is . or , it was buffered into
						// the link, so it is cut from the value and moved, with the terminator,
						// into the next plain segment.
						if (prev == '.' || prev == ',') {
							// 链接末尾的标点不算在链接内
							String t = next.toString();
							item.value = t.substring(0, t.length() - 1);
							item.end = endIndex - 2;
							vc.addElement(item);
							tag = 0;
							next = new StringBuffer();
							next.append(prev);
							next.append(c);
						} else {
							item.value = next.toString();
							item.end = endIndex - 1;
							vc.addElement(item);
							if (c == '#') {
								tag = 2;
							} else if (c == '@') {
								tag = 1;
							} else {
								tag = 0;
							}
							next = new StringBuffer();
							next.append(c);
						}
					}
					break;
				default:
					next.append(c);
				}
			}
			endIndex++;
		}

		// An unclosed # topic is flushed as plain text.
		if (tag == 2) {
			tag = 0;
		}

		Item item = new Item();
		item.type = tag;
		item.value = next.toString();
		item.end = endIndex - 1;
		vc.addElement(item);
	}

	/**
	 * Loads a background tile from a resource path and raises height to at least the image height;
	 * on IOException the previous image is kept.
	 */
	public void setback(String pic) {
		try {
			backimage = Image.createImage(pic);
			if (height < backimage.getHeight()) {
				height = backimage.getHeight();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void setContentColor(int stringColor) {
		color = stringColor;
	}

	/**
	 * Tiles the background, then draws each character from 2 pixels in, wrapping on \n or when the
	 * next character would pass the right edge. Links use link colour, and the focused link uses
	 * the selection colour with an underline.
	 */
	public void paint(Graphics g, int clipx, int clipy) {
		int y = painty;
		if (backimage != null) {
			for (int x = paintx; x < paintx + width; x += backimage.getWidth()) {
				for (int y0 = painty; y0 < painty + height; y0 += backimage
						.getHeight()) {
					g.drawImage(backimage, x, y0, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (vc == null)
			return;
		g.setColor(color);
		// Centres the font within each line height.
		y = y + (G.SYS_FONTLINE_HEIGHT - G.SHOW_FONT.getHeight()) / 2;
		int x = paintx + 2;
		end = 0;
		start = 0;
		for (int i = 0; i < vc.size(); i++) {
			Item item = (Item) vc.elementAt(i);
			// Separator: a 4-pixel gap, a grey line one line height down, then 8 more pixels
			// before the next segment starts at the left margin.
			if (item.type == -1) {
				y += 4;
				g.setColor(0x949494);
				g.drawLine(paintx, y + G.SYS_FONTLINE_HEIGHT, paintx + width, y
						+ G.SYS_FONTLINE_HEIGHT);
				x = paintx + 2;
				y += G.SYS_FONTLINE_HEIGHT + 8;
				continue;
			}
			for (int j = 0; j < item.value.length(); j++) {
				char c = item.value.charAt(j);
				if (c == '\n') {
					x = paintx + 2;
					y += G.SYS_FONTLINE_HEIGHT;
					continue;
				}
				if (x + g.getFont().charWidth(c) > paintx + width) {
					x = paintx + 2;
					y += G.SYS_FONTLINE_HEIGHT;
				}
				// These counts are compared with segment end values; if 40 characters lie above
				// the container top, start is 40 and a segment ending at 38 counts as out of view
				// above.
				if (y < container.painty) {
					start++;
				}
				if (y <= container.getPainty() + container.height) {
					end++;
				}
				if (item.type != 0) {
					if (index == i) {
						g.setColor(G.LinkSelectColor);
						g.drawLine(x, y + (G.SYS_FONTLINE_HEIGHT) - 2, x
								+ g.getFont().charWidth(c), y
								+ (G.SYS_FONTLINE_HEIGHT) - 2);
					} else {
						g.setColor(G.LinkTxtColor);
					}
				} else {
					g.setColor(color);
				}
				g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
				x += g.getFont().charWidth(c);
			}
		}
	}

	/**
	 * Passes a mention without its leading @, a topic without its # pair and a link unchanged;
	 * plain segments report nothing.
	 */
	public void doEntry() {
		Item item = (Item) vc.elementAt(index);
		if (item.type == 1){
			if(item.value.startsWith("@")){
				listener.weiboItemPerformed(item.type, item.value.substring(1));
			}else{
				listener.weiboItemPerformed(item.type, item.value);
			}
		} else if (item.type == 2) {
			listener.weiboItemPerformed(item.type, item.value.substring(1,
					item.value.length() - 1));
		} else if (item.type == 3) {
			listener.weiboItemPerformed(item.type, item.value);
		}
	}

	/**
	 * Walks back over plain segments and separators to the previous link whose end + 1 reaches
	 * start, returning false once one is focused. It returns true at the first segment, or when
	 * the previous text segment lies wholly above view; index keeps any steps already taken.
	 */
	public boolean movePre() {
		if (index == 0)
			return true;
		Item item = (Item) vc.elementAt(index - 1);
		if (item.type >= 0 && item.end + 1 < start) {
			return true;
		}
		index--;
		item = (Item) vc.elementAt(index);
		if (item.type > 0 && item.end + 1 >= start) {
			return false;
		} else {
			return movePre();
		}
	}

	/**
	 * Walks forward to the next link ending within the visible count end, returning false once one
	 * is focused. It returns true at the last segment or when the current segment runs past view;
	 * index keeps any steps already taken.
	 */
	public boolean moveNext() {
		Item item = (Item) vc.elementAt(index);
		if (index == vc.size() - 1 || item.end > end)
			return true;
		index++;
		item = (Item) vc.elementAt(index);
		if (item.type > 0 && item.end <= end) {
			return false;
		} else {
			return moveNext();
		}
	}

}
