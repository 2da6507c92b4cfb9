/*
 * Callback that WeiboLableItem.doEntry uses to report a chosen mention, topic or link.
 */
package com.sina.ui;

public interface WeiboListener {

    //type 1表示@用户，2表示#话题，3表示链接
    public void weiboItemPerformed(int type, String value);
}
