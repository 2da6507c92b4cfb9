/*
 * Static holder for values shared across the client: the drawing font, tab labels, colors, layout
 * sizes, preloaded images, and flags handed between classes, such as SENDDATA and imageData set by
 * Client4widget.sendWeibo. Images load once in the static initializer. inite recomputes the
 * screen-dependent sizes and is called by LCanvas.updateScreenSetting before the canvas is shown.
 */
package com.sina.weibo.comm;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class G {

	 public final static Font SHOW_FONT = Font.getFont(Font.FACE_PROPORTIONAL,
			    Font.STYLE_PLAIN,
			    Font.SIZE_SMALL);
	public static final String[] TabItems = {
		"首页", "@我的", "评论箱", "私信箱", "关注", "粉丝", "我的微博", 
		"随便看看","推荐用户","推荐博文"
		};
	
	/**
	 * The same three labels as the last three entries of TabItems.
	 */
	public static final String[] CommTabItems = {
		"随便看看","推荐用户","推荐博文"
		};
	
	public static final String Alert = "版    本：JAVA 1.0.2\n"
		+ "版权所有：新浪网\n产品主页：http://t.sina.cn\n公司主页：http://sina.cn";
	
	
	public static final int BACK = 0xffffff;      // 整体界面背景色
	public static final int LISTITEM_BORDER=0x434343;

	public static Image SmallIcon;     //头标
	public static Image right;   //小箭头
	/**
	 * Client4widget.requestBack falls back to this when a post has no avatar yet.
	 */
	public static Image defaultHead; //默认头像
	public static byte[] imageData;  //获取摄像头的图片数据

	public static String serverPath = "http://3g.sina.com.cn/interface/f/ttt/v2/";  //服务地址
	
	/**
	 * Defaults only; inite overwrites W and H, and LCanvas passes 240x320.
	 */
	public static int W = 240;              // 屏幕宽
	public static int H = 480;             // 屏幕高

	static int FONT_LINE_W = 150;

	public static int[] keyCodeData = {
		-5, -6, -7, -1, -2, -3,
		-4 };

	public static int SYS_FONTLINE_HEIGHT = 16;

	public static int TitleBarHeight = 24;  //标题栏高
	
	public static int MenuBarHeight =  25; //菜单高

	/**
	 * Static fields initialize in declaration order, so this starts at 16 + 4 = 20 until inite
	 * recomputes it.
	 */
	public static int MenuItemHeight = G.SYS_FONTLINE_HEIGHT + 4;
	
	
	public static int MenuItemWidth = 100; 

	public static byte Paint = 0;

	public static String CLIENTID ;
	
	
	public static String resPath = "";
	public static String defaultPath = "sinaIdo/";  // 默认图片路径

	//颜色值
	public final static int startColor = 0xFFF6E2, endColor =  0xF0A83F;
	
	public static boolean SENDDATA=false;
	
	static int MenuTxtColor = 0;
	public static int MenuSelectColor = 0, MenuSelectTxtColor = 0,
	  	MenuListBack = G.BACK, MenuListBorder = 0x6C7392, MenuListTxtColor = 0; 
    static int AlertTxtColor = 0;    
	public static int TitleBarTxtColor = G.BACK, ButtonTxtColor = 0;

	public static int  ComboTxtColor = G.BACK, ComboTxtSelectColor = 0;
	public static int ComboBackColor = G.BACK, ComboBackBorder = 0xE8E2CF;

	public static int LinkLinkedColor = 0xff8888, LinkSelectColor = 0xff7800, LinkTxtColor = 0x237bff;
	
	public static int ListItemTxtColor = 0,
					ListUnselectColor = 0xe9f2f8,
					ListItemSelectTxtColor = 0;

	public static int  TxtFeildTxtColor = 0, TxtFeildSelectBack = 0xf0e9b2,
		TxtFeildBack = G.BACK, TxtFeildBorder = 0xE8E2CF;

	public static int ContentColor = 0;

	public static Image listUnfocusImg, backImg;

	public static String atMark = "`~!#$%^&*()-=_+[]{}|';:\"?/><,.　｀～·！◎＃￥％※×（）—＋－＝§÷】【『』‘’“”；：？、》。《，／＞＜｛｝＼";
	public static String httpMark = "#$%&~/.-;:=,?@[]+";

	static {
		// One try covers all five loads, so a failed image and every one after it stay null; a
		// missing /bg.PNG leaves only defaultHead loaded.
		try {
                        defaultHead = Image.createImage("/head.png");
                        backImg = Image.createImage("/bg.PNG");
                        SmallIcon = Image.createImage("/logo.png");
                        listUnfocusImg = Image.createImage("/listUnfocus.PNG");
                        right=Image.createImage("/right.png");
		} catch (IOException e) {
                    e.printStackTrace();
                }

	}

	public static void inite(int width, int height) {
		 W = width;
		 H = height;
		 // Example: a font height of 14 gives a line height of 18 and a menu item height of 22.
		 SYS_FONTLINE_HEIGHT = G.SHOW_FONT.getHeight()+4;
		 MenuItemHeight = G.SYS_FONTLINE_HEIGHT + 4;
		 int mw = G.SHOW_FONT.stringWidth("添加到手机通讯录");
		 // Menu width is the measured label plus 4, or W minus 10 when the label is wider than the
		 // screen.
		 MenuItemWidth = mw > W ? W-10:mw+4;
		 // Text line width is W minus 20, capped at 200; W = 240 gives 220, cut to 200.
		 FONT_LINE_W = W - 20;
		 if(FONT_LINE_W > 200)
			 FONT_LINE_W = 200;
		
		
	}




	public static String SEND_FILE;

	public G() {
	}

}
