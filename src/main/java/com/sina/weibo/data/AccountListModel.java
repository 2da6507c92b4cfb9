/*
 * Keeps the list of saved accounts, each persisted as one record in the "sinaweiboaccount" record
 * store, and handles login and profile-edit requests. The constructor loads every record; login
 * sends request type 0, and blockArrived, reading the currentID that receiveHttpResponse sets,
 * fills the pending loginAccount and on success stores it at the front of the list and in the
 * store. A type 1 reply marks the current account as opened and rewrites its record.
 * loadAccountList, insertAccount and updateCurentAccount share one record layout: uid, accountID,
 * pass, gsid, nick, md5 and url as UTF strings, then isFull as a boolean.
 */
package com.sina.weibo.data;

import com.sina.http.HttpEngine;
import com.sina.http.HttpListener;
import com.sina.http.URLEncoder;
import com.sina.parser.xml.XMLDataBlock;
import com.sina.parser.xml.XMLDataListener;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;
import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 此类主要是对<code>Account</code>类的扩展。它提供了多个服务器返回数据的解析。
 */
public class AccountListModel implements XMLDataListener, HttpListener {
	/**
	 * Account objects, newest login at index 0.
	 */
	public Vector account = new Vector();
	/**
	 * Account being built during a login; blockArrived fills it from the reply.
	 */
	private Account loginAccount;
	/**
	 * Request type of the response being parsed: 0 for login, anything else is handled as a
	 * profile edit.
	 */
	private int currentID;//当前获取XML后解析是分析的是那个网络程序的ID
	private ClientManager cm;
	/**
	 * 构造函数，主要目的是对<code>cm</code>与<code>account</code>进行初始化。
	 * @param cma 管理类对象。
	 */
	public AccountListModel(ClientManager cma) {
		cm = cma;
		loadAccountList();

	}
	/**
	 * 根据记录的ID取出该用户属性，然后把Account对象添加到Vector集合中
	 */
	private void loadAccountList() {
		try{
			// Opening with create set to true makes the store on first run; an empty store leaves
			// the list empty.
			RecordStore recordStore = RecordStore.openRecordStore("sinaweiboaccount", true);
			
			if (recordStore.getNumRecords() == 0)
			{
				recordStore.closeRecordStore();
				return;
			}
			
			// No filter or comparator, so records arrive in no guaranteed order; rmsID is kept so
			// later updates and deletes can address the same record.
			RecordEnumeration recordenumeration = recordStore.enumerateRecords(null, null, false);
			//循环记录ID，取出值，存入Vector集合中
			while (recordenumeration.hasNextElement())
			{
				Account user = new Account();
				user.rmsID= recordenumeration.nextRecordId();
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(user.rmsID));
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				
				// Read order must match the write order in insertAccount and updateCurentAccount.
				user.uid= datainputstream.readUTF();//用户id
				user.accountID = datainputstream.readUTF();//登录名                
				user.pass = datainputstream.readUTF();//密码
				user.gsid= datainputstream.readUTF();//gsid
				user.nick= datainputstream.readUTF();//昵称             
				user.md5= datainputstream.readUTF();//MD5
				user.url= datainputstream.readUTF();//个性化地址
				user.isFull= datainputstream.readBoolean();//是否开通微博
				
				datainputstream.close();
				datainputstream = null;
				
				account.addElement(user);
			}

			recordStore.closeRecordStore();
		}catch(Exception ex){
		}
	}

	private void addAccount(Account user) {

		// Accounts are matched by accountID only; a repeat login leaves the existing entry and its
		// stored record unchanged.
		boolean exit = false;
		for (int i = 0; i < account.size(); i++) {
			Account a =(Account) account.elementAt(i);
			if (a.accountID.equals(user.accountID)) {
				exit = true;
				break;
			}
		}
		if (!exit) {
			// Written to the store first so that rmsID is set before the account joins the list.
			insertAccount(user);
			account.insertElementAt(user, 0);
		}
	}
	/**
	 * 将该账号的详细信息存入到rms中去.
	 * @param user
	 */
	private void insertAccount(Account user) {
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
		try
		{
			// uid, accountID and pass must be non-null here; the optional strings fall back to an
			// empty string so the layout stays fixed.
			dataoutputstream.writeUTF(user.uid);//用户id 
			dataoutputstream.writeUTF(user.accountID);//登录名
			dataoutputstream.writeUTF(user.pass);//密码
			if(user.gsid != null) dataoutputstream.writeUTF(user.gsid);//gsid
			else dataoutputstream.writeUTF("");
			if(user.nick != null) dataoutputstream.writeUTF(user.nick);//昵称
			else dataoutputstream.writeUTF("");
			if(user.md5!= null) dataoutputstream.writeUTF(user.md5);//MD5
			else dataoutputstream.writeUTF("");
			if(user.url!= null) dataoutputstream.writeUTF(user.url);//个性化地址
			else dataoutputstream.writeUTF("");
			dataoutputstream.writeBoolean(user.isFull);//是否开通微博
		}catch(IOException localIOException){
		}
		byte[] arrayOfByte = bytearrayoutputstream.toByteArray();
		try
		{
			bytearrayoutputstream.close();
			bytearrayoutputstream = null;
			
			RecordStore recordStore = RecordStore.openRecordStore("sinaweiboaccount", true);
			// addRecord returns the new record id, which later updates and deletes use.
			user.rmsID = recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
			recordStore.closeRecordStore();
		}catch(Exception e){
		}
	}

	public void login(String phoneid, String psw) {
		loginAccount = new Account();
		loginAccount.accountID = phoneid;
		loginAccount.pass = psw;
		loginAccount.makeMd5();
		StringBuffer send = new StringBuffer();
		// Query is u (encoded login name), c=java and s, the 8-character value from makeMd5.
		send.append("u=");
		send.append(URLEncoder.encode(phoneid, "UTF-8"));
		send.append("&c=java");
		send.append("&s=");
		send.append(loginAccount.md5);
		

		// 密码放在POST正文中，不放在URL里。
		cm.httpEngine.HttpConnect(0, 0, G.serverPath + "login.php?" + send.toString(), "p=" + URLEncoder.encode(psw, "UTF-8"), this, HttpEngine.HIGH);
		cm.setWait(true);
	}
	/**
	 * 用于用户信息的编辑。
	 * @param newnick
	 * @param newsex
	 */
	public void edituserinfo(String newnick, int newsex) {
		// The nick is changed locally before the request goes out; the encoded new nick is
		// appended after "&nick=" at the end of the URL, and the request carries no body.
		cm.currentAccount.nick= newnick;
		StringBuffer send = new StringBuffer();
		send.append("sid=");
		send.append(cm.currentAccount.sessionID);
		send.append("&gsid=");
		send.append(cm.currentAccount.gsid);
		send.append("&gender=");
		send.append(newsex);
		send.append("&nick=");
		
		cm.httpEngine.HttpConnect(1, 0, G.serverPath + "edituserinfo.php?" + send.toString()+URLEncoder.encode(newnick, "UTF-8"), null, this, HttpEngine.HIGH);
		cm.setWait(true);
	}

	public boolean blockArrived(XMLDataBlock data) {
		if (currentID == 0) {
			try{
				if(!data.getTagName().equals("rss")){//解析未成功
					cm.setWait(false);
					return false;
				}
				Vector childvc = data.getChildBlocks();
				// Login starts as a success and is turned into a failure by any errno element; the
				// errmsg text is what the user sees on failure.
				boolean re= true;
				String errstr= null;
				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock item = (XMLDataBlock) childvc.elementAt(i);
						if (item.getTagName().equals("gsid"))
						{
							loginAccount.gsid = item.getText();
						}
						else if (item.getTagName().equals("errno"))
						{
							re= false;
						}else if (item.getTagName().equals("errmsg")) {
							errstr= item.getText();
						}else if (item.getTagName().equals("sid")) {
							loginAccount.sessionID= item.getText();
						}else if (item.getTagName().equals("status")) {
							// Only status "1" marks the account as opened; any other value clears
							// it.
							if("1".equals(item.getText()))
								loginAccount.isFull= true;
							else loginAccount.isFull= false;
						}else if (item.getTagName().equals("nick")) {
							loginAccount.nick= item.getText();
						}else if (item.getTagName().equals("uid")) {
							loginAccount.uid= item.getText();
						}else if (item.getTagName().equals("url")) {
							loginAccount.url= item.getText();
						}
						item.close();
						item= null;
					}
				}
				data.close();
				if(re){
					addAccount(loginAccount);
					// After a successful login the account is saved and the previous screen is
					// restored.
					cm.back(true);
				}else{
					cm.showAlert(errstr);
				}
				cm.setWait(false);

			}catch(Exception e){
				return false;
			}
		}
		else {
			try{
				if(!data.getTagName().equals("rss")){//解析未成功
					cm.setWait(false);
					return false;
				}
				Vector childvc = data.getChildBlocks();
				// Edit starts as a failure and the last errno or result element wins, so errno
				// followed by result "1" ends as success, while result "1" followed by errno ends
				// as failure.
				boolean re= false;
				String errstr= null;
				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock item = (XMLDataBlock) childvc.elementAt(i);
						if (item.getTagName().equals("errno"))
						{
							re= false;
						}else if (item.getTagName().equals("errmsg")) {
							errstr= item.getText();
						}else if (item.getTagName().equals("sid")) {
							cm.currentAccount.sessionID= item.getText();
						}else if (item.getTagName().equals("result")) {
							if("1".equals(item.getText()))
								re= true;
							else re= false;
						}
						item.close();
						item= null;
					}
				}
				data.close();
				if(re){
					cm.currentAccount.isFull= true;
					
					// On success the account view changes to the post list, then the stored record
					// is rewritten with the new isFull and nick.
					cm.changeStageWithId(ClientManager.ACCOUNTVIEW, ClientManager.BOWENLIST_VIEW, -1, false);
					updateCurentAccount();
				}else{
					cm.showAlert(errstr);
				}
				cm.setWait(false);
			}catch(Exception e){
				return false;
			}
		}
		return true;
	}

	/**
	 * Overwrites the record at currentAccount.rmsID using the shared layout, so currentAccount
	 * must have been loaded or inserted with a valid rmsID.
	 */
	private void updateCurentAccount() {
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
		try
		{
			dataoutputstream.writeUTF(cm.currentAccount.uid);//用户id 
			dataoutputstream.writeUTF(cm.currentAccount.accountID);//登录名
			dataoutputstream.writeUTF(cm.currentAccount.pass);//密码
			if(cm.currentAccount.gsid != null) dataoutputstream.writeUTF(cm.currentAccount.gsid);//gsid
			else dataoutputstream.writeUTF("");
			if(cm.currentAccount.nick != null) dataoutputstream.writeUTF(cm.currentAccount.nick);//昵称
			else dataoutputstream.writeUTF("");
			if(cm.currentAccount.md5!= null) dataoutputstream.writeUTF(cm.currentAccount.md5);//MD5
			else dataoutputstream.writeUTF("");
			if(cm.currentAccount.url!= null) dataoutputstream.writeUTF(cm.currentAccount.url);//个性化地址
			else dataoutputstream.writeUTF("");
			dataoutputstream.writeBoolean(cm.currentAccount.isFull);//是否开通微博
		}catch(IOException localIOException){
		}
		byte[] arrayOfByte = bytearrayoutputstream.toByteArray();
		try
		{
			bytearrayoutputstream.close();
			bytearrayoutputstream = null;
			
			RecordStore recordStore = RecordStore.openRecordStore("sinaweiboaccount", true);
			recordStore.setRecord(cm.currentAccount.rmsID, arrayOfByte, 0, arrayOfByte.length);
			recordStore.closeRecordStore();
		}catch (Exception e) {
		}
	}



	/**
	 * Both request types share this handler, so any network failure shows the same alert and ends
	 * the wait state.
	 */
	public void handleHttpError(int index, String str) {
		cm.showAlert("网络连接失败！请尝试在帐户页重置网络。");
		cm.setWait(false);
	}

	public boolean receiveHttpResponse(int type, int code, byte[] data) {//xml解析开始
		try {

			// Set before parsing because blockArrived chooses its branch from it.
			currentID = type;
			return cm.xmlEngine.receiveHttpResponse(data, this);
		} 
		catch (IOException e) {
			return false;
		}
	}

	
	/**
	 * 删除所有已登录的账号列表。
	 */
	public void deleteAll() {
		// Removes index 0 until the list is empty, then deletes the whole account store at once,
		// which also drops every account record.
		while (account.size() > 0) {
			deleteData(0);
		}
		try{
			RecordStore.deleteRecordStore("sinaweiboaccount");
		}catch (Exception e) {
		}
	}
	/**
	 * 删除单个账号。
	 * @param i 账号在集合中的索引。
	 */
	private void deleteData(int i) {
		// Each cleanup step sits in its own try, so a failing step does not stop the later ones:
		// refresh the account view, drop the widget user by gsid, then delete the per-account
		// stores named accountID and "HEAD" plus accountID.
		Account user = (Account) account.elementAt(i);
		account.removeElementAt(i);
		try{
			cm.updateView(ClientManager.ACCOUNTVIEW, 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			SinawidgetMIDlet.instance.deleteUser(user.gsid);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			RecordStore.deleteRecordStore(user.accountID);
		}catch (Exception e) {
		}
		try{
			RecordStore.deleteRecordStore(new StringBuffer("HEAD").append(user.accountID).toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除单个已登录的账号。
	 * @param index 账号在集合中的索引。
	 */
	public void delete(int index) {
		Account user = (Account) account.elementAt(index);
		account.removeElementAt(index);
		try{
			cm.updateView(ClientManager.ACCOUNTVIEW, 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			SinawidgetMIDlet.instance.deleteUser(user.gsid);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try{
			RecordStore recordStore = RecordStore.openRecordStore("sinaweiboaccount", true);
			// If the account store has no records this returns here, so the per-account stores
			// below are left in place.
			if (recordStore.getNumRecords() == 0)
			{
				recordStore.closeRecordStore();
				return;
			}
			// Only this account's record is removed; other saved accounts keep their record ids.
			recordStore.deleteRecord(user.rmsID);
			recordStore.closeRecordStore();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			RecordStore.deleteRecordStore(user.accountID);
		}catch (Exception e) {
		}
		try{
			RecordStore.deleteRecordStore(new StringBuffer("HEAD").append(user.accountID).toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
