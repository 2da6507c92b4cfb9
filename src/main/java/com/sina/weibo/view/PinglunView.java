/*
 * Shows one comment at a time from a PinglunListModel, with selectedID indexing bowenList.bowenvc.
 * init clears the screen and rebuilds the header and body for that index, so stepping left or
 * right (by key or menu) only changes selectedID and calls makeMiddle and init. The "(n/total)"
 * counter, the menu and the header and link callbacks all read the same selectedID. Replies go
 * back to the model through addComment, and links may hand off to the platform browser.
 */
package com.sina.weibo.view;

import com.sina.ui.AlertListener;
import com.sina.ui.HeadItem;
import com.sina.ui.HeadListener;
import com.sina.ui.InputBox;
import com.sina.ui.InputListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.MenuItem;
import com.sina.ui.PinglunLableItem;
import com.sina.ui.WeiboListener;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Pinglun;
import com.sina.weibo.data.PinglunListModel;
import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import javax.microedition.lcdui.TextField;

public class PinglunView extends AbstractView implements InputListener,WeiboListener,HeadListener,AlertListener{
    /**
     * Ids 2 and 3 are the previous and next steps, and showMenu hides them at the ends of the
     * list.
     */
    private String[] menuItems={"回复评论","进入博主首页","上一篇(←)","下一篇(→)"};
    private PinglunListModel bowenList;
    private boolean updateList;//是否需要更新列表
    private int selectedID;
    /**
     * bowenvc must be non-empty and id must be a valid index, because init reads that element at
     * once.
     */
    public PinglunView(ClientManager cm,PinglunListModel Pinglun,int id){
        super(cm);
        viewID=4;
        bowenList=Pinglun;
        selectedID=id;
        init();
    }
    /**
     * Left and right step through comments only within bounds. The right soft key goes back,
     * passing updateList.
     */
    public void keyPressed(int keyCode) {
        if(menu.isOpen){
            menuKeyPressed(keyCode);
            return;
        }

        switch(Tools.keyCompare(keyCode)){
            case Tools.KEY_FIRE:
                super.keyPressed(keyCode);
                break;
            case Tools.KEY_UP:
                list.movePre();
                break;
            case Tools.KEY_DOWN:
                list.moveNext();
                break;
            case Tools.KEY_LEFT:	//前一页
                // At the first comment, left does nothing.
                if(selectedID>0){
                    selectedID--;
                    makeMiddle();
                    init();
                }

                break;
            case Tools.KEY_RIGHT:	//下一页
                if(selectedID<bowenList.bowenvc.size()-1){
                    selectedID++;
                    makeMiddle();
                    init();
                }
                break;
            case Tools.KEY_SOFTLEFT:
                super.keyPressed(keyCode);
                break;
            case Tools.KEY_SOFTRIGHT:
                cm.back(updateList);
                break;
        }
    }

    public void destroy() {

    }
    public void doMenuItem(int id){
        // Without a login, ids 0 to 2 show the registration alert and close the menu. Id 3 (next)
        // still works.
        if(cm.currentAccount==null && id<3){
            cm.showRegAlert("只有登录用户才能使用该功能！");
            closeMenuList();
            return;
        }
        switch(id){
            case 0:	//编辑框
                // Input id 0 sends the reply text to setText, with at most 140 characters.
                new InputBox("评论：",
                             "",
                             140,
                             TextField.ANY,
                             this,
                             0);
                break;
            case 1:	//进入博主首页
                Pinglun pinglun=(Pinglun)bowenList.bowenvc.elementAt(selectedID);
                cm.getUser(pinglun.commentnick);
                break;
            case 2:
                if(selectedID>0){
                    selectedID--;
                    makeMiddle();
                    init();
                }
                break;
            case 3:
                if(selectedID<bowenList.bowenvc.size()-1){
                    selectedID++;
                    makeMiddle();
                    init();
                }
                break;
        }
        closeMenuList();
    }
    /**
     * Fills the list with one item built from the selected comment's fields.
     */
    private void updateBowen(){
        list.removeAll();
        if(bowenList!=null){
            Pinglun pinglun=(Pinglun)bowenList.bowenvc.elementAt(selectedID);

            PinglunLableItem content=new PinglunLableItem(pinglun.commentcontent,pinglun.srcnick,pinglun.srccontent,pinglun.mblognick,pinglun.mblogcontent,list,this);
            list.addItem(content);

        }
    }
    /**
     * For example, selectedID 2 of 5 comments shows "(3/5)".
     */
    private void makeMiddle(){
        menu.setMiddle("("+(selectedID+1)+"/"+bowenList.bowenvc.size()+")");
    }
    private void init(){
        // The header and body of the comment shown before make way for the new ones.
        lrc.removeAll();
        Pinglun pinglun=(Pinglun)bowenList.bowenvc.elementAt(selectedID);
        HeadItem head=new HeadItem(pinglun.headIcon,pinglun.commentnick,pinglun.longtime,"","",this);
        head.focuses[1]=true;
        lrc.addItem(head);

        // The body fills the screen below the header and above the menu bar.
        list=new ListRollContainer(G.W,G.H-G.MenuBarHeight-head.getHeight());
        list.setPainty(head.getHeight());
        lrc.addItem(list);
        updateBowen();
        makeMiddle();
    }
    /**
     * The menu is rebuilt on every opening so that it reflects the current position. For example,
     * at the only comment of a one-item list both previous and next are hidden.
     */
    protected void showMenu(){
        menu.clear();
        for(int i=0;i<menuItems.length;i++){
            if(i==3 && selectedID==bowenList.bowenvc.size()-1){
                continue;
            }
            if(i==2 && selectedID==0){
                continue;
            }
            MenuItem menuitem=new MenuItem(menuItems[i],i,this);
            menu.addItem(menuitem);
        }
        openMenuList();
    }

    /**
     * Non-empty text is added as a reply to the selected comment. Empty or null text shows an
     * alert instead.
     */
    public void setText(String text,int id){
        if(text!=null&&!"".equals(text)){
            bowenList.addComment(selectedID,text);
        }else{
            cm.showAlert("评论内容不能为空");
        }
    }

    public void tick(long tickCounter) {

    }

    /**
     * type 2 opens the topic list for value and type 3 opens value as a link. If platformRequest
     * returns true, a dialog asks whether to close the client. Any other type opens the user named
     * by value.
     */
    public void weiboItemPerformed(int type,String value) {
        if(cm.currentAccount==null){
            cm.showRegAlert("只有登录用户才能使用该功能！");
        }else{
            if(type==2){
                cm.changeStageWithObject(viewID,ClientManager.HUATI_LIST_VIEW,value,false);
            }else if(type==3){
                try {
                    // Exceptions from the request are printed, and the view stays as it is.
                    boolean isClose=SinawidgetMIDlet.instance.platformRequest(value);
                    if(isClose){
                        cm.showDialog("url",
                                      "打开链接需要关闭客户端程序，是否确定关闭？",
                                      this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                cm.getUser(value);
            }
        }
    }

    /**
     * Only subID 1 acts, opening the comment author's page. Guests get the registration alert.
     */
    public void headClicked(int subID) {
        if(cm.currentAccount==null){
            cm.showRegAlert("只有登录用户才能使用该功能！");
        }else{
            Pinglun pinglun=(Pinglun)bowenList.bowenvc.elementAt(selectedID);
            if(subID==1){
                //博主
                cm.getUser(pinglun.commentnick);
            }

        }

    }

    /**
     * The left soft key and fire show the widget and then close the alert, while the right soft
     * key only closes it.
     */
    public void alertKeyPressed(int keyCode,String property) {
        byte keyType=Tools.keyCompare(keyCode);
        switch(keyType){
            case Tools.KEY_SOFTLEFT:
            case Tools.KEY_FIRE:
                SinawidgetMIDlet.instance.showWidget();
                // falls through to close the alert
            case Tools.KEY_SOFTRIGHT:
                cm.closeAlert();
                break;

        }
    }
}
