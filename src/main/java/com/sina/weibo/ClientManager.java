/*
 * Drives the client's screens: it owns the current view, a back stack of earlier views and an
 * optional overlay view on top, and routes every key, paint and timer tick to whichever layer is
 * active. Key handling and painting check states in a fixed order: network initialisation, failure
 * or forced exit, the update prompt, the overlay, a modal alert, a running network wait, and
 * finally the view itself. Navigation goes through the two changeStage methods. With fromTurn they
 * build a double-width snapshot, which tick slides left. HTTP replies arrive in
 * receiveHttpResponse, which records the command id so that blockArrived can parse version-check
 * XML. The same loadProgress and loadtimeOff counters drive both the initialisation bar and the
 * wait spinner.
 */
package com.sina.weibo;

import com.sina.http.HttpEngine;
import com.sina.http.HttpListener;
import com.sina.parser.xml.XMLDataBlock;
import com.sina.parser.xml.XMLDataListener;
import com.sina.parser.xml.XMLEngine;
import com.sina.ui.Alert;
import com.sina.ui.AlertListener;
import com.sina.ui.BackItem;
import com.sina.ui.LableItem;
import com.sina.weibo.comm.G;
import com.sina.weibo.comm.MD5;
import com.sina.weibo.comm.Stack;
import com.sina.weibo.comm.Tools;
import com.sina.weibo.data.AbstractBowenList;
import com.sina.weibo.data.Account;
import com.sina.weibo.data.AccountListModel;
import com.sina.weibo.data.Bowen;
import com.sina.weibo.data.DataManager;
import com.sina.weibo.data.PinglunListModel;
import com.sina.weibo.data.Sixin;
import com.sina.weibo.view.AbstractView;
import com.sina.weibo.view.AccountView;
import com.sina.weibo.view.AtListView;
import com.sina.weibo.view.BowenInputView;
import com.sina.weibo.view.BowenListView;
import com.sina.weibo.view.BowenView;
import com.sina.weibo.view.CommentListView;
import com.sina.weibo.view.CompleteAccountView;
import com.sina.weibo.view.FlashView;
import com.sina.weibo.view.GuanzhuListView;
import com.sina.weibo.view.HuatiBowenListView;
import com.sina.weibo.view.LoginView;
import com.sina.weibo.view.MyBlogListView;
import com.sina.weibo.view.PinglunListView;
import com.sina.weibo.view.PinglunView;
import com.sina.weibo.view.RegView;
import com.sina.weibo.view.SearchUserListView;
import com.sina.weibo.view.SearchView;
import com.sina.weibo.view.SixinListView;
import com.sina.weibo.view.SuibianListView;
import com.sina.weibo.view.TuijianAccountListView;
import com.sina.weibo.view.UserBowenListView;
import com.sina.weibo.view.UserSixinListView;
import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single shared controller. Besides driving the views, it takes HTTP replies and parsed XML
 * blocks, and it is the listener for its own alerts.
 */
public class ClientManager implements HttpListener,
		XMLDataListener, AlertListener {
	/**
	 * View ids passed as toid to the changeStage methods. An id with no case in their switch still
	 * pushes the current view, but leaves it as the current one.
	 */
	public static final int LOGIN_VIEW = 1;
	public static final int REG_VIEW = 2;
	public static final int BOWENLIST_VIEW = 3;
	public static final int BOWEN_VIEW = 4;
	public static final int BOWENINPUT_VIEW = 5;
	public static final int LOCAL_DIRECTORY = 6;

	public static final int ACCOUNTVIEW = 7;
	public static final int COMMLIST_VIEW = 8;
	public static final int ATLIST_VIEW = 9;
	public static final int SUIBIANLIST_VIEW = 10;
	public static final int FENSI_LIST = 12;
	public static final int GUANZHU_LIST = 11;
	public static final int USER_BOWEN_LIST = 13;
	public static final int HUATI_LIST_VIEW = 14;
	public static final int TUIJIAN_ACCOUNT = 15;
	public static final int TUIJIANLIST_VIEW = 16;
	public static final int SIXINLIST_VIEW = 17;
	public static final int USER_SIXIN_VIEW = 18;
	public static final int MYBOLG_VIEW = 19;
	public static final int SEARCH_USER_VIEW = 20;
	public static final int PINLUN_LIST = 21;
	public static final int PINGLUN_VIEW = 22;

	/**
	 * History for back(). The changeStage methods push onto it, back() and a cancelled wait pop
	 * it, and clearCache, ACCOUNTVIEW and backToMyList empty it.
	 */
	private Stack viewStack = new Stack();
	public String[] searchKey;
	public boolean mustExit;
	public boolean getInterface;
	public boolean getUpdateInterface;
	public HttpEngine httpEngine = HttpEngine.getInstance();
	public AbstractView currentStage;
	public boolean netWait;
	public static int loadProgress = 0;

	public XMLEngine xmlEngine = new XMLEngine();

	private int currentCMD;

	/**
	 * Request ids handed to HttpEngine. They come back as httpid in receiveHttpResponse and decide
	 * how the reply is handled.
	 */
	private final int CMD_RECOMMAND = 71;
	private final int CMD_UPDATE_AUTO = 72;
	private final int CMD_UPDATE_MANUAL = 73;

	private boolean checkUpdate = false;

	public static boolean needClose = false;
	public boolean open = true;
	public boolean havecommend = true;
	private DataManager dm;
	private long ticktime;
	/**
	 * Zero when no slide is running and 1 while the slide set up by changeStage plays. While it is
	 * nonzero, stage keys are dropped and paint draws only the buffer.
	 */
	private int turn;
	private AbstractView turnStage;
	public AbstractView upperStage;
	private long loadtimeOff;
	private boolean showUpdateConfig;
	private String updateURL;
	private boolean startPaint;
	private boolean changed;
	public boolean changeFont;
	private static boolean initHttpEngine;
	public static boolean initFailed;
	private static boolean httpinited;
	private Image bufferImage;
	/**
	 * Horizontal position of bufferImage. tick moves it from 0 down to -G.W, after which the slide
	 * ends.
	 */
	private int bufferOffx;
	public boolean needUpdate;
	public boolean keygetted;
	private boolean changeView;
	private Alert alert;
	private Image netWaitImage;
	public Account currentAccount;
	public static String loadString = "";

	public String superLoad;

	private static int progressStep = 1000;

	private static ClientManager instance;

	public static String md5;

	private ClientManager() {
		dm = DataManager.getInstence();
	}

	/**
	 * The first call builds the instance and picks the opening view: FlashView when
	 * HttpEngine.loadProxy() returns false, otherwise AccountView over the account list. Later
	 * calls return the same object.
	 */
	public static ClientManager getInstance() {
		if (instance == null) {
			instance = new ClientManager();
			if (!HttpEngine.loadProxy()) {
			
					instance.currentStage = new FlashView(instance);
			
			} else {
				instance.currentStage = new AccountView(instance, DataManager.getInstence().getAccountListModel());
			}
		}
		return instance;
	}

	public void showGuanyu(String content) {
		alert = new Alert("guanyu", content, Alert.GY, this);
		LCanvas.needFlush = true;
	}

	public void showAlert(String content) {
		alert = new Alert("alert", content, Alert.WARNING, this);
		LCanvas.needFlush = true;
	}

	public void showRegAlert(String content) {
		alert = new Alert("regalert", content, Alert.DIALOG, this);
		alert.setLeft("注册");
		LCanvas.needFlush = true;
	}

	public void showConfirm(String content) {
		alert = new Alert("confirm", content, Alert.CONFIRM, this);
		LCanvas.needFlush = true;
	}

	public void showWaiting(String content) {
		alert = new Alert("wait", content, Alert.WAITING, this);
		LCanvas.needFlush = true;
	}

	public void showDialog(String name, String msg, AlertListener al) {
		alert = new Alert(name, msg, Alert.DIALOG, al);
		LCanvas.needFlush = true;
	}

	/**
	 * Gives focus back to the list that paint unfocused while the alert was on screen.
	 */
	public void closeAlert() {
		alert = null;
		if (currentStage != null && currentStage.list != null) {
			currentStage.list.setUnfocus(false);
		}
		LCanvas.needFlush = true;
	}

	/**
	 * States are checked in priority order and the first match takes the key. Exit or failed init
	 * returns to the widget, and the right soft key does the same during init. Then come the
	 * update prompt, the overlay view, the alert, and last the current view.
	 */
	public void keyPressed(int keyCode) {
		if (mustExit || initFailed) {
			SinawidgetMIDlet.instance.showWidget();
			return;
		}
		byte keyType = Tools.keyCompare(keyCode);
		if (initHttpEngine && keyType == Tools.KEY_SOFTRIGHT) {
			SinawidgetMIDlet.instance.showWidget();
			return;
		}
		//update
		if (showUpdateConfig) {
			// While the update prompt shows, every key is consumed here. The left soft key and
			// fire open updateURL in the browser, and the right soft key dismisses the prompt.
			switch (keyType) {
			case Tools.KEY_SOFTLEFT:
				// update
				Tools.browserView(updateURL);
				break;
			case Tools.KEY_SOFTRIGHT:
				showUpdateConfig = false;
				if (currentStage != null) {
					currentStage.render();
				}
				break;
			case Tools.KEY_FIRE:
				// update
				Tools.browserView(updateURL);
				break;
			}
			return;
		}

		if (upperStage != null) {
			upperStage.keyPressed(keyCode);
			return;
		}

		// The view only gets keys when no wait or slide is running, and an open alert takes the
		// key ahead of the view.
		if (currentStage != null && !netWait && turn == 0) {
			if (alert != null) {
				alert.keyPressed(keyCode);
				LCanvas.needFlush = true;
				return;
			}

			currentStage.keyPressed(keyCode);
		} else {
			if (netWait) {
				// During a wait, only this cancel key works. It drops the progress text, cancels
				// the request and, if changeView is set, returns to the view on top of the stack.
				if (keyCode == G.keyCodeData[2]) {// cancel
					loadString = "";
					superLoad = null;
					setWait(false);
					try {
						httpEngine.cancelHttpRequest();
						if (changeView) {
							if (viewStack != null) {
								if (!viewStack.empty()) {
									currentStage = (AbstractView) viewStack
											.pop();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					turn = 0;
					LCanvas.needFlush = true;
				}
			}
		}
	}

	private void catchScreen() {
	}

	public void clearCache() {
		viewStack.clear();
	}

	/**
	 * Pops the previous view, and with delete true asks it to update(0). With an empty stack the
	 * current view is simply rendered again.
	 */
	public void back(boolean delete) {
		if (!viewStack.empty()) {
			currentStage = (AbstractView) viewStack.pop();
			if (delete) {
				currentStage.update(0);
			}
		}
		currentStage.render();
	}

	public void changeStageWithId(int from, int toid, int listId,
			boolean fromTurn) {
		// During a slide, the old view is kept in turnStage for the buffer rather than pushed. A
		// CompleteAccountView is never pushed, so back() skips over it.
		if (fromTurn) {
			turnStage = currentStage;
		} else if (!(currentStage instanceof CompleteAccountView)) {
			viewStack.push(currentStage);
		}
		switch (toid) {
		case REG_VIEW:
			currentStage = new RegView(this);
			break;
		case LOGIN_VIEW:
			currentStage = new LoginView(this, dm.getAccountListModel());
			break;
		case BOWENLIST_VIEW:
			// A listId of 0 or more is an index into the account list. It selects currentAccount
			// and recomputes md5 from that account's uid when one is set.
			if (listId >= 0) {
				currentAccount = (Account) dm.getAccountListModel().account.elementAt(listId);
				if (currentAccount.uid!=null) {
					makeMd5(currentAccount.uid);
				}
			}
			
			if (currentAccount != null && currentAccount.isFull) {
				currentStage = new BowenListView(this, dm.getBowenListModel());
				// A pending send in G (flag, file path or image) opens a BowenInputView on top of
				// the new list, prefilled with the file or image. The G fields are cleared here,
				// so the send is used once.
				if (G.SENDDATA || G.SEND_FILE != null
						|| G.imageData != null) {
					G.SENDDATA = false;
					viewStack.push(currentStage);
					BowenInputView biv = new BowenInputView(this);
					currentStage = biv;
					if (G.SEND_FILE != null) {
						biv.setPath(G.SEND_FILE);
					} else if (G.imageData != null) {
						biv.setImage(G.imageData);
					}
					G.imageData = null;
					G.SEND_FILE = null;
				}

				// The value -1210 asks for a reload when the model's pageId is above 1, and then
				// scrolls the list view to from.
				if (listId == -1210) {
					if (dm
							.getBowenListModel().pageId > 1) {
						dm
								.getBowenListModel()
								.loadBowenList();
						if (dm.getBowenListModel().bowenvc.size() > 0) {
							dm.getBowenListModel().loadHeadList();
						}
					}
					if (currentStage instanceof BowenListView)
						((BowenListView) currentStage).moveTo(from);
				}
				// A newly picked account is reported to the MIDlet, the holder is cleaned up when
				// present, and the list and its heads are reloaded.
				if (listId >= 0) {
					SinawidgetMIDlet.instance.myAccount(currentAccount);
					if(SinawidgetMIDlet.instance.holder!=null)
						SinawidgetMIDlet.instance.holder.cleanup();
							dm.getBowenListModel()
									.loadBowenList();
							if (dm.getBowenListModel().bowenvc.size() > 0) {
								dm
										.getBowenListModel()
										.loadHeadList();
							}
				}
			} else {
				// Without a full account, no account leads to registration and an incomplete one
				// leads to CompleteAccountView.
				if (currentAccount == null) {
					currentStage = new RegView(this);
				} else if (currentAccount != null && !currentAccount.isFull) {
					currentStage=new CompleteAccountView(this,dm.getAccountListModel());
				}
			}
			break;
		case BOWENINPUT_VIEW:
			currentStage = new BowenInputView(this);
			break;
		case ATLIST_VIEW:
			currentStage = new AtListView(this, dm.getAtListModel());
			break;
		case ACCOUNTVIEW:
			viewStack.clear();
			currentStage = new AccountView(this, dm.getAccountListModel());
			break;
		case SUIBIANLIST_VIEW:
			// Coming from the account screen means browsing as a guest, so the account is cleared
			// and md5 is built from a fixed guest id.
			if (from == ACCOUNTVIEW) {
				currentAccount = null;
				makeMd5("YOUR_GUEST_UID");
			}
			currentStage = new SuibianListView(this, dm.getSuibianListModel());
			break;
		case GUANZHU_LIST:
		case FENSI_LIST:
			// toid - GUANZHU_LIST gives model 0 for GUANZHU_LIST (11) and model 1 for FENSI_LIST
			// (12).
			currentStage = new GuanzhuListView(this, dm
					.getAccountListModel(toid - GUANZHU_LIST));
			break;
		case TUIJIANLIST_VIEW:
			if (from == ACCOUNTVIEW) {
				currentAccount = null;
				makeMd5("YOUR_GUEST_UID");
			}
			currentStage = new SuibianListView(this, dm.getRemenListModel());
			break;
		case TUIJIAN_ACCOUNT:
			currentStage = new TuijianAccountListView(this, dm
					.getTuijianAccountModel());
			break;
		case SIXINLIST_VIEW:
			currentStage = new SixinListView(this, dm.getSixinListModel());
			break;
		case MYBOLG_VIEW:
			currentStage = new MyBlogListView(this, dm.getMyblogModel());
			break;
		case 	PINLUN_LIST:
			currentStage = new PinglunListView(this, dm.getPinglunListModel());
		}
		// The new view is shifted right by G.W so that makeBuffer paints it into the right half of
		// the double-width buffer, with the old view in the left half. It is then shifted back and
		// rendered while tick slides the buffer.
		if (fromTurn) {
			currentStage.move(G.W, 0);
			turn = 1;//left
			makeBuffer();
			currentStage.move(0 - G.W, 0);
			currentStage.render();
		}
	}

	public void changeStageWithObject(int from, int toid, Object o,
			boolean fromTurn) {
		if (fromTurn) {
			turnStage = currentStage;
		} else if (!(currentStage instanceof BowenView) || toid == COMMLIST_VIEW) {
			viewStack.push(currentStage);
		}
		switch (toid) {
		case BOWEN_VIEW:
			currentStage = new BowenView(this, (AbstractBowenList) o, from);
			break;
		case COMMLIST_VIEW:
			Bowen b = (Bowen) o;
			currentStage = new CommentListView(this, dm.getCommentListModel(b));
			break;
		case USER_BOWEN_LIST:
			currentStage = new UserBowenListView(this, dm.getUserBowenList((Account) o));
			
			break;
		case HUATI_LIST_VIEW:
			currentStage = new HuatiBowenListView(this, dm.getHuatiBowenList((String) o));
			break;
			
		case USER_SIXIN_VIEW:
			currentStage = new UserSixinListView(this,dm.getUserSixinModel((Sixin) o));
			break;
		case PINGLUN_VIEW:
			// A wrong object type here is caught and printed, and currentStage stays the previous
			// view.
			try {
				PinglunListModel  plm=(PinglunListModel) o;
				currentStage = new PinglunView(this, plm, from);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			
			break;
		case SEARCH_USER_VIEW:
			currentStage = new SearchUserListView(this, dm.getSearchUserList((String) o));
			break;
		}
		if (fromTurn) {
			currentStage.move(G.W, 0);
			turn = 1; // left
			makeBuffer();
			currentStage.move(0 - G.W, 0);
			currentStage.render();
		}
	}

	/**
	 * Turning the wait off also clears changeView and the cached snapshot, so the next wait takes
	 * a fresh background.
	 */
	public void setWait(boolean flag) {
		netWait = flag;
		if (!netWait) {
			changeView = false;
			loadString = "";
			netWaitImage = null;
		} else {
			loadString = "正在创建连接";
		}
		LCanvas.needFlush = true;
	}

	public void keyRepeated(int keyCode) {
		// A repeated key acts exactly like a fresh press.
		keyPressed(keyCode);
		LCanvas.needFlush = true;
	}

	public void paint(Graphics g) {
		G.Paint=1;
		// During initialisation the whole screen is replaced by a white page with the progress bar
		// that tick advances.
		if (initHttpEngine) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, G.W, G.H);
			Tools.drawProgressing(g, loadProgress, "正在初始化，请稍候", "");
			BackItem backItem = new BackItem("微博");
			backItem.setPaintx(0);
			backItem.setPainty(0);
			backItem.setWidth(G.W);
			backItem.paint(g);
			LableItem lableItem = new LableItem("尊敬的用户，软件需要进行初始化网络，该过程可能用时较长，请耐心等待，谢谢！",
					G.W - 10);
			lableItem.setPaintx(5);
			lableItem.setPainty(30);
			lableItem.setContentColor(0x0);
			lableItem.paint(g);
			return;
		}
		
		
		if (initFailed) {
			Tools.drawAlert(g, "网络初始化失败，请确认您的网络设置!");
			return;
		}

		if (mustExit) {
			Tools.drawAlert(g, "无法继续网络连接，请重新启动软件!");
			return;
		}
		if (showUpdateConfig) {
			Tools.drawAlert(g, "发现新版本，是否更新？");
			Tools.drawMenuBar(g, "是", "否", null);
			return;
		}
		if (netWait) {
			if (netWaitImage == null) {
				makeNetWait();
			}
			if (netWaitImage != null) {
				g.drawImage(netWaitImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			// When superLoad is set it replaces loadString as the progress caption.
			if(superLoad!=null){
				Tools.drawLoadingProgress(g, loadProgress, superLoad);
			}else{
			Tools.drawLoadingProgress(g, loadProgress, loadString);
			}
			return;
		}

		// The prompt is made once and drawn over the screen like any alert.
		if (needClose && alert == null) {
			// This is skipped while any alert is open, so a pending close prompt waits until that
			// alert is dismissed.
			showDialog("netClose", "该操作需要退出微博，是否退出?", this);
		}

		if (currentStage != null) {
			if (alert != null && currentStage.list != null) {
				currentStage.list.setUnfocus(true);
			}
			// While a slide runs, only the buffer is drawn. With turn == -1 it is placed a further
			// G.W to the left.
			if (turn != 0 && bufferImage != null) {
				if (turn == -1) {
					g.drawImage(bufferImage, 0 - bufferOffx - G.W, 0,
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(bufferImage, bufferOffx, 0, Graphics.TOP
							| Graphics.LEFT);
				}
				return;
			}
			// startPaint stays true for the length of this paint when changed is set, and tick
			// skips slide steps while it is true.
			if (changed) {
				startPaint = true;
			}
			currentStage.paint(g);
			if (upperStage != null) {
				upperStage.paint(g);
			}
			startPaint = false;
		}
		if (alert != null) {
			alert.paint(g);
		}
	}

	/**
	 * The snapshot prefers turnStage, so a wait that starts mid-slide shows the old view behind
	 * the spinner. It is cached until setWait(false).
	 */
	private void makeNetWait() {
		netWaitImage = Image.createImage(G.W, G.H - 23);
		Graphics bg = netWaitImage.getGraphics();
		bg.setFont(G.SHOW_FONT);
		if (turnStage != null) {
			turnStage.paint(bg);
		} else if (currentStage != null) {
			currentStage.paint(bg);
		}
	}

	public void search() {
		upperStage = new SearchView(this);
	}

	/**
	 * The reply comes back as CMD_UPDATE_MANUAL, which lets parseUpdate report "already up to
	 * date" as well.
	 */
	public void send_manualUpdate() {
		httpEngine.HttpConnect(CMD_UPDATE_MANUAL, 0,
				G.serverPath + "getlatestversion.php", null, this,
				HttpEngine.HIGH);
		setWait(true);
		checkUpdate = true;
	}

	/**
	 * Passing true starts the init screen with a slow bar of one step per 1000 ms. Passing false
	 * marks the engine ready through setInited, which speeds the bar to one step per 20 ms.
	 */
	public static void setInitHttpEngine(boolean b) {
		if (b) {
			initHttpEngine = b;
			httpinited = false;
			progressStep = 1000;
			loadProgress = 0;
		} else {
			setInited(true);
		}
		LCanvas.needFlush = true;
	}

	public static void setInited(boolean b) {
		if (b) {
			httpinited = true;
			progressStep = 20;
		}
	}

	public void tick(long deltaT) {
		if (turn != 0 && !netWait) {
			ticktime += deltaT;
			// Each step needs more than 5 ms to have passed and moves the buffer by G.W/10. With
			// G.W=240 that is 24 px, ten steps reach -240, and the next step sees bufferOffx <=
			// -G.W and ends the slide. With G.W=176 the step is 17 px, and the eleventh step
			// reaches -187, which passes -176 and ends it in the inner branch.
			if (ticktime > 5 && !startPaint) {
				ticktime = 0;
				if (bufferOffx <= 0 - G.W) {
					bufferOffx = 0;
					turn = 0;
					bufferImage = null;
					turnStage = null;
					System.gc();
				} else {
					bufferOffx -= (G.W / 10);
					if (bufferOffx < (0 - G.W)) {
						bufferOffx = 0;
						turn = 0;
						bufferImage = null;
						turnStage = null;
						System.gc();
					}
				}
				currentStage.render();
			}
		}
		// The bar gains one point every progressStep ms and is held at 99 until httpinited. Once
		// it passes 100 with httpinited set, the init screen ends. These counters are shared with
		// the wait spinner below.
		if (initHttpEngine) {
			if (loadProgress <= 100) {
				loadtimeOff += deltaT;
				if (loadtimeOff > progressStep) {
					loadtimeOff = 0;
					loadProgress++;
					if (!httpinited) {
						if (loadProgress > 98) {
							loadProgress = 99;
						}
					}
				}
			} else {
				if (httpinited) {
					initHttpEngine = false;
					loadProgress = 0;
				}
			}
			LCanvas.needFlush = true;
		}

		// The wait animation cycles loadProgress through 0 to 6, one step every 200 ms.
		if (netWait) {
			loadtimeOff += deltaT;
			if (loadtimeOff > 200) {
				loadtimeOff = 0;
				loadProgress++;
				if (loadProgress > 6) {
					loadProgress = 0;
				}
			}
			LCanvas.needFlush = true;
		}
		if (currentStage != null) {
			currentStage.tick(deltaT);
		}
	}

	/**
	 * Only the update commands are parsed here, and every other command is accepted as is. This
	 * depends on receiveHttpResponse having set currentCMD before the XML engine delivers blocks.
	 */
	public boolean blockArrived(XMLDataBlock data) {
		boolean parseok = true;
		switch (currentCMD) {
		case CMD_UPDATE_AUTO:
		case CMD_UPDATE_MANUAL:
			parseok = parseUpdate(currentCMD, data);
			if (!parseok) {
				return false;
			}
			break;
		}
		return true;
	}

	/**
	 * Expects an rss root whose version and wapurl children give the server version number and the
	 * download page. Any other root, or any exception, returns false.
	 */
	private boolean parseUpdate(int cmd, XMLDataBlock data) {
		try {
			if (!data.getTagName().equals("rss")) {
				return false;
			}
			Vector childvc = data.getChildBlocks();
			String mav = null;
			String newurl = null;
			if (childvc != null) {
				for (int i = 0; i < childvc.size(); i++) {
					XMLDataBlock item = (XMLDataBlock) childvc.elementAt(i);
					if (item.getTagName().equals("version")) {
						mav = item.getText();
					} else if (item.getTagName().equals("wapurl")) {
						newurl = item.getText();
					}
					item.close();
				}
			}
			data.close();
			String ov = SinawidgetMIDlet.instance
					.getAppProperty("MIDlet-Version");
			setWait(false);

			// The MIDlet version "1.2.3" becomes 10000 + 200 + 3 = 10203, and a server version of
			// "10204" is larger, so the prompt shows. A missing part or a non-number leaves j at
			// 0, so no prompt appears.
			String[] s = Tools.slip(ov, ".");
			int i = 100000;
			int j = 0;
			try {
				i = Integer.parseInt(s[0]) * 10000
						+ Integer.parseInt(s[1]) * 100 + Integer.parseInt(s[2]);
				j = Integer.parseInt(mav);
			} catch (Exception e) {
			}

			if (j > i) {
				showUpdateConfig = true;
				updateURL = newurl;
			} else {
				// Only the manual check reports that nothing is newer. The automatic check stays
				// silent.
				if (cmd == CMD_UPDATE_MANUAL) {
					showAlert("已是最新版本!");
				}
			}
			currentStage.render();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public void initProxy() {
		setInitHttpEngine(true);
		httpEngine.testLink();
	}

	/**
	 * currentCMD is set first because the XML engine calls blockArrived while parsing.
	 * CMD_RECOMMAND replies are plain UTF-8 text: a "+OK" reply shows the text after four
	 * characters, and any other reply after five. Any exception ends the wait and returns false.
	 */
	public boolean receiveHttpResponse(int httpid, int type, byte[] dis) {
		boolean parseok = true;
		try {
			currentCMD = httpid;
			switch (currentCMD) {
			case CMD_UPDATE_AUTO: {
				parseok = xmlEngine.receiveHttpResponse(dis, this);
				break;
			}
			case CMD_UPDATE_MANUAL: {
				parseok = xmlEngine.receiveHttpResponse(dis, this);
				break;
			}
			case CMD_RECOMMAND: {
				String s = new String(dis, "UTF-8");
				if (s.startsWith("+OK")) {
					showAlert(s.substring(4));
				} else {
					showAlert(s.substring(5));
				}
				setWait(false);
				currentStage.render();
				return true;
			}
			default:
				parseok = xmlEngine.receiveHttpResponse(dis, this);
				break;
			}
			if (!parseok) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			setWait(false);
		
			return false;
		}

	}

	/**
	 * Every HTTP failure shows the same network alert and ends the wait, whatever the request id.
	 */
	public void handleHttpError(int httpid, String errostr) {
		showAlert("网络连接失败！请尝试在帐户页重置网络。");
		setWait(false);
	}

	/**
	 * Needs turnStage set and currentStage already shifted right by G.W, as changeStage arranges.
	 * Otherwise both views paint into the same half.
	 */
	private void makeBuffer() {
		bufferImage = Image.createImage(G.W * 2, G.H - 23);
		Graphics bg = bufferImage.getGraphics();
		bg.setFont(G.SHOW_FONT);
		currentStage.paint(bg);
		turnStage.paint(bg);
	}

	public void destroyApp() {
		clearCache();
		AbstractBowenList.clearImages();
		if (currentStage != null) {
			currentStage.destroy();
		}
	}

	

	/**
	 * Only reaches the current view, and only when its viewID equals id. Updates for views not on
	 * screen are dropped.
	 */
	public void updateView(int id, int msgType) {
		if (currentStage != null) {
			if (currentStage.viewID == id) {
				loadString = "正在初始化界面";
				currentStage.update(msgType);
			}
		}
	}

	public void alertKeyPressed(int keyCode,String name) {
		// Alerts are told apart by the name they were created with in the show methods above.
		if ("confirm".equals(name) || "guanyu".equals(name)) {
			byte keyType = Tools.keyCompare(keyCode);
			switch (keyType) {
			case Tools.KEY_SOFTLEFT:
			case Tools.KEY_FIRE:
				closeAlert();
				break;
			}
		} else if ("alert".equals(name)) {
			// After a camera session, a plain alert resets the display and the isCamera flag
			// before closing.
			if (Client4widget.isCamera) {
				SinawidgetMIDlet.display.setCurrent(null);
			Client4widget.isCamera=false;
			}
			closeAlert();
		} else if ("netClose".equals(name)) {
			byte keyType = Tools.keyCompare(keyCode);
			switch (keyType) {
			case Tools.KEY_SOFTLEFT:
			case Tools.KEY_FIRE:
				// No break here: exiting to the widget falls through, so both exit and refusal
				// clear needClose and close the dialog.
				SinawidgetMIDlet.instance.showWidget();
			case Tools.KEY_SOFTRIGHT:
				needClose = false;
				closeAlert();
				break;
			}
		}else if ("regalert".equals(name)) {
			byte keyType = Tools.keyCompare(keyCode);
			switch (keyType) {
			case Tools.KEY_SOFTLEFT:
			case Tools.KEY_FIRE:
				closeAlert();
				// The alert is closed first, and then registration is opened with the current view
				// pushed for back().
				changeStageWithId(0, REG_VIEW, 0, false);
				break;
			case Tools.KEY_SOFTRIGHT:
				closeAlert();
				break;
			}
		}
	}

	public void addBowen(String content, byte[] pic) {
		dm.addBowen(content, pic);
	}

	public void makeMd5(String uid) {
		// Hashes the uid with a fixed suffix, takes eight hex characters at positions 1, 5, 2, 10,
		// 17, 9, 25 and 27 in that order, and stores them lowercased in the static md5. This needs
		// a hash string of at least 28 characters.
		MD5 md5 = new MD5();
			String psw = md5.getMD5ofStr(uid
					+ "YOUR_SIGN_SALT");
			StringBuffer sb = new StringBuffer();
			sb.append(psw.charAt(1));
			sb.append(psw.charAt(5));
			sb.append(psw.charAt(2));
			sb.append(psw.charAt(10));
			sb.append(psw.charAt(17));
			sb.append(psw.charAt(9));
			sb.append(psw.charAt(25));
			sb.append(psw.charAt(27));
		ClientManager.md5 = sb.toString().toLowerCase();
	}

	public void getUser(String webName) {
		dm.getUser(webName);
	}

	public void quit() {
		// Reuses the netClose name so that its keys take the exit branch of alertKeyPressed.
		showDialog("netClose", "是否退出微博？", this);
	}

	public void backToMyList() {
		// Empties the history, so back() from the list only re-renders it. Nothing is rendered
		// here.
		viewStack.clear();
		currentStage=new BowenListView(this, dm.getBowenListModel());
	}

	/**
	 * Matches on gsid, and the first match wins. With no match, currentAccount and md5 keep their
	 * old values.
	 */
	public void setCurrentUser(String userid) {
		AccountListModel  alm = dm.getAccountListModel();
		Account account;
		for(int i=0;i<alm.account.size();i++){
			account=(Account) alm.account.elementAt(i);
			if(userid.equals(account.gsid)){
				currentAccount=account;
				if (currentAccount.uid!=null) {
					makeMd5(currentAccount.uid);
				}
				return;
			}
		}
	}
}
