/*
 * Lists comments from a PinglunListModel as pages of rows under a user header and tab strip, on
 * the same pattern as the post list. update builds rows from blm.bowenvc or refreshes their icons,
 * tick has the model load one head icon at a time, and listitemPressed turns row ids into paging
 * or into opening the single-comment view. Keys and menu entries hand off to ClientManager, or
 * send an invitation SMS.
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
import com.sina.weibo.data.Pinglun;
import com.sina.weibo.data.PinglunListModel;

import javax.microedition.lcdui.TextField;

public class PinglunListView extends AbstractView implements ListListener,InputListener {
    /**
     * Positions are the ids doMenuItem switches on, so reordering labels needs matching case
     * changes.
     */
    private String[] menuItems={"打开","发表微博","搜索","切换用户","推荐好友","退出"};
    private PinglunListModel blm;
    public PinglunListView(ClientManager cm,PinglunListModel blm){
        super(cm);
        viewID=ClientManager.PINLUN_LIST;
        this.blm=blm;
        init();
    }
    /**
     * An open menu receives all keys first. Left goes back and right moves to the private-message
     * list.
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
                cm.changeStageWithId(viewID,ClientManager.SIXINLIST_VIEW,0,false);
                break;
            case Tools.KEY_SOFTLEFT:
            case Tools.KEY_FIRE:
                super.keyPressed(keyCode);
                break;
            // Reload: the request is made with 0, and pageId is reset to 1 afterwards.
            case Tools.KEY_SOFTRIGHT:
                blm.getBowenList(0);
                blm.pageId=1;
        }
    }
    public void destroy() {

    }
    /**
     * Every branch ends by closing the menu.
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
                // Input id 1 routes the typed number to setText.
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
     * The header sits at y 0 and the tab strip just below it. The list fills the rest above the
     * menu bar and starts below both.
     */
    private void init(){
        BackItem li=new BackItem("当前用户："+cm.currentAccount.nick);
        li.setPaintx(0);
        li.setPainty(0);
        li.setWidth(G.W);
        lrc.addItem(li);

        TabBar tb=new TabBar(G.TabItems,2);
        tb.setPainty(li.getHeight());

        list=new ListRollContainer(G.W,G.H-li.getHeight()-G.MenuBarHeight-tb.getHeight());
        list.setPainty(li.getHeight()+tb.getHeight());
        lrc.addItem(list);
        lrc.addItem(tb);
        menu.setRight("刷新");
        update(0);
    }
    /**
     * flag 1 only reapplies head icons to existing rows, and every other flag rebuilds the list.
     * With an empty bowenvc a single -99 row offers a reload.
     */
    public void update(int flag){
        if(blm.bowenvc.size()>0){
            if(flag==1){
                for(int i=0;i<blm.bowenvc.size();i++){
                    WeiboListItem li=null;
                    // Past page 1 the "上一页" row takes index 0, shifting each comment row down by
                    // one.
                    if(blm.pageId>1){
                        li=(WeiboListItem)list.getItem(i+1);
                    }else{
                        li=(WeiboListItem)list.getItem(i);
                    }
                    Pinglun pinglun=(Pinglun)blm.bowenvc.elementAt(i);
                    li.setIcon(pinglun.headIcon);
                }
                render();
                return;
            }else{
                list.removeAll();
                if(blm!=null&&blm.bowenvc!=null){
                    if(blm.pageId>1){
                        ListItem li=new ListItem("上一页",-1,this,list,ListItem.MIDDLE);
                        list.addItem(li);
                    }
                    blm.loadList=false;
                    for(int i=0;i<blm.bowenvc.size();i++){
                        Pinglun pinglun=(Pinglun)blm.bowenvc.elementAt(i);
                        // Comment rows pass an empty string as the fourth field and carry their
                        // bowenvc index as the id.
                        WeiboListItem li=new WeiboListItem(pinglun.commentnick,pinglun.time,pinglun.commentcontent,"",i,this,list);
                        li.setIcon(pinglun.headIcon);
                        list.addItem(li);
                    }
                    // A next-page row is added only when more comments exist past this page. For
                    // example, count 30, pagesize 10 and pageId 2 gives 30 > 20, so it is shown.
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
     * A non-negative id opens that comment in the single-comment view with the model. Negative ids
     * page or reload.
     */
    public void listitemPressed(int id) {
        if(id>=0){
            cm.changeStageWithObject(id,ClientManager.PINGLUN_VIEW,blm,false);
        }else if(id==-1){
            //上一页
            if(blm.pageId>1){
                // The guard keeps pageId from dropping below 1.
                blm.getBowenList(--blm.pageId);
            }

        }else if(id==-2){
            //下一页
            blm.getBowenList(++blm.pageId);
        }
        else if(id==-99){
            //刷新
            blm.pageId = 1;
            // Unlike the right soft key, pageId is reset before the request is made.
            blm.getBowenList(0);
        }
    }
    /**
     * Built once, since items are added only while the menu is empty.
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

    public void tick(long tickCounter) {
        // Asks for the next icon only when icons are wanted, nothing is loading and comments
        // exist.
        if(blm.loadHead && !blm.loading && blm.bowenvc.size()>0){
            blm.loadNextHead();
        }

    }
    /**
     * Only non-empty input triggers the SMS, which carries the current account's uid.
     */
    public void setText(String text,int type) {
        if(text!=null&&!"".equals(text)){
            String msg="Hi，我开通了微博，你可以通过“关注我”了解我的近况，随时与我保持联系。\nhttp://t.sina.cn/"+cm.currentAccount.uid;
            SMSManager.sendSMS(msg,text);
        }
    }
}
