/*
 * Holds one post: its author, text, counts, avatar and attached picture. Parsers fill its public
 * fields, then call updateTime and updateContent to build display text. getPic shows the attached
 * picture, reading it from the "PIC" record store when picRMSID points at a saved record, and
 * otherwise downloading it. A successful download is stored back into that store, and its record
 * id is kept for the next call.
 */
package com.sina.weibo.data;

import com.sina.http.HttpEngine;
import com.sina.http.HttpListener;
import com.sina.weibo.ClientManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Bowen implements HttpListener {
	public String mblogid;
	public String userName;
	public String time;
	/**
	 * Seconds since the epoch, so updateTime multiplies it by 1000.
	 */
	public long realtime;
	public String content;
	public String headURL;
	public Image headIcon;
	public int pinglun;
	public int zhuanfa;
	public String picURL;
	/**
	 * Empty by default, so updateContent adds no forward prefix unless the server sends a reason.
	 */
	public String rtreason = "";
	public String rtrootnick;
	public String uid;

	public Image pic;

	private ClientManager cm;

	/**
	 * -1 means no saved copy; otherwise this is the record id returned by addPic.
	 */
	private int picRMSID = -1;

	public Bowen(ClientManager cm) {
		this.cm = cm;
	}

	/**
	 * A time on today's date shows as zero-padded hour:minute, so 9:05 becomes "09:05". Any other
	 * date shows month and day; Calendar months count from 0, so month index 2 and day 7 give
	 * "3月7日".
	 */
	public void updateTime(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(realtime*1000));
		StringBuffer stringbuffer = new StringBuffer();
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
				&& calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)){
			String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			if (hour.length() < 2) {
				stringbuffer.append("0");
			}
			stringbuffer.append(hour);
			stringbuffer.append(":");
			String min = String.valueOf(calendar.get(Calendar.MINUTE));
			if (min.length() < 2) {
				stringbuffer.append("0");
			}
			stringbuffer.append(min);
		}else{
			String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
			stringbuffer.append(month);
			stringbuffer.append("月");
			String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
			stringbuffer.append(day);
			stringbuffer.append("日");
		}
		time = stringbuffer.toString();
	}
	
	/**
	 * A saved copy that yields no image leaves pic null, and the picture is downloaded again.
	 */
	public void getPic() {
		if (picRMSID >= 0) {
			loadPic();
			if (pic != null) {
				return;
			}
		}
		cm.httpEngine.HttpConnect(0, 0, picURL, null, this, HttpEngine.HIGH);
		cm.superLoad = "正在下载图片";
		cm.setWait(true);
	}
	
	/**
	 * Each record is an int length followed by that many bytes, the layout addPic writes; an empty
	 * store returns without touching pic.
	 */
	private void loadPic() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("PIC", true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.closeRecordStore();
				return;
			}
			ByteArrayInputStream byteStream = new ByteArrayInputStream(recordStore.getRecord(picRMSID));
			DataInputStream dataStream = new DataInputStream(byteStream);
			byte[] headIconByte;
			int len = dataStream.readInt();
			// A zero length, which addPic writes for null data, leaves pic null so getPic falls
			// back to the network.
			if (len > 0) {
				headIconByte = new byte[len];
				for (int i = 0; i < len; i++) {
					headIconByte[i] = dataStream.readByte();
				}
				try {
					pic = Image.createImage(headIconByte, 0, headIconByte.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dataStream.close();
				dataStream = null;
			}
			cm.updateView(ClientManager.BOWEN_VIEW, 0);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (recordStore != null)
					recordStore.closeRecordStore();
			} catch (Exception e1) {
			}
		}
	}

	public void handleHttpError(int httpid, String errostr) {
		cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
		cm.setWait(false);
	}

	/**
	 * The image is decoded before it is saved, so bytes that are not a picture throw first and are
	 * never stored.
	 */
	public boolean receiveHttpResponse(int httpid, int type, byte []dis) {
		try{
			pic = Image.createImage(dis, 0, dis.length);
			picRMSID = addPic(dis);
		}catch(RuntimeException e){
			return false;
		}
		cm.setWait(false);
		cm.superLoad = null;
		cm.updateView(ClientManager.BOWEN_VIEW, 0);
		return true;
	}

	/**
	 * Builds the same length-prefixed layout loadPic reads. It returns the new record id, or -1 if
	 * the store could not be opened or written.
	 */
	private int addPic(byte[] data) {
		int index = -1;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		try {
			if (data != null) {
				dataOut.writeInt(data.length);
				for (int j = 0; j < data.length; j++) {
					dataOut.writeByte(data[j]);
				}
			} else {
				dataOut.writeInt(0);
			}
		} catch (IOException e) {
		}
		byte[] bytes = byteOut.toByteArray();
		RecordStore recordStore = null;
		try {
			byteOut.close();
			byteOut = null;
			recordStore = RecordStore.openRecordStore("PIC", true);
			index = recordStore.addRecord(bytes, 0, bytes.length);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			try {
				if (recordStore != null)
					recordStore.closeRecordStore();
			} catch (Exception e1) {
			}
		}
		return index;
	}
	
	/**
	 * Each call adds another prefix, so it runs once per parsed entry.
	 */
	public void updateContent(){
		if (rtreason != null && !"".equals(rtreason)){
			content = new StringBuffer("\n转发了 @").append(rtrootnick).append(" 的微博:").append(this.content).toString();
		}
	}
}
