/*
 * Full-screen game canvas that drives the client: its constructor starts a thread that calls
 * ClientManager.tick about every 25 ms and repaints only when the static needFlush flag is set.
 * Key events and painting are forwarded to the same ClientManager, and every exception they throw
 * is swallowed so the loop and the display keep running.
 */
package com.sina.weibo;

import com.sina.weibo.comm.G;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * LCanvas。客户端界面和所有绘制都在此进行，客户端中所有的界面也都在ClientManger中统一管理
 * 客户端和网络数据交换，统一在DataManager中管理
 */
public class LCanvas extends GameCanvas implements Runnable {

	private ClientManager clientManager;
	
   public ClientManager getClientManager(){
    	if(clientManager != null)
        	return clientManager;
    	return null;
    }
  
     public LCanvas(ClientManager cm) {
        super(false);
        setFullScreenMode(true);
        clientManager = cm;  //客户端界面管理器
        run = true;
	// The update thread starts inside the constructor and loops until run is set to false.
	new Thread(this).start();
    }

     protected void sizeChanged(int w, int h) {
    }

   
    /**
     * 当前客户端是否在运行
     */
    public boolean run=true;
    
    /**
     * 为true时重绘界面
     */
    public static boolean needFlush = true;
    /**
     * Target frame length in milliseconds.
     */
    public static final int FRAME_TIME=25; 
    public void run() {
        long startTime;
           long lastUpdateTime=System.currentTimeMillis();
        long dis=0;
        while (run) {
           startTime=System.currentTimeMillis();
           // dis is the time since the previous iteration started; example: 10 ms gives tick(10)
           // and a 15 ms sleep, while 25 ms or more gives no sleep.
           dis=startTime-lastUpdateTime;
           try {
                update(dis);
                lastUpdateTime=startTime;
                 
                if(dis<FRAME_TIME)
                    Thread.sleep(FRAME_TIME-dis);
           } catch (Exception e) {
            } 
        }
    }

     public void showNotify() {
             synchronized(this)
            {
				notify();
            }
    }

    public void hideNotify() {
	  
	try {
            synchronized(this)
            {
				// Blocks the calling thread for up to one second unless showNotify wakes it first.
				wait(1000);
            }
        } catch (InterruptedException ie) {
        }
    }

    
    /**
     * 在此更新所有客户端的数据
     * @param t
     */
    private void update(long t){
        try{
   	if(clientManager != null)
               clientManager.tick(t);
        }catch(Exception e){
       }
        if(needFlush){  //用于标识客户端是否需要更新
            // Cleared before repaint, so a flag set again while painting causes another repaint on
            // the next pass.
            needFlush = false;
            repaint();
        }
    }
    
    public void keyPressed(int keyCode) {
        if(clientManager!= null){
		try{
               clientManager.keyPressed(keyCode);
		}catch(Exception e){
		}
	 }
	 // Set even when the handler throws; keyRepeated never sets it.
	 needFlush = true;
    }
    
    public void keyRepeated(int keyCode){
	   if(clientManager!= null){
		try{
                clientManager.keyRepeated(keyCode);
		}catch(Exception e){
		}
	   }
    }

  
    /**
     * 整个客户端的绘制在此进行
     * @param g 图形画笔
     */
   public void paint(Graphics g) {
        g.setFont(G.SHOW_FONT);
        if(clientManager != null){
            try{
                  clientManager.paint(g); 
            }catch(Exception e){
            }
        }
   }
   
   public void updateScreenSetting()
   {
	// Always lays out for 240x320 whatever the real canvas size; sizeChanged does nothing.
	G.inite(240,320);
   }

   public void forceRepaint(){
        repaint();
	// serviceRepaints waits until the pending paint has run.
	serviceRepaints();
    }
    
}
