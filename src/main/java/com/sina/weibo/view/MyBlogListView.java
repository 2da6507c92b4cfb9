/*
 * Shows the current account's posts as a paged list under a user header and tab strip, read from
 * the shared MyBlogModel. init lays out the screen and calls update(0) to build rows from
 * blm.bowenvc, while tick asks the model for head icons one at a time. Row ids tell
 * listitemPressed what to do: a non-negative id is a post index, and negative ids page or reload.
 */
package com.sina.weibo.view;

import com.sina.ui.BackItem;
import com.sina.ui.InputBox;
import com.sina.ui.InputListener;
import com.sina.ui.ListItem;
import com.sina.ui.ListListener;
import com.sina.ui.ListRollContainer;
import com.sina.ui.MenuItem;
import com.sina.ui.TabBar;
import com.sina.ui.WeiboListItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.SMSManager;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.Bowen;
import com.sina.weibo.data.MyBlogModel;

import javax.microedition.lcdui.TextField;

public class MyBlogListView extends AbstractView implements ListListener,InputListener {
    /**
     * Each label's position is the id MenuItem hands back, so the order must match the cases in
     * doMenuItem.
     */
    private String[] menuItems={"打开","发表微博","搜索","切换用户","推荐好友","退出"};
    private MyBlogModel blm;
    public MyBlogListView(ClientManager cm,MyBlogModel blm){
        super(cm);
        viewID=ClientManager.MYBOLG_VIEW;
        this.blm=blm;
        init();
    }
    /**
     * While the menu is open it takes every key. Up and down pass focus only when the move
     * succeeded, and right switches to the neighbouring list view.
     */
    public void keyPressed(int keyCode) {
        if(menu.isOpen){
            menuKeyPressed(keyCode);
            return;
        }
        byte keyType=Tools.keyCompare(keyCode);
        switch(keyType){
            case Tools.KEY_UP:
                if(list.movePre()){
                    list.gotFocus((byte)1);
                }
                break;
            case Tools.KEY_DOWN:
                if(list.moveNext()){
                    list.gotFocus((byte)0);
                }
                break;
            case Tools.KEY_LEFT:
                cm.back(false);
                break;
            case Tools.KEY_RIGHT:
                cm.changeStageWithId(viewID,ClientManager.SUIBIANLIST_VIEW,0,false);
                break;
            case Tools.KEY_SOFTLEFT:
            case Tools.KEY_FIRE:
                super.keyPressed(keyCode);
                break;
            case Tools.KEY_SOFTRIGHT:
                // The right soft key ("刷新") requests with 0, as the -99 row does, then puts pageId
                // back to 1.
                blm.getBowenList(0);
                blm.pageId=1;
        }
    }
    public void destroy() {

    }
    /**
     * The menu is closed after every case, including ids with no case.
     */
    public void doMenuItem(int id){
        switch(id){
            case 0:
                list.doEntry();
                break;
            case 1:
                cm.changeStageWithId(viewID,ClientManager.BOWENINPUT_VIEW,0,false);
                break;
            case 2:
                cm.search();
                break;
            case 3:
                cm.changeStageWithId(viewID,ClientManager.ACCOUNTVIEW,0,false);
                break;
            case 4:
                // The entered phone number comes back through setText.
                new InputBox("手机号：",
                             "",
                             17,
                             TextField.PHONENUMBER,
                             this,
                             1);
                break;
            case 5:
                cm.quit();
                break;

        }
        closeMenuList();
    }
    /**
     * The list gets whatever height the header, tab strip and menu bar leave. For example, with
     * G.H 320, header 30, tabs 24 and menu bar 30 it is 236 pixels high and starts at y 54.
     */
    private void init(){
        BackItem li=new BackItem("当前用户："+cm.currentAccount.nick);
        li.setPaintx(0);
        li.setPainty(0);
        li.setWidth(G.W);
        lrc.addItem(li);
        TabBar tb=new TabBar(G.TabItems,6);
        tb.setPainty(li.getHeight());

        list=new ListRollContainer(G.W,G.H-li.getHeight()-G.MenuBarHeight-tb.getHeight());
        list.setPainty(li.getHeight()+tb.getHeight());
        lrc.addItem(list);
        lrc.addItem(tb);
        menu.setRight("刷新");
        update(0);
    }
    /**
     * flag 0 rebuilds every row and flag 1 only swaps in head icons. Any other flag with data just
     * refocuses and repaints, and no data leaves a single -99 reload row.
     */
    public void update(int flag){
        if(blm.bowenvc.size()>0){
            if(flag==1){
                for(int i=0;i<blm.bowenvc.size();i++){
                    WeiboListItem li=null;
                    // A "上一页" row added by the rebuild occupies index 0, so post i sits at list
                    // index i+1.
                    if(blm.pageId>1){
                        li=(WeiboListItem)list.getItem(i+1);
                    }else{
                        li=(WeiboListItem)list.getItem(i);
                    }
                    Bowen bowen=(Bowen)blm.bowenvc.elementAt(i);
                    li.setIcon(bowen.headIcon);
                }
                render();
                return;
            }
            if(flag==0){
                list.removeAll();
                if(blm!=null&&blm.bowenvc!=null){
                    if(blm.pageId>1){
                        ListItem li=new ListItem("上一页",-1,this,list,ListItem.MIDDLE);
                        list.addItem(li);
                    }
                    blm.loadList=false;
                    for(int i=0;i<blm.bowenvc.size();i++){
                        Bowen bowen=(Bowen)blm.bowenvc.elementAt(i);
                        // The row id is the post's bowenvc index, which listitemPressed passes on
                        // to open that post.
                        WeiboListItem li=new WeiboListItem(bowen.userName,bowen.time,bowen.content,bowen.rtreason,i,this,list);
                        li.setIcon(bowen.headIcon);
                        if(bowen.picURL != null && !"".equals(bowen.picURL)){
                            li.showPic(true);
                        }
                        list.addItem(li);
                    }
                    // The next-page row appears only while posts remain past this page. For
                    // example, count 45 with pagesize 20 shows it on page 2 (45 > 40) but not on
                    // page 3.
                    if(blm.count>blm.pagesize*blm.pageId){
                        ListItem li=new ListItem("下一页",-2,this,list,ListItem.MIDDLE);
                        list.addItem(li);
                    }
                }
            }
        }
        else{
            list.removeAll();
            ListItem li=new ListItem("请刷新数据",-99,this,list,ListItem.MIDDLE);
            list.addItem(li);
        }
        list.gotFocus((byte)1);
        render();
    }
    /**
     * An index opens the post view with the model, -1 steps back only above page 1, -2 increments
     * pageId before fetching, and -99 reloads.
     */
    public void listitemPressed(int id) {
        if(id>=0){
            cm.changeStageWithObject(id,ClientManager.BOWEN_VIEW,blm,false);
        }else if(id==-1){
            //上一页
            if(blm.pageId>1){
                blm.getBowenList(--blm.pageId);
            }

        }else if(id==-2){
            //下一页
            blm.getBowenList(++blm.pageId);
        }
        else if(id==-99){
            //刷新
            blm.getBowenList(0);
        }
    }
    /**
     * Items are added only while the menu is empty, so later openings reuse them.
     */
    protected void showMenu(){
        if(menu.empty()){
            for(int i=0;i<menuItems.length;i++){
                MenuItem menuitem=new MenuItem(menuItems[i],i,this);
                menu.addItem(menuitem);
            }
        }
        openMenuList();
    }

    /**
     * loadNextHead is requested only while the model wants icons, is idle and holds posts.
     */
    public void tick(long tickCounter) {
        if(blm.loadHead && !blm.loading && blm.bowenvc.size()>0){
            blm.loadNextHead();
        }

    }
    /**
     * Null or empty input sends nothing. Otherwise an invitation ending with the current account's
     * uid is sent by SMS to the number.
     */
    public void setText(String text,int type) {
        if(text!=null&&!"".equals(text)){
            String msg="Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/"+cm.currentAccount.uid;
            SMSManager.sendSMS(msg,text);
        }
    }
}
