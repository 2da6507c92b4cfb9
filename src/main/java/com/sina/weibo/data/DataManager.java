/*
 * Holds one shared instance that hands out the list models for the current account and also looks
 * up a user by nickname. Most getters cache a model and rebuild it when the model's owner or
 * accountID no longer matches the current account id. The random-browse and hot lists are the
 * exception: they are cached for the life of the instance whatever the account. Some models, such
 * as comment, user post, topic, private-message thread and search, are built new on every call. A
 * nickname lookup goes from getUser to HttpConnect, then through receiveHttpResponse into the XML
 * engine, and ends in blockArrived, which builds an Account and either opens that user's post list
 * or shows an alert.
 */
package com.sina.weibo.data;

import com.sina.http.HttpEngine;
import com.sina.http.HttpListener;
import com.sina.http.URLEncoder;
import com.sina.parser.xml.XMLDataBlock;
import com.sina.parser.xml.XMLDataListener;
import com.sina.weibo.ClientManager;
import com.sina.weibo.comm.G;

import java.util.Vector;

/** 数据管理 */
public class DataManager implements HttpListener, XMLDataListener {
	/** 当前用户的博文模型 */
	private BowenListModel bowenListModel;
	/** 帐户列表模型 */
	private AccountListModel accountListModel;
	/** @信息列表模型 */
	private AtListModel atListModel;
	/** 随便看看的模型 */
	private SuibianListModel suibianListModel;
	/** 我的关注列表 */
	private WebAccountListModel guanzhuList;
	/** 我的粉丝列表 */
	private WebAccountListModel fensiList;
	/** 热门列表 */
	private SuibianListModel remenListModel;
	/** 推荐用户列表 */
	private TuijianAccountListModel tuijianAccount;
	/** 私信列表模型 */
	private SixinListModel sixinListModel;
	/** 我的微博列表 */
	private MyBlogModel myBlogModel;
	/** 评论列表 */
	private PinglunListModel pinglunListModel;

	/**
	 * Created on the first getInstence call and kept until the program replaces it; destroy clears
	 * its caches but not the instance.
	 */
	private static DataManager instance;
	
	private DataManager(){}
	
	/**
	 * Rebuilds the cached model whenever its owner is missing or differs from the current account
	 * id. A later switch of account therefore gets a fresh model on the next call.
	 */
	public BowenListModel getBowenListModel(){
		if(ClientManager.getInstance().currentAccount==null){
			// When no account is set, one is created with fixed literal ids. This lets the owner
			// comparison below read accountID without a null current account.
			ClientManager.getInstance().currentAccount = new Account();
			ClientManager.getInstance().currentAccount.sessionID="session";
			ClientManager.getInstance().currentAccount.gsid="111111111111";
			ClientManager.getInstance().currentAccount.accountID="1111111111";
		}
		if(bowenListModel==null||bowenListModel.owner==null||!bowenListModel.owner.equals(ClientManager.getInstance().currentAccount.accountID)){
			bowenListModel=new BowenListModel(ClientManager.getInstance());
		}
		return bowenListModel;
	}
	
	public void addBowen(String text,byte[] pic){
		// Goes through getBowenListModel, so the post is added to the current account's model and
		// not to a stale cached one.
		getBowenListModel().addBowen(text, pic);
	}
	
	public AccountListModel getAccountListModel(){
		if(accountListModel==null){
			accountListModel = new AccountListModel(ClientManager.getInstance());
		}
		return accountListModel;
	}
	
	/**
	 * accountType 0 selects the follow list and any other value selects the fan list. Each list is
	 * cached on its own and rebuilt when its accountID differs from the current account.
	 */
	public WebAccountListModel getAccountListModel(int accountType){
		if(accountType==0){
			if(guanzhuList==null||!ClientManager.getInstance().currentAccount.accountID.equals(guanzhuList.accountID)){
				guanzhuList = new WebAccountListModel(ClientManager.getInstance(),accountType);
			}
			return guanzhuList;
		}else {
			if(fensiList==null||!ClientManager.getInstance().currentAccount.accountID.equals(fensiList.accountID)){
				fensiList = new WebAccountListModel(ClientManager.getInstance(),accountType);
			}
			return fensiList;
		}
	}
	
	public CommentListModel getCommentListModel(Bowen bowen){
		// A new model is made on every call and, as its constructor shows, sends its fetch at
		// once. Calling this twice sends two requests.
		return new CommentListModel(ClientManager.getInstance(), bowen);
	}
	
	public AtListModel getAtListModel(){
		// Reads atListModel.owner without a null check, so it relies on the model always setting
		// owner. Other account-bound models below follow the same pattern.
		if(atListModel==null||!atListModel.owner.equals(ClientManager.getInstance().currentAccount.accountID)){
			atListModel = new AtListModel(ClientManager.getInstance());
		}
		return atListModel;
	}
	
	public SuibianListModel getSuibianListModel(){
		if(suibianListModel==null){
			// Type 1 is the random-browse list and getRemenListModel uses type 2 for the hot list.
			// Neither is compared with the current account.
			suibianListModel = new SuibianListModel(ClientManager.getInstance(),1);
		}
		return suibianListModel;
	}
	
	public SuibianListModel getRemenListModel(){
		if(remenListModel==null){
			remenListModel = new SuibianListModel(ClientManager.getInstance(),2);
		}
		return remenListModel;
	}
	
	public  UserBowenListModel getUserBowenList(Account account){
		return new UserBowenListModel(ClientManager.getInstance(),account);
	}
	
	/** 根据昵称查找用户信息 */
	public void getUser(String key) {
		StringBuffer send = new StringBuffer();
		send.append("sid=");
		send.append(ClientManager.getInstance().currentAccount.sessionID);
		send.append("&gsid=");
		send.append(ClientManager.getInstance().currentAccount.gsid);
		send.append("&nick=");
		send.append(URLEncoder.encode(key, "UTF-8"));
		ClientManager.getInstance().httpEngine.HttpConnect(1, 0, G.serverPath + "getuserinfo.php?" + send.toString(), null, this, HttpEngine.HIGH);
		ClientManager.getInstance().setWait(true);
	}

	public void handleHttpError(int httpid, String errostr) {
		ClientManager.getInstance().showAlert("网络连接失败！请尝试在帐户页重置网络。");
		ClientManager.getInstance().setWait(false);
	}

	/**
	 * Any exception from the XML engine is turned into a false return without an alert.
	 */
	public boolean receiveHttpResponse(int httpid, int type, byte[] dis) {
		try {
			return ClientManager.getInstance().xmlEngine.receiveHttpResponse(dis, this);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Collects the top-level elements of an rss root into one new Account. The fan count is stored
	 * with a "粉丝:" prefix. A relation that is not numeric keeps the default. Gender "0" maps to 男
	 * and any other text to 女.
	 */
	public boolean blockArrived(XMLDataBlock data) {
		try {
			if (data.getTagName().equals("rss")) {
				Account account = new Account();
				Vector childvc = data.getChildBlocks();
				if (childvc != null) {
					for (int i = 0; i < childvc.size(); i++) {
						XMLDataBlock itemdata = (XMLDataBlock) childvc.elementAt(i);
						if (itemdata.getTagName().equals("nick")) {
							account.nick = itemdata.getText();
						} else if (itemdata.getTagName().equals("uid")) {
							account.uid = itemdata.getText();
						} else if (itemdata.getTagName().equals("attmenum")) {
							account.fensishu = "粉丝:"+itemdata.getText();
						} else if (itemdata.getTagName().equals("relation")) {
							try {
								account.relation = Integer.parseInt(itemdata.getText());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (itemdata.getTagName().equals("gender")) {
							account.sex = "0".equals(itemdata.getText()) ? "男" : "女";
						} else if (itemdata.getTagName().equals("portrait")) {
							account.headUrl = itemdata.getText();
						} else if (itemdata.getTagName().equals("sid")) {
							ClientManager.getInstance().currentAccount.sessionID = itemdata.getText();
						}
						itemdata.close();
					}
				}
				data.close();
				// The wait state is cleared before the stage change, so the next screen does not
				// open under the busy indicator.
				ClientManager.getInstance().setWait(false);
				// A non-empty uid is the only test for whether the user was found. With a uid the
				// account opens the user post list; otherwise a not-found alert is shown.
				if (account.uid != null && !"".equals(account.uid)) {
					ClientManager.getInstance().changeStageWithObject(0, ClientManager.USER_BOWEN_LIST, account, false);
				} else {
					ClientManager.getInstance().showAlert("该用户不存在！");
				}
				System.gc();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public HuatiBowenListModel getHuatiBowenList(String keyword){
		return new HuatiBowenListModel(ClientManager.getInstance(), keyword);
	}
	
	public TuijianAccountListModel getTuijianAccountModel(){
		if(tuijianAccount==null){
			tuijianAccount = new TuijianAccountListModel(ClientManager.getInstance());
		}
		return tuijianAccount;
	}
	
	
	public SixinListModel getSixinListModel(){
		if(sixinListModel==null||!sixinListModel.owner.equals(ClientManager.getInstance().currentAccount.accountID)){
			sixinListModel = new SixinListModel(ClientManager.getInstance());
		}
		return sixinListModel;
	}
	
	public UserSixinListModel getUserSixinModel(Sixin sixin){
		return new UserSixinListModel(ClientManager.getInstance(),sixin);
	}
	
	public MyBlogModel getMyblogModel(){
		if(myBlogModel==null||!myBlogModel.owner.equals(ClientManager.getInstance().currentAccount.accountID)){
			myBlogModel = new MyBlogModel(ClientManager.getInstance());
		}
		return myBlogModel;
	}
	
	public SearchAccountListModel getSearchUserList(String user){
		return new SearchAccountListModel(ClientManager.getInstance(), user);
	}

	public PinglunListModel getPinglunListModel() {
		if(pinglunListModel==null||!pinglunListModel.owner.equals(ClientManager.getInstance().currentAccount.accountID)){
			pinglunListModel = new PinglunListModel(ClientManager.getInstance());
		}
		return pinglunListModel;
	}
	
	public static DataManager getInstence(){
		if(instance==null){
			instance = new DataManager();
		}
		return instance;
	}
	
	/**
	 * Drops most cached models so the next getter builds them again. bowenListModel and
	 * accountListModel are left in place; getBowenListModel still rebuilds its model when the
	 * owner changes.
	 */
	public void destroy(){
		atListModel=null;
		suibianListModel=null;
		fensiList=null;
		guanzhuList=null;
		remenListModel=null;
		tuijianAccount=null;
		sixinListModel=null;
		myBlogModel=null;
		pinglunListModel=null;
	}

}
