package com.sina.weibo.comm;

import com.sina.weibo.ClientManager;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SMSManager extends Thread{
	/**
	 * sendSMS stores the text and number here for the sending thread to read, one pair per send.
	 */
	public String con;
	public String to;
	
	/**
	 * 发送短信
	 * @param content :短信内容
	 * @param tonum ：目标号码
	 */
    public static void sendSMS( String content,String tonum)
    {
    	 SMSManager sms = new SMSManager();
    	 sms.con = content;
    	 sms.to = tonum;
    	 // Sending runs on its own thread, so the caller does not wait. The result is reported by
    	 // an alert.
    	 new  Thread (sms).start();
    }
	
    public void run() {
	    MessageConnection smsconn = null;
	    try
	    {
	      smsconn = (MessageConnection)Connector.open("sms://"+to);
	      TextMessage txtmessage = (TextMessage)smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
	      txtmessage.setAddress("sms://"+to);
	      txtmessage.setPayloadText(con);
	      smsconn.send(txtmessage);
	      ClientManager.getInstance().showAlert("短信发送成功!");
	    }
	    catch(Exception e)
	    {
	      	ClientManager.getInstance().showAlert("短信发送失败!");
	    }
	    try
	    {
	      if (smsconn != null)
	        smsconn.close();
	    }
	    catch(Exception e)
	    {
	    }
  }
}
