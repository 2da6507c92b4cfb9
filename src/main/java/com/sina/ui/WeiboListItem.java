/*
 * A list row for one post summary: a 52-pixel avatar box on the left, the user name and the
 * right-aligned time on the first row, and the repost and post text below, cut to 40 characters
 * and wrapped at width - 60. update sets height to the larger of the avatar height and the text
 * height, and it runs at construction, on setContent and on each focus change. Mentions are
 * coloured as the text is painted. The background depends on focus, the optional select and
 * unselect images, and showBack. doEntry reports the row's index to the ListListener.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WeiboListItem extends ControlItem {

    private String[] content;
    private ListListener listener;
    private int index;
    /**
     * Row height used for the name row and every text row: the font height plus 2 pixels.
     */
    private int lineHeight = G.SHOW_FONT.getHeight() + 2;//行高
    private Image icon;
    private Image selectBack;
    private Image unselectBack;
    private boolean showBack = true;
    private boolean showPic;
    private String user;
    private String time;
    /**
     * Shared by all rows and loaded once. If loading fails it stays null, and it is drawn only
     * when showPic is true.
     */
    private static Image pic;

    static {
        try {
            pic = Image.createImage("/pic.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public WeiboListItem(String user, String time, String bowen, String zhuanfa, int index, ListListener listener, RollContainer rc) {
        this(user, time, bowen, zhuanfa, null, index, listener, rc);
    }

    public WeiboListItem(String user, String time, String bowen, String zhuanfa, Image icon, int index, ListListener listener, RollContainer rc) {
        // width is taken from the container before setContent, because setContent wraps the text
        // at width - 60.
        this.width = rc.width;
        this.index = index;
        this.listener = listener;
        this.icon = icon;
        this.user = user;
        this.time = time;
        setContent(zhuanfa + bowen);
        update();
    }

    public void gotFocus(byte pos) {
        super.gotFocus(pos);
        update();
    }

    public void gotFocus() {
        super.gotFocus();
        update();
    }

    public void lostFocus() {
        super.lostFocus();
        update();
    }

    //更新当前控件高度和高宽度
    private void update() {
        //头像的高度和容量
        height = 60;
        if (icon != null) {
            this.height = icon.getHeight() + 10;
        }
        int h = 0;
        //计算高度
        if (G.SHOW_FONT.stringWidth(content[content.length - 1]) > width - 80) {
            h = (content.length + 2) * lineHeight + 6;
        } else {
            h = (content.length + 1) * lineHeight + 6;
        }
        if (height < h) {
            height = h;
        }
    }

    //对要绘制的内容进行分行
    public void setContent(String title) {
        // Longer text keeps its first 40 characters and gets "...", so 50 characters become 43.
        if (title.length() > 40) {
            title = title.substring(0, 40) + "...";
        }
        content = Tools.stringFormatArray(title, width - 60, G.SHOW_FONT);
        update();
    }

    public void doEntry() {
        if (listener != null) {
            listener.listitemPressed(this.index);
        }
    }

    //设置选中和非选中时的背景图
    public void setSelectBack(Image path) {
        try {
            selectBack = path;
        } catch (Exception ex) {
        }
    }

    public void setUnselectBack(Image path) {
        try {
            unselectBack = path;
        } catch (Exception ex) {
        }
    }

    public void setShowBack(boolean show) {
        showBack = show;
    }

    public void paint(Graphics g, int clipx, int clipy) {
        if (focus) {
            if (selectBack != null) {
                // The image is tiled across the width along the top edge only, not repeated down
                // the row.
                for (int x = paintx; x < paintx + this.width; x += selectBack.getWidth()) {
                    g.drawImage(selectBack, x, painty, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.setColor(0x434343);
                g.fillRect(paintx, painty, this.width, height);
                // With no select image, the focused row is filled dark and then painted with
                // Tools.drawTranceColor between the two given colours.
                Tools.drawTranceColor(g, 0xfff6e2, 0xf0a83f, paintx, painty, this.width, height);
            }
        } else if (showBack) {
            if (unselectBack != null) {
                for (int x = paintx; x < paintx + this.width; x += unselectBack.getWidth()) {
                    g.drawImage(unselectBack, x, painty, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                Tools.drawTranceColor(g, 0xffffff, 0xacacac, paintx, painty, this.width, height);
            }
        }
        g.setColor(0x783C2D);
        // The name starts at x + 60, to the right of the avatar box, and the time ends 2 pixels
        // from the right edge, both on the first row.
        g.drawString(user, paintx + 60, painty + 5 + (lineHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x783C2D);
        g.drawString(time, paintx + this.width - g.getFont().stringWidth(time) - 2, painty + 5 + (lineHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xA4A4A4);
        g.drawRect(paintx + 4, painty + 4, 52, 52);
        if (icon != null) {
            g.drawImage(icon, paintx + 5, painty + 5, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(G.defaultHead, paintx + 5, painty + 5, Graphics.TOP | Graphics.LEFT);
        }
        // startAt carries over from one row to the next, so a mention that wraps onto a new row
        // keeps the link colour. The '@' itself is coloured, and the character that ends the
        // mention is not.
        boolean startAt = false;
        int num = 0;
        for (int i = 0; i < content.length; i++) {
            int offx = paintx + 60;
            for (int j = 0; j < content[i].length(); j++) {
                char c = content[i].charAt(j);
                //处理@部分
                if (c == '@') {
                    startAt = true;
                    num++;
                } else if (startAt) {
                    if ((c < 0x4E00 || c > 0x9FA5) &&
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
                            (c < 0x0030 || c > 0x0039) || G.atMark.indexOf(c) >= 0) {
                        startAt = false;
                    }
                }
                if (startAt) {
                    g.setColor(G.LinkTxtColor);
                } else {
                    g.setColor(0x303B4E);
                }
                // Text row i is drawn i + 1 rows down, below the name row.
                g.drawChar(c, offx, painty + 5 + (lineHeight - g.getFont().getHeight()) / 2 + (i + 1) * lineHeight,
                        Graphics.TOP | Graphics.LEFT);
                offx += g.getFont().charWidth(c);
            }
        }
        if (showPic) {
            // The picture sits 2 pixels in from the bottom-right corner of the row.
            g.drawImage(pic, paintx + this.width - pic.getWidth() - 2, painty + this.height - pic.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Returns the index given at construction, the same value doEntry reports.
     */
    public int getID() {
        return index;
    }

    public void setIcon(Image smallImage) {
        icon = smallImage;
    }

    public void showPic(boolean showPic) {
        this.showPic = showPic;
    }
}
