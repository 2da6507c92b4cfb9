/*
 * Holds one logged-in user's identity, session values and profile fields, and derives a short
 * check value from the login name and password.
 */
package com.sina.weibo.data;

import com.sina.weibo.comm.MD5;

import javax.microedition.lcdui.Image;

/**
 * 该类封装了从客户端登录获取到的各项属性值。
 */
public class Account {
	// /////////////////// 用户信息 /////////////////////////
	public Image headIMG;	      //登录用户头像
	public String headUrl;
	public String uid; 	          //用户id
	public String gsid;           //登录成功后由服务器返回的标识用户的ID，访问数据时使用这个ID来确定用户身份
	public String accountID;      //登陆id用户名
	public String pass; 	      //登录用户密码	
	public String nick;           //用户昵称	
	public String sex;            //用户性别	
	public int relation;          //用户关系	
	public String sessionID;      //登录成功后由服务器返回的标识用户身份的ID
	public String fensishu;
	public boolean isFull;			//微博用户是否开通
	public int rmsID;      		//该账号对应的rms中的id
	public String md5;              //加密变量
	public String url;                     //用户个性化地址
	public Account(){
		nick= "NICK";
	}
	/**
	 * 生成MD5值。
	 */
	public void makeMd5(){
		MD5 m= new MD5();
		// Hashes accountID, pass and a fixed suffix, then picks the hex characters at positions 1,
		// 5, 2, 10, 17, 9, 25 and 27 in that order, giving an 8-character lowercase value; the
		// hash string must be at least 28 characters long.
		String str= m.getMD5ofStr(new StringBuffer().append(accountID).append(pass).append("YOUR_APP_SECRET").toString());
		StringBuffer sb= new StringBuffer();
		sb.append(str.charAt(1));
		sb.append(str.charAt(5));
		sb.append(str.charAt(2));
		sb.append(str.charAt(10));
		sb.append(str.charAt(17));
		sb.append(str.charAt(9));
		sb.append(str.charAt(25));
		sb.append(str.charAt(27));
		md5= sb.toString().toLowerCase();
	}
}
