/*
 * Static bridge between the widget MIDlet and the full client: it opens the shared LCanvas on the
 * login or post-list stage, asks the post list model for data, and turns returned posts and
 * avatars into Blog objects for the MIDlet's network thread. mainCanvas, gsid and isCamera are
 * static state shared by every call, and the canvas is created lazily by whichever view call comes
 * first. Every view method prints and swallows exceptions, so callers never learn that a screen
 * failed to open.
 */
package com.sina.weibo;

import com.sina.weibo.comm.G;
import com.sina.weibo.data.Bowen;
import com.sina.weibo.data.BowenListModel;
import com.sina.weibo.data.DataManager;
import com.sina.weibo.view.FlashView;
import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Client4widget {
    /**
     * Created by gotoLogin or gotoViewList on first use and reused afterwards; TestForm hands the
     * display back to it, and updateHead checks it for null.
     */
    public static LCanvas mainCanvas;

    /**
     * When true, gotoViewList with a null or empty gsid is redirected to the login screen.
     */
    public static boolean isCamera;

    public static String gsid;

    /**
     * Lets the first gotoLogin call keep whatever stage the client starts on; later calls switch
     * to the account view.
     */
    private static boolean firstLogin = true;

    /**
     * 调起登录界面
     */
    public static void gotoLogin() {
        try {
            if (mainCanvas == null) {
                mainCanvas = new LCanvas(ClientManager.getInstance());
            }
            mainCanvas.updateScreenSetting();
            mainCanvas.repaint();
            LCanvas.needFlush = true;
            SinawidgetMIDlet.display.setCurrent(null);
            SinawidgetMIDlet.display.setCurrent(mainCanvas);
            // 若登录界面不是初始界面的话，则需要将界面切换到登录界面
            // The network-cost notice stays until it is accepted.
            if (!firstLogin && !(ClientManager.getInstance().currentStage instanceof FlashView)) {
                ClientManager.getInstance().changeStageWithId(
                        0, ClientManager.ACCOUNTVIEW,
                        0, false);
            }
            firstLogin = false;
            mainCanvas.repaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调起视图列表
     * 
     * @param gsid
     */
    public static void gotoViewList(String gsid, int id) {
        try {
            Client4widget.gsid = gsid;
            // Example: gsid "" with isCamera true goes to login and returns early; gsid "" with
            // isCamera false still opens the list with that empty user.
            if ((Client4widget.gsid == null || Client4widget.gsid.equals(""))
                    && isCamera) {
                gotoLogin();
                return;
            }
            if (mainCanvas == null) {
                mainCanvas = new LCanvas(ClientManager.getInstance());
            }
            mainCanvas.updateScreenSetting();
            SinawidgetMIDlet.display.setCurrent(null);
            SinawidgetMIDlet.display.setCurrent(mainCanvas);
            ClientManager.getInstance().setCurrentUser(gsid);
            // The first argument is the id passed by the caller; sendWeibo passes 0.
            ClientManager.getInstance().changeStageWithId(id,
                    ClientManager.BOWENLIST_VIEW, -1210,
                    false);
            mainCanvas.repaint();
            LCanvas.needFlush = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置当前用户并请求微博数据
     * 
     * @param gsid
     * @param refresh
     *            表示是否需要重新请求数据 true：重新请求 false：仅在需要时请求
     */
    public static void requestData(String gsid, boolean refresh) {
        try {
            ClientManager.getInstance().setCurrentUser(gsid);
            BowenListModel blm = DataManager.getInstence().getBowenListModel();
            // Example: refresh false, pageId 1 and ten cached posts skips the request; pageId 2 or
            // an empty list makes it call getBowenList(0, 1) again.
            if (refresh || blm.pageId > 1 || blm.bowenvc.size() == 0) {
                blm.getBowenList(0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getHead() {
        BowenListModel blm = DataManager.getInstence().getBowenListModel();
        // Loads the next avatar only when the model asks for heads, is not already loading and
        // holds posts; updateHead calls back here to chain the loads.
        if (blm.loadHead && !blm.loading && blm.bowenvc.size() > 0) {
            blm.loadNextHead();
        }
    }

    /**
     * 返回微博数据。
     * 
     * @param vc
     *            返回的微博数据。类型为Bowen
     */
    public static void requestBack(Vector vc) {
        // The array keeps the Vector's order, so b[i] is built from element i.
        Blog b[] = new Blog[vc.size()];
        for (int i = 0; i < vc.size(); i++) {
            Bowen bowen = (Bowen) vc.elementAt(i);
            Blog blog = new Blog();
            blog.uid = bowen.uid;
            // rtreason is prepended directly to the post text, with no separator.
            blog.content = bowen.rtreason + bowen.content;
            // A post read back from the record store has "" for no picture.
            blog.hasPic = (bowen.picURL != null && !"".equals(bowen.picURL));
            blog.image = bowen.headIcon;
            // Posts whose avatar has not arrived get the shared default head image.
            if (blog.image == null) {
                blog.image = G.defaultHead;
            }
            blog.nick = bowen.userName;
            blog.time = bowen.time;
            b[i] = blog;
        }
        // The whole converted batch goes to the network thread in one call.
        SinawidgetMIDlet.instance.networkThread.updateData(b);
    }

    /**
     * 将头像返回
     * 
     * @param uid
     *            头像所属用户的uid
     * @param image
     *            头像
     */

    public static void updateHead(String uid, Image image) {
        SinawidgetMIDlet.instance.networkThread.updateHead(uid, image);
        // With no canvas created, each returned avatar starts the next avatar load through
        // getHead, so heads load one after another.
        if (mainCanvas == null) {
            getHead();
        }
    }

    /**
     * @param gsid
     *            string对象,表示当前的用户的gsid
     * @param imageData
     *            byte型,当为带图片发送微博时，表示要发送的图片数据。此值可以为null
     */
    public static void sendWeibo(String gsid, byte[] imageData) {
        G.SENDDATA = true;
        // A null imageData leaves any earlier G.imageData in place rather than clearing it.
        if (imageData != null) {
            G.imageData = imageData;
        }
        // G.SENDDATA is already set when the list view opens with id 0.
        gotoViewList(gsid, 0);
    }

    /**
     * 当退出时，调用此函数，清除帐号列表数据
     */
    public static void desdroy() {
        // Removes every entry from the account list model.
        DataManager.getInstence().getAccountListModel().deleteAll();
    }
}
