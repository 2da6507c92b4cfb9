/*
 * Runs an idle-screen widget and routes its commands, the refresh-interval list and files from the
 * content handler registry. A login through myAccount copies the account's session fields into
 * loginInfo and saves them. It then wakes a TimerThread that polls for due refreshes, and
 * readNetWork passes the stored gsid to the network thread. A received file: URL is scaled to JPEG
 * and posted with that gsid. All three listener callbacks first call showWidget when a full-screen
 * canvas is open, and startApp must run first because it creates the widget, holder, image form
 * and loginInfo they use.
 */
package com.sonyericsson.sina.widget;

import com.sina.weibo.Client4widget;
import com.sina.weibo.ClientManager;
import com.sina.weibo.data.Account;
import com.sonyericsson.lcdui.IdleItem;
import com.sonyericsson.sina.img.ImageComForm;
import com.sonyericsson.sina.util.DynamicItem;
import com.sonyericsson.sina.util.LoginData;
import com.sonyericsson.sina.util.LoginDataAccess;
import com.sonyericsson.sina.util.NetworkThread;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SinawidgetMIDlet extends MIDlet  implements RequestListener, ItemCommandListener,
									CommandListener {

	private SinaWidget widget;

	public static Display display;

	public ItemHolder holder;

	LoginData loginInfo;

	private TimerThread timerThread;

	public NetworkThread networkThread;

	/**
	 * Static reference to the running MIDlet, set in the constructor.
	 */
	public static SinawidgetMIDlet instance;
	private ImageComForm imgf;

	private List listRefreshSet=null;

	private ContentHandlerServer server;
    public SinawidgetMIDlet() {
        super();
    	instance = this;
    	display = Display.getDisplay(this);
    }


    /**
     * Cleanup runs only when stored login data exists: the client manager and Client4widget are
     * shut down and the login record store is deleted.
     */
    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
		if (LoginDataAccess.loginDataExists())
		{
			ClientManager.getInstance().destroyApp();
			Client4widget.desdroy();
			LoginDataAccess.deleteRecordStore();
		}
    }


    protected void pauseApp() {
    }

    /**
     * The widget's listeners and the refresh list's listener are set before IdleItem.setOnDisplay
     * shows the widget.
     */
    protected void startApp() {

        imgf = new ImageComForm("");
        widget = new SinaWidget();
        holder = ItemHolder.getInstance();
    	networkThread = new NetworkThread();
    	widget.setMcListener(holder);
    	widget.setItemCommandListener(this);
    	widget.listRefreshSet.setCommandListener(this);
        IdleItem.setOnDisplay(display, widget);

        String classname = super.getClass().getName();
        try
        {
        // The server is looked up by this class's name; if that fails, server stays null and
        // handleRequests returns at once.
        server = Registry.getServer(classname);
        server.setListener(this);
        }catch(Exception e){e.printStackTrace();
        }
        loginInfo = new LoginData();
        // Starts logged out until myAccount supplies a session.
        holder.isLogin  = false;
    }

    /**
     * A null account is ignored. Otherwise the gsid, nick and pass are saved, and updateStatus
     * sets holder.isLogin before the timer is woken, so its loop goes on to poll.
     */
    public void myAccount(Account account) {
    	if(account != null) {
    		loginInfo.gsid = account.gsid;
    		loginInfo.strLogin = account.nick;
    		loginInfo.strPassword = account.pass;
    		loginInfo.bNetPrompt = true;
    		loginInfo.bStorePassword = true;
    		LoginDataAccess.writeConfig(loginInfo);
    		updateStatus();
    		// The first login creates the timer and runs it on a new Thread; later logins reuse
    		// it.
    		if(timerThread == null){
    			timerThread = new TimerThread(this);
    			new Thread(timerThread).start();
    		}

    		if(!timerThread.isAlive ())timerThread.start();
    		// A notify is sent only when the timer is outside its check step, which wakes it from
    		// its logged-out wait().
    		if(!timerThread.isRunning){
    			synchronized (timerThread) {
    				timerThread.notify();
    			}
    		}
    	}
    }

    /**
     * Converts nAutoUpdateFrequency from seconds to minutes and picks the list index. For example,
     * 600/60 = 10 gives 2, and the "never" value 2592000/60 = 43200 gives 0. Unmatched values
     * leave setRe unchanged.
     */
    private void updateSetRe()
	{
		int nUp = loginInfo.nAutoUpdateFrequency/60;
		switch(nUp)
    	{
    	case 5://5mins
    		widget.setRe=1;
    		 break;
    	case 10://10mins
    		widget.setRe=2;
    		break;
    	case 30://30mins
    		widget.setRe=3;
    		break;
    	case 60://1hour
    		widget.setRe=4;
    		break;
    	case 43200://never
    		widget.setRe=0;
    		break;
    	default:
    		break;
    	}
	}

	/**
	 * Tears down the full-screen client: it clears the display, stops the canvas loop through
	 * run=false, drops the canvas and destroys the client manager. Callers check mainCanvas for
	 * null first because this line dereferences it.
	 */
	public void showWidget() {
		display.setCurrent(null);
		Client4widget.mainCanvas.run=false;
		Client4widget.mainCanvas=null;
		ClientManager.getInstance().destroyApp();
		System.gc();
	}

	static boolean Debug = false;
	int selectedIndexImg;

	/**
	 * The returned null becomes the response arguments of every finished invocation.
	 */
	public String[] handleRequest() {
		return null;
	}

	/**
	 * Drains all queued invocations with non-blocking getRequest(false) until none remain. Each
	 * one is finished with OK, including non-file URLs and files whose processing threw.
	 */
	public void handleRequests() {
		if (server == null) {
			return;
		}
		Invocation invoc;
		do {
			invoc = server.getRequest(false);
			if (invoc != null) {
				String url;
				String[] out;
				url = invoc.getURL();
				out = handleRequest();
			if(url.startsWith("file:"))
				{
				FileConnection fc = null;
				try
				{
					// Cleared first so a failed read leaves no stale photo behind.
					imgf.photoData = null;
					InputStream is = null;
					fc = (FileConnection) Connector.open(url);
					is = fc.openInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The target size comes from the form's size tables at the phone size type
					// index.
					this.scaleImage(is,baos,true,imgf.sizeX[imgf.DATA_phoneSizeType],
							imgf.sizeY[imgf.DATA_phoneSizeType]);
					imgf.photoData = baos.toByteArray();					
					// Marks the post as carrying a camera image before sending.
					Client4widget.isCamera=true;
					Client4widget.sendWeibo(loginInfo.gsid, imgf.photoData);
					is.close();
					is = null;
					baos.close();
					baos = null;
				}catch(Exception e){e.printStackTrace();
				}finally{
					try{if(fc != null)fc.close();}catch(Exception e){}
				}
				}
					if (invoc.getResponseRequired()) {
						invoc.setArgs(out);
					}
					server.finish(invoc, Invocation.OK);
			}
		} while (invoc != null);
	}
	/**
	 * Encodes the input to JPEG at quality 75 with the target box rotated to the image's
	 * orientation. Errors are printed and swallowed, so os may stay empty.
	 */
	public void scaleImage(InputStream is, OutputStream os, boolean maintainAspectRatio,
			int targetWidth, int targetHeight)
	        {
			try{

					// Create a media processor with JPEG encoder
					MediaProcessor processor = GlobalManager.createMediaProcessor("image/jpeg");
					// Set input
					processor.setInput(is, is.available());
					// Set output. The encoded data is written to the given stream
					processor.setOutput(os);

					// Set ImageTransformControl
					ImageTransformControl transform = (ImageTransformControl)
						processor.getControl(
						"javax.microedition.amms.control.imageeffect.ImageTransformControl");
					// Set ImageFormatControl
					ImageFormatControl format = (ImageFormatControl)
						processor.getControl("javax.microedition.amms.control.ImageFormatControl");

					// Enable transformations
					transform.setEnabled(true);
					// Calculate target height or width

					int sourceWidth = transform.getSourceWidth();
					int sourceHeight = transform.getSourceHeight();
					int targetW = targetWidth;
					int targetH = targetHeight;
					imgf.horizontalMode = true;
					// A portrait source swaps the target box and clears horizontalMode. For
					// example, a 1200x1600 source with a 640x480 target becomes 480x640, and the
					// aspect step then gives targetW = 640*1200/1600 = 480.
					if (sourceWidth < sourceHeight) {
						imgf.horizontalMode = false;
						// Swap target width and height
						int temp = targetW;
						targetW = targetH;
						targetH = temp;
					}

					// Taking into account the source image aspect ratio
					if (maintainAspectRatio && sourceWidth > sourceHeight) {
						// Landscape keeps the target width: a 1600x1200 source into 640x480 gives
						// targetH = 640*1200/1600 = 480. Integer division truncates.
						targetH = targetW * sourceHeight / sourceWidth;
					} else if (maintainAspectRatio) {
						// Square sources also land here: 1000x1000 into 640x480 gives targetW =
						// 480, so the result is 480x480.
						targetW = targetH * sourceWidth / sourceHeight;
					}

					// Set source rectangle
					transform.setSourceRect(0, 0, sourceWidth, sourceHeight);
					// Set target size
					transform.setTargetSize(targetW, targetH, 0);
					format.setFormat("image/jpeg");
					
					// JPEG quality
					format.setParameter("quality", 75);
					processor.complete();

			}
			catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Closes any full-screen canvas and the refresh list before processing the queued files.
	 */
	public void invocationRequestNotify(ContentHandlerServer server) {
		if(Client4widget.mainCanvas!=null)
		{
			showWidget();
		}
		display.setCurrent(null);
		listRefreshSet = null;
		handleRequests();
	}

	public void updateStatus(){

		if (isLogin()){
			holder.isLogin = true;
		} else holder.isLogin  = false;

		widget.updateCommand();

	}

	/**
	 * Logged in means loginInfo holds a non-null, non-empty gsid.
	 */
	private boolean isLogin()
	{
		if (loginInfo != null &&loginInfo.gsid!= null && !loginInfo.gsid.equals("")){
			return true;
		}
		else return false;
	}

	public void commandAction(Command cmd, Displayable disp) {
		if(Client4widget.mainCanvas!=null)
		{
			showWidget();
		}
		// Only backCmd on the refresh list acts; the selection is saved as an interval in seconds.
		if (disp.equals(listRefreshSet)) {
			if (cmd.equals(widget.backCmd)) {
				int selectedIndex = widget.listRefreshSet.getSelectedIndex();
				// If the timer loop has ended, it is marked alive and restarted on a new Thread.
				if(!timerThread.isAlive )
							{
								timerThread.isAlive = true;
								new Thread(timerThread).start();
							}
				switch (selectedIndex) {

				// "Never" closes the timer and stores 30 days, 2592000 seconds, which updateSetRe
				// maps back to index 0.
				case 0:
					timerThread.close();
					loginInfo.nAutoUpdateFrequency = 30*24*60*60;
					LoginDataAccess.writeConfig(loginInfo);
					break;
				case 1:
					loginInfo.nAutoUpdateFrequency = 300;
					LoginDataAccess.writeConfig(loginInfo);
					break;
				case 2:
					loginInfo.nAutoUpdateFrequency = 600;
					LoginDataAccess.writeConfig(loginInfo);
					break;
				case 3:
					loginInfo.nAutoUpdateFrequency = 1800;
					LoginDataAccess.writeConfig(loginInfo);
					break;
				case 4:
					loginInfo.nAutoUpdateFrequency = 3600;
					LoginDataAccess.writeConfig(loginInfo);
					break;
				default:
					break;
				}
				// Keeps the widget's selected index in step with the stored interval.
				updateSetRe();
				display.setCurrent(null);
				listRefreshSet = null;
			}
		}else if(disp.equals(imgf)){
		}
	}


	public void commandAction(Command cmd, Item item) {
		if(Client4widget.mainCanvas!=null)
		{
			showWidget();
		}
		if(item.equals(imgf.cgSizeOfImage))
		{
			selectedIndexImg = imgf.cgSizeOfImage.getSelectedIndex();
		}
		// Each widget command is dispatched by identity against the widget's command fields.
		if (item != null && item.equals(widget)) {

			if (cmd.equals(widget.backCmd)) {
				widget.go2SmallMode();
			}

			else if ( cmd.equals(widget.viewCmd)) {//display the fullScreen mode

					Client4widget.isCamera=false;
				if (!isLogin())
				{
					Client4widget.gotoLogin();
				}
				else{
					// An empty holder opens the list at index 0; otherwise it opens at the focused
					// item.
					DynamicItem dItem =  holder.get(0);
					if(dItem == null)
						Client4widget.gotoViewList(loginInfo.gsid,0);
					else Client4widget.gotoViewList(loginInfo.gsid,holder.getFocusedIndex());
					ItemHolder.mode = SinaItemPresenter.MODE_FULLSCREEN;

				}

			}
			else if (cmd.equals(widget.refreshCmd)) {//the widgetItem call this function triggers reading network command
				readNetWork();
			}
			else if (cmd.equals(widget.refreshSetCmd)) {
				// The list is kept in listRefreshSet so the Displayable handler can recognise it.
				display.setCurrent(null);
				listRefreshSet = widget.listRefreshSet;
				display.setCurrent(listRefreshSet);

			}
			else if (cmd.equals(widget.updateBlogCmd)) {
				try{
					// A null image means a text-only post; any Throwable is printed, not rethrown.
					Client4widget.sendWeibo(loginInfo.gsid,null);
				}catch(Throwable b){System.out.println("sendweibo: " + b.toString());}
			}

		}
	}

	public void readNetWork() {
		readNetWork(false);
	}

	public void readNetWork(boolean isImage) {
		// Uses whatever gsid is current, which is null or empty when logged out.
		networkThread.trigRead(loginInfo.gsid, isImage);
	}

	/**
	 * Only the logged-in user's gsid triggers the reset: the stored login is deleted, loginInfo is
	 * replaced with a blank one and the widget commands are refreshed.
	 */
	public void deleteUser(String gsid) {
		if (gsid != null && gsid.equals(loginInfo.gsid)) {
			LoginDataAccess.deleteRecordStore();
			loginInfo = new LoginData();
			holder.isLogin  = false;
			widget.updateCommand();
		}
	}

}
