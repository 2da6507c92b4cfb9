/*
 * Lays out and paints a post's text, with an optional reposted text above it, and lets the user
 * step between the mention, topic and link runs inside it. The constructor estimates height from
 * the wrapped combined text, then runs analyse on the repost text, adds a separator run of type
 * -1, and runs analyse on the post, so vc holds the runs in drawing order. paint draws character
 * by character with its own wrapping, colours the link runs and underlines the run at index. It
 * also records in start and end how many characters lie above the container's top and how many lie
 * above its bottom, and rewrites each run's end as a drawn-character position. movePre and
 * moveNext compare those values to move index only among runs that are on screen, so they depend
 * on a paint having run first. doEntry passes the selected run, trimmed, to the WeiboListener.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WeiboLableItem extends ControlItem {

    /**
     * One run of analysed text. end is the index of the run's last character in the string given
     * to analyse; paint then sets it to that character's place among the characters drawn by all
     * runs, newlines left out, as start and end count them. For an empty run at the start it is -1.
     */
    private class Item {

        public int type;  //0表示文本，1表示@文本，2表示#，3表示http，-1表示转发分隔线
        public int end;
        public String value;
    }
    /**
     * Colour of plain runs, changed through setContentColor; link runs use the colours from G
     * instead.
     */
    private int color = 0x303B4E;
    private Image backimage;
    private WeiboListener listener;

    public WeiboLableItem(String bowen, String zhuanfa, RollContainer rc, WeiboListener l) {
        this(bowen, zhuanfa, rc, l, G.W);
    }

    public WeiboLableItem(String bowen, String zhuanfa, RollContainer rc, WeiboListener l, int width) {
        focusable = false;
        this.width = width;
        container = rc;
        listener = l;
        // Height is estimated from the combined text wrapped at width - 2, one SYS_FONTLINE_HEIGHT
        // per row plus 4, and the 12 added for a separator matches the 4 + 8 that paint advances
        // for it.
        String[] infos = Tools.stringFormatArray(bowen + (zhuanfa == null ? "" : zhuanfa), width - 2, G.SHOW_FONT);
        height = infos.length * G.SYS_FONTLINE_HEIGHT + 4;
        // A null repost was already turned into "" above, so the separator and repost runs appear
        // only when there is actual repost text.
        if (zhuanfa != null && !"".equals(zhuanfa)) {
            analyse(zhuanfa);
            Item item = new Item();
            item.type = -1;
            vc.addElement(item);
            height += 12;
        }
        analyse(bowen);
    }

    /**
     * A state machine over s, where type is the kind of the run being built in sb. Each switch
     * closes the current run, even if it is empty, with end set to the index of its last
     * character. For example "a#b#c" gives "a" (0, end 0), "#b#" (2, end 3) and "c" (0, end 4),
     * and a leading '#' first adds an empty plain run with end -1.
     */
    public void analyse(String s) {
        StringBuffer sb = new StringBuffer();
        int type = 0;
        for (int j = 0; j < s.length(); j++) {
            char c = s.charAt(j);
            // This branch comes before the mention and link branches, so a '#' inside a mention or
            // link also ends it and opens a topic, and a second '#' closes the topic with the '#'
            // included.
            if (c == '#') {
                if (type == 2) {
                    sb.append(c);
                    Item item = new Item();
                    item.type = type;
                    item.value = sb.toString();
                    item.end = j;
                    vc.addElement(item);
                    type = 0;
                    sb = new StringBuffer();
                } else {
                    Item item = new Item();
                    item.type = type;
                    item.value = sb.toString();
                    item.end = j - 1;
                    vc.addElement(item);
                    type = 2;
                    sb = new StringBuffer();
                    sb.append(c);
                }
            } else if (c == 'h' && type == 0) {
                if (s.length() >= j + 12) {
                    String http = s.substring(j, j + 7);
                    if ("http://".equals(http)) {
                        Item item = new Item();
                        item.type = type;
                        item.value = sb.toString();
                        item.end = j - 1;
                        vc.addElement(item);
                        type = 3;
                        sb = new StringBuffer();
                        sb.append(http);
                        // Skips the rest of the 7-character prefix, which is already in sb; the
                        // loop's own j++ moves past the last '/'.
                        j += 6;
                    } else {
                        sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            } else if (c == '@' && type == 0) {
                Item item = new Item();
                item.type = type;
                item.value = sb.toString();
                item.end = j - 1;
                vc.addElement(item);
                type = 1;
                sb = new StringBuffer();
                sb.append(c);
            } else if (type == 1) {
                // A mention ends at the first character outside the listed CJK, fullwidth,
                // kana-area, Hangul, ASCII letter and digit ranges, or at any character found in
                // G.atMark.
                if (((c < 0x4E00 || c > 0x9FA5) &&
                        //全角字符（包括全角形式的数字、英文、汉字）
                        (c < 0xFF00 || c > 0xFFFF) &&
                        //日文
                        (c < 0x0800 || c > 0x4E00) &&
                        //韩文兼容
                        (c < 0x3130 || c > 0x318F) &&
                        //韩文
                        (c < 0xAC00 || c > 0xD7A3) &&
                        //英文大小写
                        (c < 0x0061 || c > 0x007a) &&
                        (c < 0x0041 || c > 0x005a) &&
                        //数字
                        (c < 0x0030 || c > 0x0039)) || G.atMark.indexOf(c) >= 0) {
                    Item item = new Item();
                    item.type = type;
                    item.value = sb.toString();
                    // The exact value "@我" is kept as plain text, type 0, so it is not selectable.
                    if ("@我".equals(item.value)) {
                        item.type = 0;
                    }
                    item.end = j - 1;
                    vc.addElement(item);
                    // The character that ends a mention starts the next run: another '@' opens a
                    // new mention, anything else opens plain text.
                    if (c == '#') {
                        type = 2;
                    } else if (c == '@') {
                        type = 1;
                    } else {
                        type = 0;
                    }
                    sb = new StringBuffer();
                    sb.append(c);
                } else {
                    sb.append(c);
                }
            } else if (type == 3) {
                // A link ends at the first character that is not an ASCII letter or digit and is
                // not in G.httpMark.
                if ((c < 0x0061 || c > 0x007a) &&
                        (c < 0x0041 || c > 0x005a) &&
                        (c < 0x0030 || c > 0x0039) && G.httpMark.indexOf(c) < 0) {
                    Item item = new Item();
                    item.type = type;
                    char cc = s.charAt(j - 1);
                    // When the link's last character is '.' or ',', it is cut from the link value
                    // and carried into a new plain run together with the terminator, and end moves
                    // back one to j - 2. That new run is plain even when the terminator is '@' or
                    // '#'.
                    if (cc != '.' && cc != ',') {
                        item.value = sb.toString();
                        item.end = j - 1;
                        vc.addElement(item);
                        if (c == '#') {
                            type = 2;
                        } else if (c == '@') {
                            type = 1;
                        } else {
                            type = 0;
                        }
                        sb = new StringBuffer();
                        sb.append(c);
                    } else {
                        String ss = sb.toString();
                        item.value = ss.substring(0, ss.length() - 1);
                        item.end = j - 2;
                        vc.addElement(item);
                        type = 0;
                        sb = new StringBuffer();
                        sb.append(cc);
                        sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        // A topic with no closing '#' at the end of the text is stored as plain text, so every
        // type-2 run that remains has a '#' at both ends.
        if (type == 2) {
            type = 0;
        }
        // A final run is always added, even an empty one, with end at the last index of s.
        Item item = new Item();
        item.type = type;
        item.value = sb.toString();
        if ("@我".equals(item.value)) {
            item.type = 0;
        }
        item.end = s.length() - 1;
        vc.addElement(item);
    }

    /**
     * The image is tiled over the whole item in paint, and the height grows to at least one tile.
     * If loading fails, the stack trace is printed and no background is drawn.
     */
    public void setback(String imagePath) {
        try {
            backimage = Image.createImage(imagePath);
            if (height < backimage.getHeight()) {
                height = backimage.getHeight();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void setContentColor(int stringColor) {
        color = stringColor;
    }
    private RollContainer container;

    public void paint(Graphics g, int clipx, int clipy) {
        int offy = painty;
        if (backimage != null) {
            for (int x = paintx; x < paintx + this.width; x += backimage.getWidth()) {
                for (int y = painty; y < painty + this.height; y += backimage.getHeight()) {
                    g.drawImage(backimage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (vc != null) {
            g.setColor(color);
            // Centres glyphs of SHOW_FONT height inside each SYS_FONTLINE_HEIGHT row.
            offy += (G.SYS_FONTLINE_HEIGHT - G.SHOW_FONT.getHeight()) / 2;
            int offx = paintx + 2;
            // start and end are counted again on every paint. start counts drawn characters whose
            // row top is above the container's painty, and end counts those whose row top is no
            // lower than the container's bottom edge.
            end = 0;
            start = 0;
            int drawn = 0;
            for (int i = 0; i < vc.size(); i++) {
                Item item = (Item) vc.elementAt(i);
                if (item.type != -1) {
                    for (int j = 0; j < item.value.length(); j++) {
                        char c = item.value.charAt(j);
                        if (c == '\n') {
                            offx = paintx + 2;
                            offy += G.SYS_FONTLINE_HEIGHT;
                            continue;
                        }
                        //自动换行问题
                        if (offx + g.getFont().charWidth(c) > paintx + width) {
                            offx = paintx + 2;
                            offy += G.SYS_FONTLINE_HEIGHT;
                        }
                        if (offy < container.painty) {
                            start++;
                        }
                        if (offy <= container.getPainty() + container.height) {
                            end++;
                        }
                        // Link runs, types 1 to 3, use the link colour. The run at index is drawn
                        // in the select colour and underlined character by character 2 pixels
                        // above the row bottom.
                        if (item.type != 0) {
                            if (index == i) {
                                g.setColor(G.LinkSelectColor);
                                g.drawLine(offx, offy + G.SYS_FONTLINE_HEIGHT - 2,
                                        offx + g.getFont().charWidth(c), offy + G.SYS_FONTLINE_HEIGHT - 2);
                            } else {
                                g.setColor(G.LinkTxtColor);
                            }
                        } else {
                            g.setColor(color);
                        }
                        g.drawChar(c, offx, offy, Graphics.TOP | Graphics.LEFT);
                        offx += g.getFont().charWidth(c);
                        drawn++;
                    }
                    item.end = drawn - 1;
                } else {
                    // The separator takes 12 pixels in all, with the grey line drawn one row
                    // height below the point reached after the first 4.
                    offy += 4;
                    g.setColor(0x949494);
                    g.drawLine(paintx, offy + G.SYS_FONTLINE_HEIGHT, paintx + width, offy + G.SYS_FONTLINE_HEIGHT);
                    offy += 8;
                }
            }
        }
    }
    /**
     * Position in vc of the selected run, starting at 0, which may be a plain run until moveNext
     * or movePre moves it.
     */
    private int index;

    public void doEntry() {
        Item item = (Item) vc.elementAt(index);
        if (item.type == 1) {
            listener.weiboItemPerformed(item.type, item.value.substring(1));
        } else if (item.type == 2) {
            listener.weiboItemPerformed(item.type, item.value.substring(1, item.value.length() - 1));
        } else if (item.type == 3) {
            listener.weiboItemPerformed(item.type, item.value);
        }
    }
    /**
     * The runs made by analyse, in drawing order; start and end hold the character counts from the
     * most recent paint.
     */
    private Vector vc = new Vector();
    private int start;
    private int end;

    /**
     * Returns true when no earlier visible link run is reached, and false once index rests on one.
     * It stops when the previous run ends above the visible area: with start 30, a run ending at
     * drawn position 28 gives 29 < 30, so the method returns true without moving. Plain runs and
     * the separator are stepped over through recursion, so index can move even when the result is
     * true.
     */
    public boolean movePre() {
        if (index == 0) {
            return true;
        }
        Item item = (Item) vc.elementAt(index - 1);
        if (item.type >= 0 && item.end + 1 < start) {
            return true;
        }
        index--;
        item = (Item) vc.elementAt(index);
        if (item.type > 0 && item.end + 1 >= start) {
            return false;
        }
        return movePre();
    }

    /**
     * Returns true at the last run or when the current run runs past the visible bottom, which is
     * when end exceeds the visible count. Otherwise it advances and stops with false on the first
     * link run that ends within the visible count, recursing over plain runs and the separator.
     */
    public boolean moveNext() {
        Item item = (Item) vc.elementAt(index);
        if (!(index == vc.size() - 1 || item.end > end)) {
            index++;
            item = (Item) vc.elementAt(index);
            if (item.type > 0 && item.end <= end) {
                return false;
            }
            return moveNext();
        }
        return true;
    }
}
