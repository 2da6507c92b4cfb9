/*
 * Plain holder for one post as the widget shows it, filled from a Bowen by
 * Client4widget.requestBack.
 */
package com.sina.weibo;

import javax.microedition.lcdui.Image;

public class Blog {
    public String uid;

    public String nick;

    public String content;

    /*
     * 时间
     */
    public String time;

    /*
     * 是否有图片。 true：表示有图片 false：表示没有图片
     */
    public boolean hasPic;

    /*
     * 头像
     */
    public Image image;

}
