/*
 * A focusable list row showing a user name, a right-aligned time and the comment text wrapped
 * below them; choosing it reports its index to the ListListener. Focus picks a tiled selected or
 * unselected background image, or a gradient when no image is set. Height only ever grows to fit
 * the wrapped lines.
 */
package com.sina.ui;

import com.sina.weibo.comm.G;
import com.sina.weibo.comm.Tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CommentListItem extends ControlItem{
	
	private ListListener listener;
	private int index;
	private String[] content;
	private int lineHeight = G.SHOW_FONT.getHeight()+2;
	private Image selectBack;
	private Image unselectBack;
	private boolean showBack = true;
	private String user;
	private String time;
	private int contentColor = 0x00303b4e;
	
	
	/**
	 * Width comes from the container and must be set before setContent wraps the text to width
	 * minus 15.
	 */
	public CommentListItem(String title,String time,String content,int index,ListListener listener,RollContainer rc){
		super();
		this.width = rc.width;
		this.index = index;
		this.listener = listener;
		this.user = title;
		this.time = time;
		setContent(content);
		update();
	}
	
	public void gotFocus(byte pos) {
		super.gotFocus(pos);
		update();
	}

	public void gotFocus() {
		super.gotFocus();
		update();
	}

	public void lostFocus() {
		super.lostFocus();
		update();
	}
	
	/**
	 * Height is one header line plus each content line, plus 6; three lines of 14 pixels give 62.
	 * It never shrinks, so shorter new content keeps the taller height.
	 */
	private void update() {
		int h = (content.length+1)*lineHeight+6;
		if(height < h)
			height = h;
	}
	
	public void setContent(String title) {
		content = Tools.stringFormatArray(title,width-15, G.SHOW_FONT);
		update();
	}
	
	public void doEntry() {
		if (listener != null)
			listener.listitemPressed(index);
	}
	
	public void setSelectBack(Image path){
		try{
			selectBack = path;
		}catch (Exception e) {
		}
	}
	
	public void setUnselectBack(Image path){
		try{
			unselectBack = path;
		}catch (Exception e) {
		}
	}
	
	public void setShowBack(boolean show){
		this.showBack = show;
	}

	public void paint(Graphics g, int clipx, int clipy) {
		if(focus){
			if(selectBack != null){
				// Tiles the image across the row from paintx; only one copy is drawn vertically.
				for(int x = paintx;x < paintx + width;x += selectBack.getWidth()){
					g.drawImage(selectBack, x, painty, Graphics.LEFT| Graphics.TOP);
				}
			}else{
				Tools.drawTranceColor(g, 0x00fff6e2,0x00f0a83f, paintx+2,painty+2,width-4,height-4);
			}
		}else{
			// With showBack false, an unfocused row draws no background.
			if(showBack){
				if(unselectBack != null){
					for(int x = paintx;x < paintx + width;x += unselectBack.getWidth()){
						g.drawImage(unselectBack, x, painty, Graphics.LEFT| Graphics.TOP);
					}
				}else{
					Tools.drawTranceColor(g, 0x00ffffff, 0x00acacac,paintx, painty,width,height);
				}
			}
		}
		g.setColor(contentColor);
		g.drawString(user, paintx+10, painty+5+(lineHeight-g.getFont().getHeight())/2, Graphics.LEFT| Graphics.TOP);
		// The time sits 2 pixels from the right edge, on the same header line as the user.
		g.drawString(time, paintx+width-g.getFont().stringWidth(time)-2, painty+5+(lineHeight-g.getFont().getHeight())/2, Graphics.LEFT| Graphics.TOP);
		for(int i = 0;i < content.length;i++) {
			// Content line i sits (i+1) line heights below the header, with the same 5-pixel top
			// margin and centring.
			g.drawString(content[i], paintx+10, painty+5+(lineHeight-g.getFont().getHeight())/2+(i+1)*lineHeight, Graphics.LEFT| Graphics.TOP);
		}
	}

	
	public int getID(){
		return index;
	}

	public void setContentColor(int i) {
		contentColor = i;
	}

}
