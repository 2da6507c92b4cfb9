/*
 * Static helpers for a MIDP canvas UI: drawing a menu bar, color gradients, tiled images, progress
 * displays, scroll bars and pop-up boxes on a Graphics, plus text wrapping, key-code mapping,
 * soft-key detection, an integer square root, date and time strings, thumbnails and byte-to-string
 * conversion. Several drawing helpers set their own clip and leave it changed, so later drawing
 * must set a clip again. Layout values come from fields of G, and drawProgressing also needs the
 * four images loaded once by the static initializer. Text for the pop-up boxes goes through
 * stringFormatArray, which normalizes line ends and calls changLine repeatedly to cut each line.
 * detectSoftkeys fills keyCodeSoftL and keyCodeSoftR, while keyCompare maps raw codes through
 * G.keyCodeData to the KEY_ constants.
 */
package com.sina.weibo.comm;

import com.sina.weibo.ClientManager;
import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class Tools {
    
    /**
     * Loaded from the resource root rather than under G.resPath; drawProgressing centers it above
     * the bar.
     */
    public static Image loadImg;
    
    /**
     * Together these three form the bar in drawProgressing: a background, a piece repeated for the
     * filled part, and an end piece drawn after the last repeat.
     */
    public static Image progressImg;
    public static Image progressItemImg;
    public static Image progressHeadImg;
    
    static {
        // Any load failure is printed and swallowed, so the failing image and every image after it
        // stay null, and drawProgressing then throws when it measures them.
        try{
            
            loadImg = Image.createImage("/load.PNG");
            
            progressImg = Image.createImage(G.resPath + "/progress_BG.PNG");
            progressItemImg = Image.createImage(G.resPath + "/progress.PNG");
            progressHeadImg = Image.createImage(G.resPath + "/progress_R.PNG");

        }catch(Exception ex){ ex.printStackTrace(); }
    }
    
    /**
     * Paints a bar of height G.MenuBarHeight at the bottom of the G.W by G.H area: a 13-row
     * gradient, then a solid fill, then up to three labels, each skipped when null.
     */
    public static void drawMenuBar(Graphics g,
            String left, String right, String middle){
        
        g.setClip(0, 0, G.W, G.H);
        //菜单栏基色
        Tools.drawTranceColor(g, 0x00F2F2F3, 0x00D3D4D5, 
                0, G.H - G.MenuBarHeight, 
                G.W, 13);
        // Rows below the 13-row gradient get one flat color; if G.MenuBarHeight is 13 or less,
        // this rectangle has no height.
        g.setColor(0xB5B6B8);
        g.fillRect(0, G.H - G.MenuBarHeight + 13, 
                G.W, G.MenuBarHeight - 13);
        g.setClip(0, 0, G.W, G.H);
        g.setColor(G.MenuTxtColor);
        g.setFont(G.SHOW_FONT);
        // The label top is G.H minus half of (bar height + font height), which centers it
        // vertically; with a 25-row bar and a 16-row font it starts 20 rows above G.H, 5 rows
        // below the bar top.
        if(left != null){
            g.drawString(left, 10, G.H - 
                    (G.MenuBarHeight + G.SHOW_FONT.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
        if(right != null){
            // Right-aligned with the same 10-pixel margin the left label gets.
            int x = G.W - G.SHOW_FONT.stringWidth(right) - 10;
            g.drawString(right, x, G.H - 
                    (G.MenuBarHeight + G.SHOW_FONT.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
        if(middle != null){
            g.drawString(middle, (G.W - G.SHOW_FONT.stringWidth(middle)) / 2, G.H - 
                    (G.MenuBarHeight + G.SHOW_FONT.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    //调用系统浏览器
    public static void browserView(String cmd){
   
        // Any exception from the request is swallowed, and needClose keeps its previous value.
        try {
            // platformRequest returns true when the MIDlet must exit before the request can
            // proceed; that flag is stored for ClientManager to act on.
            ClientManager.needClose = SinawidgetMIDlet.instance.platformRequest(cmd);            
        } catch (Exception e) {

        }
    }
    
    //平铺绘图
    public static final void drawTiledBG(Graphics g, 
            Image img,
            int x, 
            int y,
            int width,
            int height,
            int anchorX,
            int anchorY,
            int imgWidth,
            int imgHeight){
     
        // Fills the rectangle row by row with copies of img, each tile clipped on its own, and
        // leaves the clip set to the last tile when it returns.
        g.setClip(x, y, width, height);
        int width2 = width + x;
        int height2 = height + y;

        int tmpX = x, tmpY = y;

        while (tmpY < height2) {
            int tmpX2 = imgWidth;
            int tmpY2 = imgHeight;
            // Only the last column and row are narrowed. With width 50 and a 16-pixel image, tiles
            // start at x, x+16 and x+32, and the tile at x+48 is clipped to 50 % 16 = 2 columns.
            if (tmpX + imgWidth > width2) {
                tmpX2 = width % imgWidth;
            }
            if (tmpY + imgHeight > height2) {
                tmpY2 = height % imgHeight;
            }
            g.setClip(tmpX, tmpY, tmpX2, tmpY2);
            // Shifting by the anchor puts image point (anchorX, anchorY) at each tile's corner, so
            // every tile shows the same part of img.
            g.drawImage(img, tmpX - anchorX, tmpY - anchorY, 
                    Graphics.LEFT | Graphics.TOP);
            tmpX += imgWidth;
            // Wraps to the left edge and moves down one tile height; the loop ends once a row
            // would start at or below y + height.
            if (tmpX >= width2) {
                tmpX = x;
                tmpY += imgHeight;
            }
        }
    }
    
    //绘制渐变色
    public static void drawTranceColor(Graphics g,
            int up,
            int down,
            int paintx,
            int painty,
            int width,
            int height){
        // Fills a vertical gradient from color up at the top to color down at the bottom, in bands
        // of h rows; height must be nonzero or the step division throws ArithmeticException.
        int upr, upl, upm;
        int downr, downm, downl;
        int disp = height;
        int cr, cm, cl;
        int h;
        
        // Channels are taken as the low byte, the middle byte, and every bit from 16 up, so a set
        // top byte stays in the third value.
        upr = up & 0x000000ff;
        upm = (up & 0x0000ff00) >> 8;
        upl = (up >> 16);
        downr = down & 0x000000ff;
        downm = (down & 0x0000ff00) >> 8;
        downl = (down >> 16);
        int rate = 1000;
        
        h = 1;
        // Grows the band height h until every channel that differs changes by at least one unit per
        // band; a channel equal at both ends keeps a step of 0. The factor rate cancels out, so
        // each step is diff * h / height, truncated toward zero. For
        // 0xF2F2F3 to 0xD3D4D5 over 13 rows, the diffs are -31, -30 and -30, giving h = 1 and a
        // step of -2 per row in each channel.
        do{
            cr = ((downr - upr) * h * rate / disp) / rate;
            cm = ((downm - upm) * h * rate / disp) / rate;
            cl = ((downl - upl) * h * rate / disp) / rate;
            if((cr == 0 && downr - upr != 0) || (cm == 0 && downm - upm != 0) || (cl == 0 && downl - upl != 0)){
                h ++;
                continue;
            }
            else break;
        }while(true);
        
        for(int i = 0; i * h < disp; i ++){
            // Addition binds tighter than the shift, so each channel is stepped first and then
            // moved into place; the three parts are summed, not ORed.
            g.setColor((upl + i * cl << 16) + 
                    (upm + i * cm << 8) + 
                    upr + i * cr);
            // Only the final band can be short. With disp 10 and h 3, bands start at rows 0, 3, 6
            // and 9, and the last is cut to 1 row.
            if((i + 1)* h <= disp)
                g.fillRect(paintx, painty + i * h, width, h);
            else
                g.fillRect(paintx, painty + i * h, width, disp - i * h);
        }
    }
    
    /**
     * Draws a three-color gradient, up to middle over the top share of height and middle to down
     * over the bottom share, with the shares in the ratio upFeild to downFeild; their sum must be
     * nonzero.
     */
    public static void drawTranceColor(Graphics g,
            int up,
            int middle,
            int down,
            int upFeild,
            int downFeild,
            int paintx,
            int painty,
            int width,
            int height){
        int upr, upl, upm;
        int downr, downm, downl;
        int middler, middlem, middlel;
        int disp;
        int upDisp;
        int cr, cm, cl;
        int h;
        
        upr = up & 0x000000ff;
        upm = (up & 0x0000ff00) >> 8;
        upl = (up >> 16);
        
        middler = middle & 0x000000ff;
        middlem = (middle & 0x0000ff00) >> 8;
        middlel = (middle >> 16);
        
        downr = down & 0x000000ff;
        downm = (down & 0x0000ff00) >> 8;
        downl = (down >> 16);
        
        // With height 31, upFeild 1 and downFeild 2, the top share is 31 * 1 / 3 = 10 rows and the
        // bottom share 31 * 2 / 3 = 20 rows, so truncation can leave the total one row short of
        // height.
        disp = height * upFeild / (upFeild + downFeild);
        int rate = 1000;
        
        h = 1;
        do{
            cr = ((middler - upr) * h * rate / disp) / rate;
            cm = ((middlem - upm) * h * rate / disp) / rate;
            cl = ((middlel - upl) * h * rate / disp) / rate;
            if((cr == 0 && middler - upr != 0) || (cm == 0 && middlem - upm != 0) || (cl == 0 && middlel - upl != 0)){
                h ++;
                continue;
            }
            else break;
        }while(true);
        
        // The bottom half is drawn afterwards from painty + upDisp, so it paints over any top band
        // that reaches past that row.
        for(int i = 0; i * h <= disp; i ++){
            g.setColor((upl + i * cl << 16) + 
                    (upm + i * cm << 8) + 
                    upr + i * cr);
            g.fillRect(paintx, painty + i * h, width, h);    
        }
        
        // 下半段从上半段高度处开始绘制
        upDisp = disp;
        disp = height * downFeild / (upFeild + downFeild);
        h = 1;
        do{
            cr = ((downr - middler) * h * rate / disp) / rate;
            cm = ((downm - middlem) * h * rate / disp) / rate;
            cl = ((downl - middlel) * h * rate / disp) / rate;
            if((cr == 0 && downr - middler != 0) || (cm == 0 && downm - middlem != 0) || (cl == 0 && downl - middlel != 0)){
                h ++;
                continue;
            }
            else break;
        }while(true);
        
        for(int i = 0; i * h < disp; i ++){
            g.setColor((middlel + i * cl << 16) + 
                    (middlem + i * cm << 8) + 
                    middler + i * cr);
            // The last bottom band is cut so that the fill stops at height.
            if(upDisp + (i + 1) * h <= height)
                g.fillRect(paintx, painty + upDisp + i * h, width, h);
            else
                g.fillRect(paintx, painty + upDisp + i * h, width, height - i * h - upDisp);
        }

    }
    
    /**
     * Returns the integer nearest the square root of n, found by Newton steps from a first guess
     * of 1. For n = 10 the guesses are 1, then (1+10)/2 = 5, then (5+2)/2 = 3, and 3 is accepted
     * because 9 is closer to 10 than 16 is.
     */
    public static int FP_Sqrt(int n){
        return (int) try_sqrt(1, n);
    }
    
    /**
     * Accepts guess when its square equals x, or when that square is no farther from x than the
     * square of the neighbor on x's other side. Squares are taken as long, so large guesses do not
     * overflow int.
     */
    static boolean good_enough(long guess, int x) {
        long i = guess * guess;
        if (i == x)
            return true;
        if (i > x) {
            // If even (guess-1)² is above x, the guess is still too large to be the nearest root.
            long min = (guess - 1) * (guess - 1);
            if (min > x)
                return false;
            if ((i - x) > (x - min))
                return false;
            return true;
        }
        if (i < x) {
            long max = (guess + 1) * (guess + 1);
            if (max < x)
                return false;
            if ((x - i) > (max - x))
                return false;
            return true;
        }
        return false;
    }

    
    /**
     * Recurses once per Newton step, so the stack depth grows with the number of steps. For x = 0
     * it goes from guess 1 to (1+0)/2 = 0, which good_enough accepts.
     */
    static long try_sqrt(long guess, int x) {
        if (good_enough(guess, x))
            return guess;
        else {
            long g = (guess + x / guess) / 2;
            // When integer division stalls at the same guess, adding 1 forces the next call to
            // test a different value.
            if (g == guess)
                g++;
            return try_sqrt(g, x);
        }
    }
    
    /**
     * These class names are probed with Class.forName, and the first one present picks the
     * soft-key codes.
     */
    private static final String NOKIA_CLASS   = "com.nokia.mid.ui.FullCanvas";
    private static final String SIEMENS_CLASS = "com.siemens.mp.lcdui.Image";
    private static final String MOTOROLA_CLASS = "com.motorola.phonebook.PhoneBookRecord";
    private static final String SOFT_KEYWORD  = "SOFT";
    /**
     * Both codes stay 0 until detectSoftkeys runs, and stay 0 after it if no probe matches.
     */
    public static int keyCodeSoftL;
    public static int keyCodeSoftR;
    /**
     * Tries the probe classes in order, each nested in the previous one's ClassNotFoundException
     * handler. When none exists, it asks the canvas for key names, first at 21, then at -6, then
     * across codes -127 to 126.
     */
    public static void detectSoftkeys(GameCanvas canvas)
    {
        keyCodeSoftL = 0;
        keyCodeSoftR = 0;
        
        try {
            Class.forName(NOKIA_CLASS);
            keyCodeSoftL = -6;
            keyCodeSoftR = -7;
        } catch (ClassNotFoundException ignore1) {
            try {
                Class.forName(SIEMENS_CLASS);
                keyCodeSoftL = -1;
                keyCodeSoftR = -4;
            } catch (ClassNotFoundException ignore2) {
                /**
                 * Motorola.
                 */
                try {
                    Class.forName(MOTOROLA_CLASS);
                    // Code -21 is checked for a name containing "SOFT"; if it has one, the soft
                    // keys are taken as -21 and -22, otherwise as 21 and 22.
                    int sign = (canvas.getKeyName(-21).toUpperCase().indexOf(SOFT_KEYWORD) >= 0)  ?  -1 : 1;
                    keyCodeSoftL = sign * 21;
                    keyCodeSoftR = sign * 22;
                } catch (ClassNotFoundException e) {
                    /**
                     * Last try: iterate over all codes.
                     */
                    boolean bFound = false;
                     // Check first generic key name assignment.
                    try {
                        if (canvas.getKeyName(21).toUpperCase().indexOf(SOFT_KEYWORD) >= 0) {
                            keyCodeSoftL = 21;
                            keyCodeSoftR = 22;
                            bFound = true;
                        }
                    } catch (Exception ignore) {}
                     // Now check for second generic key name assignment.
                    try {
                        // This check runs even after the check above succeeds, so a match at -6
                        // overrides one at 21.
                        if (canvas.getKeyName(-6).toUpperCase().indexOf(SOFT_KEYWORD) >= 0) {
                            keyCodeSoftL = -6;
                            keyCodeSoftR = -7;
                            bFound = true;
                        }
                    } catch (Exception ignore) {}
                     // We are still not able to find the two keys: loop among all the accepted key range.
                    for (int i=-127; !bFound  &&  i<127; i++) {
                        try {
                            // In the scan, a name containing "SOFT" and "1" sets the left key, and
                            // one containing "2" sets the right key. A later match replaces an
                            // earlier one, because bFound is never set inside the loop.
                            String keyName = canvas.getKeyName(i);
                            if (keyName.toUpperCase().indexOf(SOFT_KEYWORD) >= 0) {
                                if (keyName.indexOf("1") >= 0)      keyCodeSoftL = i;
                                if (keyName.indexOf("2") >= 0)      keyCodeSoftR = i;
                            }
                        } catch (Exception ignore) {}
                    }
                } // try Motorola.
            } // try Siemens
        } // try Nokia
    }
    
    /**
     * Draws init followed by index dots at the bottom of the screen, above a menu bar with the
     * cancel label.
     */
    public static void drawLoadingProgress(Graphics g,
            int index,
            String init){
        
        int offx;
        g.setClip(0, G.H - 25, G.W, 25);
        // drawMenuBar resets the clip to the full G.W by G.H area, so the 25-row clip set above
        // does not limit the text drawn after it.
        Tools.drawMenuBar(g, null, MENUBAR_CANCEL, null);
        g.setFont(G.SHOW_FONT);
        offx = 10;
        g.drawString(init, offx, G.H - 22, Graphics.LEFT | Graphics.TOP);
        offx += g.getFont().stringWidth(init);
        // Each dot starts one dot width to the right of the last, so index 3 gives init followed
        // by three dots.
        for(int i = 0; i < index; i ++){
            g.drawChar('.', offx, G.H - 22, Graphics.LEFT | Graphics.TOP);
            offx += g.getFont().charWidth('.');
        }
    } 
    
    /**
     * Results of keyCompare; KEY_OTHER means none of the mapped codes matched.
     */
    public static final byte KEY_OTHER        = 0;   // Other keys.
    public static final byte KEY_UP           = 1;
    public static final byte KEY_DOWN         = 2;
    public static final byte KEY_LEFT         = 3;
    public static final byte KEY_RIGHT        = 4;
    public static final byte KEY_SOFTLEFT   = 5;
    public static final byte KEY_SOFTRIGHT  = 6;
    public static final byte KEY_FIRE       = 7;

    /**
     * Label strings passed to drawMenuBar, for example MENUBAR_CANCEL in both progress screens.
     */
    public static final String MENUBAR_OK = "\u786e\u5b9a";
    public static final String MENUBAR_CANCEL = "\u53d6\u6d88";
    public static final String MENUBAR_OPTION = "\u9009\u9879";
    public static final String MENUBAR_SELECT = "\u9009\u62e9";
    public static final String MENUBAR_BACK = "\u8fd4\u56de";
    public static final String MENUBAR_EXIT = "\u9000\u51fa";
    public static final String MENUBAR_LOGIN = "\u767b\u5f55";
    public static final String MENUBAR_SEND = "\u53d1\u8868";

    /**
     * Draws loadImg, the progress bar, then info and percentage centered below it, and finally the
     * menu bar with the cancel label. The fill grows by 2 pixels per index unit.
     */
    public static void drawProgressing(Graphics g,
            int index,
            String info,
            String percentage){
        
        int offx, offy;
        g.setClip(0, 25, G.W, G.H - 48);
        // loadImg is centered vertically and raised 25 rows, and each later element is placed 5
        // rows below the previous one.
        offy = (G.H - loadImg.getHeight()) / 2 - 25;
        g.drawImage(loadImg, (G.W - loadImg.getWidth()) / 2, offy, Graphics.LEFT | Graphics.TOP);
        offy += loadImg.getHeight() + 5;
        offx = (G.W - progressImg.getWidth()) / 2;
        g.drawImage(progressImg, 
                offx, 
                offy, 
                Graphics.LEFT | Graphics.TOP);
        int i;
        // Pieces are laid from offx + 5 until 2 * index is covered, in whole piece widths. With
        // index 50 and 4-pixel pieces, they start at offsets 0 to 96, and the end piece goes at
        // offset 100.
        for(i = 0; i < 2 * index; i += progressItemImg.getWidth()){
            g.drawImage(progressItemImg, 
                    offx + 5 + i, 
                    offy, 
                    Graphics.LEFT | Graphics.TOP);
        }
        g.drawImage(progressHeadImg, 
                    offx + 5 + i, 
                    offy, 
                    Graphics.LEFT | Graphics.TOP);
        offy += progressImg.getHeight() + 5;
        g.drawString(info, (G.W - G.SHOW_FONT.stringWidth(info)) / 2, offy, Graphics.LEFT | Graphics.TOP);
        g.drawString(percentage, (G.W - G.SHOW_FONT.stringWidth(percentage)) / 2, offy + 2 +  
                    G.SHOW_FONT.getHeight(), Graphics.LEFT | Graphics.TOP);
        Tools.drawMenuBar(g, null, MENUBAR_CANCEL, null);
        
    }

    //绘制列表滚动条
    public static void drawListRollBar(Graphics g, 
            int offy, 
            int itemheight,
            int offitem,
            int displaynum, 
            int shownum,
            int maxnum,
            int offx){
        // Scales the visible window of a list onto a track that is itemheight * maxnum tall. With
        // item height 20, maxnum 5, 20 items, 5 shown and offset 10, the thumb starts 50 rows down
        // and is 25 rows long. displaynum must be nonzero.
        int showheight = itemheight * maxnum;
        int startoff = offitem * showheight / displaynum;
        // A small nonzero offset that rounds to 0 becomes 4, so the thumb visibly leaves the top
        // once the list has scrolled.
        if(offitem > 0 && startoff == 0) startoff = 4;
        int lenoff = shownum * showheight / displaynum;
        // At the end of the list the thumb is placed flush with the bottom, so rounding cannot
        // leave a gap there.
        if(offitem + shownum == displaynum)
            startoff = showheight - lenoff;
        drawRollBar(g, offy, 
                showheight, 
                startoff, 
                lenoff, 
                offx);
    }

    /**
     * Draws a 4-pixel-wide bar whose left edge is x + 4 pixels in from G.W. A gray line runs down
     * its middle, and a thumb len rows long sits startoff rows below offy.
     */
    public static void drawRollBar(Graphics g, 
            int offy, 
            int barH, 
            int startoff, 
            int len,
            int x){ 

        //绘制滚动条
        int offx = G.W - x - 4; 
        g.setClip(offx, offy, 4, barH);

        g.setColor(140, 140, 140);
        g.drawLine(offx + 2, offy, offx + 2, offy + barH);
        // The thumb is clamped into the track: a negative start becomes 0, and a start that would
        // run past barH is pulled back to barH - len.
        if(startoff < 0) startoff = 0;
        if(startoff + len > barH) startoff = barH - len;
        startoff = offy + startoff;
        g.fillRect(offx, startoff, 4, len);
    }

    //绘制提示
    public static final void drawAlert(Graphics g, 
            String alert){

        // Draws a box 100 rows tall centered on G.H / 2, with a 2-pixel border color around the
        // background, and the text wrapped to G.W - 80.
        g.setClip(0, 0, G.W, G.H);
        String[] stralert = stringFormatArray(alert, G.W - 80, G.SHOW_FONT);
        g.setColor(G.MenuListBorder);
        g.fillRoundRect(30, G.H 
                / 2 - 50, G.W - 60, 100, 10, 10);
        g.setColor(G.MenuListBack);
        g.fillRoundRect(32, G.H 
                / 2 - 50 + 2, G.W - 64, 96, 10, 10);
        int offy = G.H 
                / 2 - 50 + 10;
        g.setColor(G.AlertTxtColor);
        // Lines are centered with the font currently set on g, while wrapping measured them with
        // G.SHOW_FONT. Lines beyond the box height are still drawn and are only limited by the
        // full-screen clip.
        for(int j = 0; j < stralert.length; j ++){
            g.drawString(stralert[j], 
                    (G.W - g.getFont().stringWidth(stralert[j])) / 2, 
                    offy, 
                    Graphics.LEFT | Graphics.TOP);
            offy += G.SYS_FONTLINE_HEIGHT;
        }
    }
    
    //绘制关于提示
    public static final void drawGuanyu(Graphics g, String alert){

        g.setClip(0, 0, G.W, G.H);
        String[] stralert = stringFormatArray(alert, G.W - 10 * 2, G.SHOW_FONT);
        // The box keeps 100 rows for up to four lines; beyond that it grows by 23 rows per line,
        // so 6 lines give 138.
        int h = 100;
        if(stralert.length > 4)
            h = stralert.length * 23;
        g.setColor(G.MenuListBorder);
        g.fillRoundRect(5, (G.H - 10 - h) / 2, G.W - 10, h, 10, 10);
        g.setColor(G.MenuListBack);
        g.fillRoundRect(7, (G.H - 10 - h) / 2 + 2, G.W - 14, h - 4, 10, 10);
        int offy = (G.H - 10 - h) / 2 + 10;
        g.setColor(G.AlertTxtColor);
        for(int j = 0; j < stralert.length; j ++){
            g.drawString(stralert[j], 
                    (G.W - g.getFont().stringWidth(stralert[j])) / 2, 
                    offy, 
                    Graphics.LEFT | Graphics.TOP);
            offy += G.SYS_FONTLINE_HEIGHT;
        }
    }

    /**
     * Reads single bytes until end of stream and returns them all. Any exception makes it return
     * null, and dis is left open for the caller.
     */
    public static byte[] readBytesFromStream(DataInputStream dis){
        try{   
            ByteArrayOutputStream by= new ByteArrayOutputStream(); 
            int j= 0; 
            while((j = dis.read()) != -1){
                by.write(j); 
            }
            byte[] receivedData = by.toByteArray();
            by.close(); 
            return receivedData; 
        }catch(Exception ex){
        }
        return null;
    }
    
    /**
     * Splits text into lines that fit width in CurFont, breaking at newlines and at the last
     * character that fits. A null or empty string gives a single empty line.
     */
    public static String[] stringFormatArray(String Parastr, int width, Font CurFont){

        String tmpStr;
        int tmpint = 0;
        Vector ShowStrVc = new Vector();

        // CRLF pairs become single newlines, so changLine only has to find one newline character.
        Parastr = replaceString(Parastr,"\r\n","\n");

        do{
            //临时计算
            tmpint = changLine(Parastr, width, CurFont);

            // changLine returns 0 when the remainder has no newline and fits, which ends the loop
            // with that remainder as the last line.
            if (tmpint == 0){
                ShowStrVc.addElement(Parastr);
                break;
            }else{
                // A cut that ends on a newline keeps the newline out of the line but still removes
                // it from the remainder.
                if(Parastr.charAt(tmpint - 1) == '\n')
                    tmpStr = Parastr.substring(0, tmpint - 1);
                else tmpStr = Parastr.substring(0, tmpint);
                ShowStrVc.addElement(tmpStr);
                Parastr = Parastr.substring(tmpint, Parastr.length());
            }
        }while(true);

        String[] list = new String[ShowStrVc.size()];
        ShowStrVc.copyInto(list);

        return (list);
    }
    
    /**
     * Returns {start, count} pairs for each row of charArray. A row ends at a newline, which
     * belongs to no row, or just before a character that would exceed width. For "ab\ncd" with a
     * wide width, the rows are {0,2} and {3,2}. An empty array gives no rows.
     */
    public static int[][] getCharsInLine(char[] charArray, 
                                         int width, 
                                         Font CurFont ){
        //启始位置，字符个数
        Vector charNumVc = new Vector(), charStartVc = new Vector();
        int len = 0, wd = 0;
        for(int i = 0; i < charArray.length; i ++){
            if(charArray[i] == '\n' || i == charArray.length - 1){
                charStartVc.addElement(new Integer(i - len));
                // The last character ends the final row and is counted in it, unless a newline.
                if(charArray[i] != '\n')
                    len ++;
                charNumVc.addElement(new Integer(len));
                wd = 0;
                len = 0;
                continue;
            }
            wd += CurFont.charWidth(charArray[i]);
            // On overflow the row ends before character i, and i starts the next row with its own
            // width as the running total.
            if(wd > width){
                charStartVc.addElement(new Integer(i - len));
                charNumVc.addElement(new Integer(len));                
                wd = CurFont.charWidth(charArray[i]);
                len = 1;             
                continue;
            }
            len ++;
        }
        int[][] tmp = new int[charStartVc.size()][2];
        for(int i = 0; i < charStartVc.size() && i < charNumVc.size(); i ++){
            tmp[i][0] = ((Integer)charStartVc.elementAt(i)).intValue();
            tmp[i][1] = ((Integer)charNumVc.elementAt(i)).intValue(); 
                
        }
        return tmp;
        
    }    

    /**
     * Returns how many characters of str to cut off for the next line, or 0 when all of str fits
     * with no newline. With width 20 and 6-pixel characters, the fourth character reaches 24, so
     * it returns 3.
     */
    private static int changLine(String str, int linewd, Font font){

        int len = 0, wd = 0;
        
        for (int i = 0; i < str.length();i++){
            if (str.charAt(i) == '\n'){
                // A newline is returned as included in the cut; at index 0 this gives 1, so the
                // caller emits an empty line.
                if( i == 0)
                    return len + 1;
                else
                    return i + 1;
            }
            wd += font.charWidth(str.charAt(i));
            // When the first character alone is too wide, this returns 1, so each call removes at
            // least one character and stringFormatArray always advances.
            if (wd > linewd)
                return (len + 1);
            else len = i;
      }
      return(0);
    }
       
    /**
     * Replaces every occurrence of target by scanning from the start of the remaining source each
     * time; a null source gives "".
     */
    private static final String replaceString(String source,
            String target, String replacement) {
        if (source == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        int tmp = 0;
        int length = target.length();
        while ((tmp = source.indexOf(target)) != -1) {
            // 读取匹配部分之前的源字符串
            buffer.append(source.substring(0, tmp));
            buffer.append(replacement);
            // 源字符串替换为未被检索部分
            source = source.substring(tmp + length);
        }
        // 拼接剩余的源字符串
        buffer.append(source);
        return buffer.toString();
    }
    
    /**
     * Tests the codes in a fixed order and returns the first match. G.keyCodeData entries 0 to 6
     * map to fire, left soft, right soft, up, down, left and right, and the keypad digits 5, 2, 8,
     * 4 and 6 also count as fire and the four directions.
     */
    public static byte keyCompare(int keyCode){
        
        if(keyCode == G.keyCodeData[0] || 
                keyCode == '5') 
            return KEY_FIRE;
        else if(keyCode == G.keyCodeData[1]) 
            return KEY_SOFTLEFT;
        else if(keyCode == G.keyCodeData[2]) 
            return KEY_SOFTRIGHT;
        else if(keyCode == G.keyCodeData[3] || 
                keyCode == '2') 
            return KEY_UP;
        else if(keyCode == G.keyCodeData[4] || 
                keyCode == '8') 
            return KEY_DOWN;
        else if(keyCode == G.keyCodeData[5] || 
                keyCode == '4') 
            return KEY_LEFT;
        else if(keyCode == G.keyCodeData[6] || 
                keyCode == '6') 
            return KEY_RIGHT;
        
        return KEY_OTHER;
    }

    /**
     * Gives the current 24-hour time as two-digit hour and minute joined by a colon, so 9:05
     * becomes "09:05".
     */
    public static String getTimeStr() {
        Calendar calendar1 = Calendar.getInstance();

        StringBuffer stringbuffer = new StringBuffer();
        String tmp = String.valueOf(calendar1.get(Calendar.HOUR_OF_DAY));
        if(tmp.length() < 2) stringbuffer.append("0");
        stringbuffer.append(tmp);
        stringbuffer.append(":");
        tmp = String.valueOf(calendar1.get(Calendar.MINUTE));
        if(tmp.length() < 2) stringbuffer.append("0");
        stringbuffer.append(tmp);        
        return stringbuffer.toString();
    }    
    
    /**
     * Gives year, month and day, each followed by a unit character, with no zero padding.
     */
    public static String getDateStr() {
        Calendar calendar1 = Calendar.getInstance();

        StringBuffer stringbuffer = new StringBuffer();
        String tmp = String.valueOf(calendar1.get(Calendar.YEAR));
        stringbuffer.append(tmp);   
        stringbuffer.append("年");
        // Calendar.MONTH counts from 0, hence the +1.
        tmp = String.valueOf(calendar1.get(Calendar.MONTH) + 1);
        stringbuffer.append(tmp);  
        stringbuffer.append("月");
        tmp = String.valueOf(calendar1.get(Calendar.DAY_OF_MONTH));
        stringbuffer.append(tmp);  
        stringbuffer.append("日");
        return stringbuffer.toString();
    }

    /**
     * Scales image to 128 pixels wide, keeping its aspect ratio, by nearest-neighbor sampling; the
     * source width must be nonzero.
     */
    public static Image createThumbnail(Image image) 
    {  
        int sourceWidth = image.getWidth();    
        int sourceHeight = image.getHeight();    

        int thumbWidth = 128;    

        int thumbHeight = -1;    

        if (thumbHeight == -1) 
            thumbHeight = thumbWidth * sourceHeight / sourceWidth;    

        Image thumb = Image.createImage(thumbWidth, thumbHeight);      
        Graphics g = thumb.getGraphics();    
        for (int y = 0; y < thumbHeight; y++) {    
          for (int x = 0; x < thumbWidth; x++) {    
            // Each target pixel gets its own one-pixel clip, and the source is shifted so that
            // pixel (dx, dy) lands there. Target (10,10) draws the source at (-10,-10), showing
            // source pixel (20,20).
            g.setClip(x, y, 1, 1);    
            int dx = x * sourceWidth / thumbWidth;    
            int dy = y * sourceHeight / thumbHeight;    
            g.drawImage(image, x - dx, y - dy, Graphics.LEFT | Graphics.TOP);    
          }    
        }    
        // Returns an immutable copy of the mutable thumbnail it drew on.
        return Image.createImage(thumb);
    } 
    
    /**
     * Shows only the width by height window of img whose top-left is image point (anchorX,
     * anchorY), placed at (x, y), and leaves that window as the clip.
     */
    public static void drawImageEx(Graphics g, 
            Image img,
            int x, 
            int y,
            int width,
            int height,
            int anchorX,
            int anchorY){
     
        g.setClip(x, y, width, height);
        g.drawImage(img, x - anchorX, y - anchorY, 
                    Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Reads a class resource as text, removing every byte 13 and byte 0, and returns the trimmed
     * result. A missing resource or a read error is printed and gives "".
     */
    public String loadFile(String fileName){
        String strReturn = "";
        byte[] wordBy = new byte[1024];
        Vector vc = new Vector();
        InputStream in = null;
        try{
            in = this.getClass().getResourceAsStream(fileName);
            // Each 1024-byte buffer is kept whole even when a read fills only part of it; the
            // unfilled zeros are removed by the filter below.
            while(in.read(wordBy) != -1){
                vc.addElement(wordBy);
                wordBy = new byte[1024];
            }       
            byte[] b = new byte[1024 * vc.size()];
            for(int i = 0; i < vc.size(); i ++){
                byte[] temp = (byte[]) vc.elementAt(i);
                for(int j = 0; j < temp.length; j ++)
                    b[i*1024 + j] = temp[j];
            }
            in.close();
            byte[] b1 = new byte[b.length];
            int j = 0;
            for(int i = 0; i < b.length; i ++){
                // b1 stays as long as b, so its unused tail is zeros. These become NUL characters
                // in the String, and trim() strips them because they are at or below a space.
                if(b[i] != 13 && b[i] != 0) {
                        b1[j] = b[i];
                        j ++;
                }
            }
            strReturn = new String(b1);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return strReturn.trim();
    }
    
      /**
       * Returns a value from 0 to range - 1; range must be positive. A new Random is made on each
       * call.
       */
      public static final int random(int range){
       Random r = new Random();
            // The shift pair clears the sign bit, so the remainder is never negative.
            return (r.nextInt()<<1 >>>1)%range;
      }
 
      /**
       * Splits title at each occurrence of mark. Splitting stops when mark is at position 0, so
       * ",a" stays whole, and "a,b," gives "a", "b" and "".
       */
      public static String[] slip(String title, String mark){
         Vector vc = new Vector();
         while(title.indexOf(mark) > 0){
            vc.addElement(title.substring(0, title.indexOf(mark)));
            title = title.substring(title.indexOf(mark) 
                                         + mark.length());
         }
         vc.addElement(title);
         String[] s = new String[vc.size()];
         vc.copyInto(s);
         return s;
      }

    /*********************************************************
     * 将两字节(低位在前)的unicode编码转换成字符串
     * @return String
     *********************************************************/
    public static String unicodeToUtf8(byte[] resource,int nStart,int nEnd){
        String strReturn = "";
        StringBuffer stringbuffer = new StringBuffer("");
        int j = 0;
        int lowByte,highByte;
        char ch;
        // Takes the bytes in pairs, low byte first, and makes one char from each pair; bytes 0x41
        // and 0x00 give 'A'.
        for(int i=nStart;i<nEnd;i++){
            //取两个字节组成的一个字符
            j = resource[i++];
            // Negative byte values are mapped into 0 to 255 before being combined.
            if(j<0)
                j = 256 + j ;
            
            // A single leftover byte at the end is dropped.
            if(i>=nEnd)
                break;
            
            lowByte = j;
            j = resource[i];
            if(j<0)
                j = 256 + j ;
            highByte = j;
            
            ch = (char)(lowByte + (highByte<<8));
            stringbuffer.append(ch);
        }
        strReturn = stringbuffer.toString();
        return strReturn;
    }
    
    /**
     * Same replacement loop as replaceString, but without the null check on s.
     */
    public static String replace(String s, String mark, String newchar){
        int i = -1;
        StringBuffer sb = new StringBuffer();
        while((i = s.indexOf(mark)) >= 0){
            sb.append(s.substring(0,i)); 
            sb.append(newchar);
            s = s.substring(i + mark.length());
        }
        sb.append(s);
        return sb.toString();
    }

    /*********************************************************
     * 绘制箭头
     * @param left true-左箭头  false-右箭头
     * @param bottom 箭头底部对齐的坐标
     * @param offx 箭头外边框的左边x，或者右边x
     * @param lenth 箭头外边框的长度宽度
     *********************************************************/
    public static void drawArrow(Graphics g,
            int bottom, 
            int offx, 
            int lenth, 
            boolean left){
        
        for(int i = 0; i < lenth; i ++){
            if(left){
                g.drawLine(offx + i, bottom - lenth - 1 - i, 
                        offx + i, bottom - lenth - 1 + i);
            }
            else{
                g.drawLine(offx + lenth - i, bottom - lenth - 1 - i, 
                        offx + lenth - i, bottom - lenth - 1 + i);
            }
        }
    }
}
