/*
 * Collects a password twice and a carrier choice, then registers by sending the password as an SMS
 * to a number picked from that choice. init builds the form, keyPressed routes the left soft key
 * to doRegister, and paint draws the form with its own menu bar labels.
 */
package com.sina.weibo.view;

import com.sina.ui.BackItem;
import com.sina.ui.LableItem;
import com.sina.ui.ListRollContainer;
import com.sina.ui.RadioButtonList;
import com.sina.ui.RadioListListener;
import com.sina.ui.TextFieldItem;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.SMSManager;
import com.sina.weibo.comm.Tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class RegView extends AbstractView implements RadioListListener{
    private TextFieldItem regpswTF,repswTF;
    private LableItem nameTF;
    private RadioButtonList rbl;
    public RegView(ClientManager cm){
        super(cm);
        viewID=ClientManager.REG_VIEW;
        init();
    }
    private void init(){
        BackItem li=new BackItem("注册新用户");
        li.setPaintx(0);
        li.setPainty(0);
        li.setWidth(G.W);
        lrc.addItem(li);

        list=new ListRollContainer(G.W,G.H-li.getHeight()-G.MenuBarHeight);
        list.setPainty(li.getHeight());
        lrc.addItem(list);

        // A static notice, not an input, despite the field name.
        nameTF=new LableItem("无需等待确认短信即可直接登录，登录名为发送短信的手机号。");
        // Both password fields accept at most 16 characters, which doRegister's 6-character
        // minimum complements.
        regpswTF=new TextFieldItem("密码：",null,16,TextField.PASSWORD);
        repswTF=new TextFieldItem("确认密码：",null,16,TextField.PASSWORD);
        String[] s=new String[3];
        s[0]="移动用户";
        s[1]="联通用户";
        s[2]="神州行大众卡和电信用户";
        // The selected index drives which destination doRegister uses.
        rbl=new RadioButtonList(null,s,this);
        list.addItem(nameTF);
        list.addItem(regpswTF);
        list.addItem(repswTF);
        list.addItem(rbl);
        list.gotFocus((byte)1);

    }
    /**
     * Checks run in order: length first, then equality, so a 4-character pair that matches still
     * fails on length. Each failure shows an alert and sends nothing.
     */
    private void doRegister(){
        String psw=regpswTF.getText();
        String rePass=repswTF.getText();
        if(psw.length()<6){
            cm.showAlert("请输入6-16位英文字母或数字密码!");
            return;
        }
        if(!psw.equals(rePass)){
            cm.showAlert("两次输入的密码必须相同！");
            return;
        }
        String to=null;
        // Index 0 and 1 pick their own numbers, and any other index, including 2, takes the last
        // branch.
        if(rbl.selectedId==0){
            //移动用户
            to="1069000000";
        }else if(rbl.selectedId==1){
            //联通用户
            to="1066000000";
        }else{
            //神州行、电信用户
            to="13800000000";
        }
        SMSManager.sendSMS(psw,to);

    }
    /**
     * Paint errors are printed and swallowed, so a bad frame does not end the draw loop.
     */
    public void paint(Graphics g) {
        try {
            lrc.paint(g);
            Tools.drawMenuBar(g,"发送","返回",null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    /**
     * No menu check here. Left and fire go to the base class, the left soft key ("发送") submits,
     * and the right soft key goes back.
     */
    public void keyPressed(int keyCode) {
        byte keyType=Tools.keyCompare(keyCode);
        switch(keyType){
            case Tools.KEY_LEFT:
            case Tools.KEY_FIRE:
                super.keyPressed(keyCode);
                break;
            case Tools.KEY_SOFTLEFT:
                doRegister();
                break;
            case Tools.KEY_SOFTRIGHT:
                cm.back(false);
                break;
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

        }

    }
    public void destroy() {

    }
    /**
     * Selection changes need no action, since doRegister reads rbl.selectedId directly.
     */
    public void changedRadioList(RadioButtonList rb) {

    }


}
