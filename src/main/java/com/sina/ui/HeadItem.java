/*
 * A 64-pixel header for a post or a user profile: the avatar on the left and two text pairs, left
 * and right, on two lines. It has five inner focus stops, 0 to 4, kept in index, and focuses marks
 * which are enabled. moveNext and movePre skip disabled stops and return true only when they run
 * off an end, so the surrounding container can move on. Selecting an enabled stop above 0 calls
 * headClicked with that index.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 用户信息展示头
 */
public class HeadItem extends ControlItem{
		
	private String user;
	private String time;
	public Image icon;
	private String zhuanfa;
	private String pinglun;
	private int right;
	private int index;
	private HeadListener listener;
	
	/**
	 * Stop 1 starts enabled and the others disabled; the constructors change only stops 1 and 4.
	 */
	public boolean[] focuses = new boolean[]{false,true,false,false,false};
	
	/**
	 * 首页头
	 * @param icon
	 * @param user
	 * @param time
	 * @param zhuanfa
	 * @param pinglun
	 * @param l
	 */
	public HeadItem(Image icon,String user,String time,int zhuanfa,int pinglun,HeadListener l) {
		this.user = user;
		this.time = time;
		// The two counts become bracketed labels for the lower line.
		this.zhuanfa = new StringBuffer("转发(").append(zhuanfa).append(")").toString();
		this.pinglun = new StringBuffer("评论(").append(pinglun).append(")").toString();
		if(this.pinglun != null){
			// right is the pixel width of whichever of time or the lower-right label has more
			// characters; both are drawn that far from the right edge.
			right = G.SHOW_FONT.stringWidth(this.time.length() > this.pinglun.length() ?this.time:this.pinglun);
		}else{
			right = G.SHOW_FONT.stringWidth(this.time);
		}
		this.icon = icon;
		this.height = 64;
		this.width =  G.W;
		this.listener = l;
		focus = true;
		// Stop 1 is turned off when user equals the fixed literal.
		if("我".equals(user)){
			this.focuses[1] = false;
		}
	}
	
	/**
	 * 用户信息头
	 * @param icon
	 * @param user
	 * @param fensishu
	 * @param sex
	 * @param guanzhu
	 * @param l
	 */
	public HeadItem(Image icon,String user,String fensishu,String sex,String guanzhu,HeadListener l) {
		// In this form the fourth argument fills the top-right slot, the third the lower-left and
		// the fifth the lower-right. Stop 1 is always off, and stop 4 turns on only when the fifth
		// argument is non-null.
		this.user = user;
		this.time = sex;
		this.zhuanfa = fensishu;
		this.pinglun = guanzhu;
		if(this.pinglun != null){
			right = G.SHOW_FONT.stringWidth(this.time.length() > this.pinglun.length() ?this.time:this.pinglun);
		}else{
			right = G.SHOW_FONT.stringWidth(this.time);
		}
		this.icon = icon;
		this.height = 64;
		this.width =  G.W;
		this.listener = l;
		focus = true;
		this.focuses[1] = false;
		if(guanzhu != null){
			this.focuses[4] = true;
		}
		
	}
	

	/**
	 * Text positions are fixed: the top line at y+2, the lower line at y+34, and the left column
	 * at x+60 beside the 52-pixel avatar frame.
	 */
	public void paint(Graphics g, int clipx, int clipy){
		Tools.drawTranceColor(g, 0x00ffffff, 0x00e1e1e1, paintx, painty,width,height);
		g.setColor(0x00949494);
		g.drawLine(paintx, painty+height-1, paintx+width, painty+height-1);
		g.setColor(0x00dbdbdb);
		g.drawLine(paintx, painty+height, paintx+width, painty+height);
		g.setColor(0x00A4A4A4);
		g.drawRect(paintx+1, painty+1, 52, 52);
		// A missing avatar falls back to the shared default head image.
		if(icon != null)
			g.drawImage(icon, paintx+2, painty+2, Graphics.TOP|Graphics.LEFT);
		else
			g.drawImage(G.defaultHead, paintx+2, painty+2, Graphics.TOP|Graphics.LEFT);
		g.setColor(0x00303b4e);
		if(user != null)
			g.drawString(user, paintx+60, painty+2, Graphics.TOP|Graphics.LEFT);//user
		g.setColor(0x00303b4e);
		if(time != null)
			g.drawString(time, paintx+G.W-right-2, painty+2, Graphics.TOP|Graphics.LEFT);//time
			
		g.setColor(0x00303b4e);
		if(zhuanfa != null)
			g.drawString(zhuanfa, paintx+60, painty+34, Graphics.TOP|Graphics.LEFT);//zhuanfa
		g.setColor(0x00303b4e);
		if(pinglun !=null)
			g.drawString(pinglun, paintx+G.W-right-2, painty+34, Graphics.TOP|Graphics.LEFT);//pinglun
	}

	public void doEntry() {
		// Index 0 and disabled stops never trigger a callback.
		if(index > 0 && focuses[index])
			listener.headClicked(index);
	}
	
	/**
	 * Entering with DOWN starts at stop 0 and advances to the first enabled stop; any other
	 * direction starts at 4 and steps back if 4 is off. A post header entered with DOWN lands on
	 * stop 1.
	 */
	public void gotFocus(byte pos) {
		focus = true;
		if(pos == DOWN){
			index = 0;
			moveNext();
		}else{
			index = 4;
			if(!focuses[4])
				movePre();
		}
	}

	/**
	 * Recurses past disabled stops; if every later stop is off it returns true with index left at
	 * 4.
	 */
	public boolean moveNext() {
		if(index < 4){
			index++;
			if(!focuses[index]){
				return moveNext();
			}else{
				focus = true;
				return false;
			}
		}
		return true;
	}

	/**
	 * Mirrors moveNext: if every earlier stop is off it returns true with index at 0.
	 */
	public boolean movePre() {
		if(index > 0){
			index--;
			if(!focuses[index]){
				return movePre();
			}else{
				focus = true;
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the lower-right text changes; right keeps the width measured in the constructor.
	 */
	public void setRelation(String string) {
		this.pinglun = string;
	}
	
	
}
