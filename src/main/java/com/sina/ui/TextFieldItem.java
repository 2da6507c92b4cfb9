/*
 * A labelled text-input control that wraps its title to the control width and its content to
 * inputwidth, one drawn row per array element. update turns the row counts into titleHeight,
 * inputHeight and height, and every path that changes text or width ends by calling it. doEntry
 * opens an InputBox with this control as its InputListener, and the edited value comes back
 * through setText(String, int). inputwidth has to be set before setText runs, because wrapping
 * reads it, which is why the constructor and setWidth assign it first.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class TextFieldItem extends ControlItem implements InputListener {

    private String bt;

    //输入框可显示的宽度
    public int inputwidth;

    //输入框的高度
    public int inputHeight;

    //标题的高度
    public int titleHeight;

    //输入框内要显示的文字
    public String[] text;

    //输入文本的约束
    public int constraints;

    //最大可输入的字符数
    public int maxSize;

    //输入框的默认高度
    private int preferedHeight;

    //标题内容
    public String[] title;

    public String content;

    public TextFieldItem(String bt, String nr, int max, int cons) {
        // The control is 10 pixels narrower than the screen and the text area 14 pixels narrower
        // again, so G.W 240 gives width 230 and inputwidth 216.
        width = G.W - 10;
        this.inputwidth = this.width - 14;
        this.bt = bt;
        title = Tools.stringFormatArray(bt, width, G.SHOW_FONT);
        maxSize = max;
        constraints = cons;
        // setText is skipped for null or empty input, so text stays null and update sizes the box
        // for one empty row.
        if (nr != null && nr.length() > 0) {
            setText(nr);
        }
        update();
    }

    public void setWidth(int w) {
        width = w;
        this.inputwidth = this.width - 14;
        title = Tools.stringFormatArray(bt, width, G.SHOW_FONT);
        // Content wrapped for the old width is wrapped again against the new inputwidth, which
        // keeps the row count and height in step with it.
        if (content != null && content.length() > 0) {
            setText(content);
        }
        update();
    }

    //更新当前控件高度和高宽度
    public void update() {
        // Worked example with SYS_FONTLINE_HEIGHT 20: 2 title rows give titleHeight 44, 3 text
        // rows give h 66, and height is 44 + 66 + 6 = 116; with no text the box is one row, 26
        // pixels.
        titleHeight = title.length * G.SYS_FONTLINE_HEIGHT + 4;
        int h = 0;
        if (text != null && text.length > 0) {
            h = text.length * G.SYS_FONTLINE_HEIGHT + 6;
        } else {
            h = G.SYS_FONTLINE_HEIGHT + 6;
        }
        // inputHeight is h, or the height set through setInputHeight when that is taller, so that
        // height acts as a minimum. Before any call the minimum is 0.
        inputHeight = h > preferedHeight ? h : preferedHeight;
        height = titleHeight + inputHeight + 6;
    }

    /**
     * The value becomes the minimum that later update calls keep, so text can make the box taller
     * than this but never shorter.
     */
    public void setInputHeight(int height) {
        preferedHeight = height;
        this.inputHeight = height;
        this.height = titleHeight + inputHeight + 4;
    }

    public void paint(Graphics g, int clipx, int clipy) {
        int offy = painty;
        g.setColor(G.ContentColor);
        for (int i = 0; i < title.length; i++) {
            g.drawString(title[i], paintx,
                    offy + i * G.SYS_FONTLINE_HEIGHT, Graphics.TOP | Graphics.LEFT);
        }
        // titleHeight already holds 4 pixels of padding, and 2 more separate the title from the
        // box.
        offy += titleHeight + 2;

        //绘制输入框
        if (focus) {
            g.setColor(0x434343);
            g.fillRoundRect(paintx, offy, width, inputHeight, 10, 10);
            g.setColor(0xeaeaea);
            g.fillRoundRect(paintx + 2, offy + 2, width - 4, inputHeight - 4,
                    10, 10);
        } else {
            g.setColor(0xababab);
            g.fillRoundRect(paintx, offy, width, inputHeight, 10, 10);
            g.setColor(0xeaeaea);
            g.fillRoundRect(paintx + 2, offy + 2, width - 4, inputHeight - 4,
                    10, 10);
        }
        // The text rows start 3 pixels below the top of the box and 3 pixels in from its left
        // edge.
        offy += 3;
        //显示文字
        if (text != null) {
            g.setColor(G.TxtFeildTxtColor);
            for (int i = 0; i < text.length; i++) {
                // A PASSWORD constraint replaces each wrapped row with the same six asterisks,
                // which hides the characters but still shows how many rows there are.
                if (constraints == TextField.PASSWORD) {
                    g.drawString("******", paintx + 3, offy, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(text[i], paintx + 3, offy, Graphics.TOP | Graphics.LEFT);
                }
                offy += G.SYS_FONTLINE_HEIGHT;
            }
        }
    }

    //进入相应的编辑功能
    public void doEntry() {
        // The InputBox gets this control as its listener, and its result reaches setText(String,
        // int), which ignores the id.
        new InputBox(this);
    }

    public void setText(String text, int id) {
        setText(text);
    }

    /**
     * A whitespace-only string is still stored in content, so getText returns it, while text is
     * cleared and the box draws as one empty row.
     */
    public void setText(String text1) {
        if (text1 != null) {
            content = text1;
            if (text1.trim().length() == 0) {
                text = null;
            } else {
                text = Tools.stringFormatArray(text1, this.inputwidth, G.SHOW_FONT);
            }
        } else {
            text = null;
        }
        update();
    }

    /**
     * Callers get "" rather than null when no content has been set.
     */
    public String getText() {
        try {
        if (content == null) {
            return "";
        } else {
            return content;
        }
        } catch (Exception e) {
            return "";
        }
    }
}
