/*
 * Paints one feed entry as a row: a background picked by the row's position id and the shared
 * ItemHolder.mode, a thumbnail cropped to 50x50, the author's name cut to a GB2312 byte limit, the
 * time with an optional photo icon, and one clipped line of message text. draw is the entry point.
 * It stores the id in a field so setTextColor can pick the faded colours, and it passes the blend
 * flag down to drawBlog. Every row is anchored at its bottom-left corner: y is the row's bottom
 * edge and all content is placed at fixed offsets above it. xDelta is static and shared by all
 * presenters, and drawBlog sets it back to 0 after each row.
 */
package com.sonyericsson.sina.widget;

import com.sonyericsson.sina.img.Images;
import com.sonyericsson.sina.util.DynamicItem;
import com.sonyericsson.sina.util.TimeStamp;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SinaItemPresenter {

	private static final int FONT_COLOR = 0x000000;
	private static final int FONT_COLOR_BLEND1 = 0x555555;
	private static final int FONT_COLOR_BLEND = 0x6C6B8A;

	/**
	 * Number of cells per row in the emoticon sheet, used to turn a sprite index into a column and
	 * a row.
	 */
	private static final int SPRITES_COLUMS = 13;
	private static final int MARK_Y_OFFSET = 3;
	private static final int MARK_X_OFFSET = 4;

	public static final int MODE_SMALL = 0;
	public static final int MODE_ANIMATION = 1;
	public static final int MODE_INTERACTIVE = 2;
	public static final int MODE_FULLSCREEN = 3;

	/**
	 * Added to the x of the focused row's message, but only when that message is longer than 8
	 * characters.
	 */
	public int xTextOffset;
	/**
	 * Static and shared by all instances. It moves the photo icon left and narrows the clip for
	 * rows with an attachment, and it applies only to the next row drawn because drawBlog resets
	 * it.
	 */
	public static int xDelta = 0;

	private static final int LT = Graphics.LEFT | Graphics.TOP;
	private static final int LB = Graphics.LEFT | Graphics.BOTTOM;
	private static final int RB = Graphics.RIGHT | Graphics.BOTTOM;

	public static final int HIDDEN = 0;
	public static final int FOCUSED = 1;
	public static final int UNFOCUSED = 2;

	public static final int MAX_STEPS = 10;

	public static final int HEIGHT_BG = 55;
	public static final int WIDTH_BG = 210;
	public static final int Y_INCREASE_1ST = 5;

	public static final int H_ADD_INTERACTIVE = 50;

	public static final int MARGIN_LEFT_2ND = 10;
	public static final int H_SHOW_2ND = 35;
	public static final int H_HIDE_2ND = 20;
	public static final int X_INCREASE_2ND = 1;
	public static final int Y_INCREASE_2ND = 3;
	public static final int WIDTH_2ND = 190;
	public static final int HEIGHT_2ND = 49;

	public static final int MARGIN_LEFT_3RD = 18;
	public static final int H_SHOW_3RD = 25;
	public static final int H_HIDE_3RD = 30;
	public static final int X_INCREASE_3RD = 1;
	public static final int Y_INCREASE_3RD = 2;
	public static final int WIDTH_3RD = 174;
	public static final int HEIGHT_3RD = 45;

	public static final int MARGIN_LEFT_4TH = 24;
	public static final int H_SHOW_4TH = 15;
	public static final int H_HIDE_4TH = 40;
	public static final int X_INCREASE_4TH = 1;
	public static final int Y_INCREASE_4TH = 1;
	public static final int WIDTH_4TH = 162;
	public static final int HEIGHT_4TH = 45;

	private static final int SPRITE_WIDTH = 15;
	private static final int ATTACH_WIDTH = 22;

	private static final int HEIGHT_LINE = 20;

	public static final Font TEXT_FONT = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public int width;
	public int height;

	/**
	 * The limit counts GB2312 bytes, not characters; each Chinese character takes two bytes, so
	 * five of them reach it.
	 */
	private int fnameLenLimit = 10;
	private byte[] fnameBytesArray = new byte[fnameLenLimit];

	public int id;

	/**
	 * Built by getNewFname and read by draw straight afterwards.
	 */
	private String newFname = null;

	/**
	 * The id picks the background: FOCUSED, UNFOCUSED, or ItemHolder.THIRD and FOURTH for rows
	 * further away. Faded (blend) artwork is used only in MODE_SMALL and never for the focused
	 * row. The id is kept in a field because setTextColor and drawBlog read it.
	 */
	public void draw(Graphics g, int x, int y, DynamicItem item, int id) {
		boolean isBlend = false;
		this.id = id;
		switch (this.id) {
		case FOCUSED: {
			if (ItemHolder.mode == MODE_INTERACTIVE) {
				g.drawImage(Images.ITEM_BG_FOCUSED, x, y, LB);
			} else {
				g.drawImage(Images.ITEM_BG, x, y, LB);
			}
			break;
		}
		case UNFOCUSED: {
			if (ItemHolder.mode == MODE_SMALL) {
				isBlend = true;
				g.drawImage(Images.ITEM_BG_BLEND1, x, y, LB);
			} else {
				g.drawImage(Images.ITEM_BG, x, y, LB);
			}
			break;
		}
		case ItemHolder.THIRD:
		case ItemHolder.FOURTH: {
			if (ItemHolder.mode == MODE_SMALL) {
				isBlend = true;
				g.drawImage(Images.ITEM_BG_BLEND, x, y, LB);
			} else {
				g.drawImage(Images.ITEM_BG, x, y, LB);
			}
			break;
		}
		}

		// A null item is replaced by a placeholder, so the code below never dereferences null.
		if (item == null) {
			item = setTempData();
		}
		// picture
		if (item.img != null) {
			// When blending, imgBlend is passed even if it is null; drawImage then draws nothing.
			if (isBlend)
				drawImage(g, x, y, item.imgBlend);
			else
				drawImage(g, x, y, item.img);
		} else {
			if (isBlend)
				drawImage(g, x, y, Images.DEFAULT_BLEND);
			else
				drawImage(g, x, y, Images.DEFAULT);
		}

		// White 51x51 frame around the thumbnail; y - 54 is near the top of the 55-pixel
		// background, which is bottom-anchored.
		if (!isBlend) {
			g.setColor(0xFFFFFF);
			g.drawRect(x + 1, y - 54, 51, 51);
		}

		// fname
		g.setFont(TEXT_FONT);
		g.setColor(0x5E2800);
		int firstLine = get1stLine(y);
		if (item.fname != null) {
			int len = 0;
			try {
				// Length is measured in GB2312 bytes; if the encoding is unsupported, len stays 0
				// and the whole name is drawn.
				len = item.fname.getBytes("GB2312").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Example: a name of 6 Chinese characters is 12 bytes, which is over 10, so it is
			// shortened.
			if (len > fnameLenLimit) {
				getNewFname(item);
				g.drawSubstring(newFname, 0, newFname.length(), x + 55,
						firstLine, LB);
			} else {
				g.drawString(item.fname, x + 55, firstLine, LB);
			}
		}

		// blog text
		drawBlog(g, x, y, item, isBlend);
	}

	/**
	 * Placeholder row: current time, author "我" and a fixed message, with no attachment and no
	 * image, so draw falls back to the default picture.
	 */
	public DynamicItem setTempData() {
		DynamicItem item = new DynamicItem();
		item.type = 2;
		item.ctime = new TimeStamp(System.currentTimeMillis()).toString();
		item.fname = "我";
		item.flogo = "";
		item.setStrMessage("无法获取博文!");
		item.hasAttach = false;
		item.img = null;
		return item;
	}

	/**
	 * Starts with the first 5 characters and appends one at a time until the bytes reach 10, then
	 * adds "...". Example: "abcdefghijkl" starts as "abcde" (5 bytes), gains f to j, and becomes
	 * "abcdefghij...". Five Chinese characters already make 10 bytes, so they get "..." directly.
	 */
	private void getNewFname(DynamicItem item) {
		newFname = item.fname.substring(0, 5);
		int i = 5;
		try {
			while (newFname.getBytes("GB2312").length < fnameLenLimit) {
				newFname += item.fname.substring(i, i + 1);
				i++;
			}
			newFname += "...";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * draw sets isBlend only for UNFOCUSED, THIRD and FOURTH, so one branch always sets a colour.
	 */
	private void setTextColor(Graphics g, boolean isBlend) {
		if (isBlend) {
			if (id == UNFOCUSED) {
				g.setColor(FONT_COLOR_BLEND1);
			} else {
				if (id == ItemHolder.THIRD || id == ItemHolder.FOURTH) {
					g.setColor(FONT_COLOR_BLEND);
				}
			}
		} else {
			g.setColor(FONT_COLOR);
		}
	}

	private void drawImage(Graphics g, int x, int y, Image img) {
		if (img != null) {
			// Copies the top-left region, at most 50x50, so larger pictures are cropped rather
			// than scaled. The region is drawn 2 pixels right of x and 52 pixels above y.
			int height = img.getHeight() < HEIGHT_BG - 5 ? img.getHeight()
					: HEIGHT_BG - 5;
			int width = img.getWidth() < HEIGHT_BG - 5 ? img.getWidth()
					: HEIGHT_BG - 5;
			g
					.drawRegion(img, 0, 0, width, height, 0, x + 2, y + 3 - 55,
							LT);
		}
	}

	private void drawBlog(Graphics g, int x, int y, DynamicItem item,
			boolean isBlend) {
		int firstLine = get1stLine(y);
		// Message baseline, 5 pixels above the row bottom; the clip below takes the HEIGHT_LINE
		// pixels above it.
		int secondLine = y - Y_INCREASE_1ST;

		// [2] time
		drawIcon(item, g, x + (WIDTH_BG - xDelta), secondLine, isBlend, RB);
		g.setColor(0x5E2800);
		// The time is right-aligned 4 pixels inside the background, on the name line.
		g.drawString(item.ctime, x + WIDTH_BG - MARK_X_OFFSET, firstLine, RB);

		// [3] blog text & photo
		if (item.strBlog != null) {
			setTextColor(g, isBlend);
			if (item.hasAttach) {
				// Leaves room for the photo icon. Example: with x = 0 and xDelta = 0 the width is
				// 210 - 55 - 22 - 4 = 129 pixels, against 151 without an attachment.
				g
						.clipRect(x + 55, secondLine - HEIGHT_LINE,
								WIDTH_BG - xDelta / 2 - x - 55 - ATTACH_WIDTH
										- MARK_X_OFFSET, HEIGHT_LINE);
			} else {
				g.clipRect(x + 55, secondLine - HEIGHT_LINE, WIDTH_BG - x - 55
						- MARK_X_OFFSET, HEIGHT_LINE);
			}

			// Only items without sprites are drawn here; an item with sprites gets no message text
			// from this method.
			if (item.sprites == null) {// no sprites item
				if (id == FOCUSED) {
					if (item.strBlog.length() > 8) {
						g.drawSubstring(item.strBlog, 0, item.strBlog.length(),
								x + 55 + xTextOffset, secondLine, LB);
					} else {
						g.drawSubstring(item.strBlog, 0, item.strBlog.length(),
								x + 55, secondLine, LB);
					}
				} else {
					g.drawSubstring(item.strBlog, 0, item.strBlog.length(),
							x + 55, secondLine, LB);
				}
			}
		}
		xDelta = 0;
	}

	private void drawIcon(DynamicItem item, Graphics g, int x, int firstLine,
			boolean isBlend, int rb) {
		if (item.hasAttach) {
			if (isBlend) {
				g.drawImage(Images.PHOTO_BLEND, x, firstLine, rb);
			} else {
				g.drawImage(Images.PHOTO, x, firstLine, rb);
			}
		}
	}

	private int get1stLine(int y) {
		return y - 30;
	}

	/**
	 * Walks the rows of sprites as [start, length, index]. For each row it draws the text up to
	 * start, skips length characters, and places a 15x15 cell from the sheet. It ends with the
	 * text that is left.
	 */
	private void drawScript(DynamicItem item, Graphics g, int x, int y,
			boolean isBlend) {
		if (id == FOCUSED) {
			x = x + xTextOffset;
		}
		int[][] sprites = item.sprites;
		// j starts at 6, so the first six characters of strBlog are never drawn.
		int i, j = 6;
		int textWidth = 0;
		Font font = TEXT_FONT;
		g.setFont(font);
		/* 抠图法! */
		for (i = 0; i < item.sprites.length; i++) {
			g.drawSubstring(item.strBlog, j, sprites[i][0] - j, x, y, LB);
			textWidth = font.substringWidth(item.strBlog, j, sprites[i][0] - j);
			x += textWidth;
			j = sprites[i][0] + sprites[i][1];

			int iSprite = sprites[i][2];
			// Example: index 15 gives column 2 and row 1, which is source (30, 15).
			int xSprite = iSprite % SPRITES_COLUMS;
			int ySprite = 0;
			if (iSprite == 0) {
				ySprite = 0;
			} else {
				ySprite = iSprite / SPRITES_COLUMS;
			}
			Image sprite = null;
			g.drawRegion(sprite, SPRITE_WIDTH * xSprite,
					SPRITE_WIDTH * ySprite, SPRITE_WIDTH, SPRITE_WIDTH, 0, x,
					y, LB);
			x += SPRITE_WIDTH;
		}

		// 拼凑余下的文本
		g.drawSubstring(item.strBlog, j, item.strBlog.length() - j, x, y, LB);
	}
}
