/*
 * Runs one background worker thread that empties a priority-ordered queue of HTTP requests and
 * passes each response body or error to the request's HttpListener. Callers add work through
 * HttpRequest or the HttpConnect overloads, which rewrite the URL, wrap it in an HttpTask and
 * place it with insertTask. run polls every 300 ms, can probe whether the network needs the
 * gateway proxy, then takes tasks from the head and calls doHttpSend, retrying up to each task's
 * reconnMaxNum. The static useProxy flag chooses a direct request or one through the proxy with an
 * X-Online-Host header; saveProxy stores it and loadProxy restores it. The flags sending,
 * downloading and canceling are shared between caller threads and the worker.
 */
package com.sina.http;

import com.sina.net.HttpConnectionFactory;
import com.sina.net.SocketHttpConnection;
import com.sina.weibo.ClientManager;
import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HttpEngine extends Thread {

	/**
	 * Pending tasks, highest priority first; insertTask and the removal in run both lock on this
	 * Vector.
	 */
	public Vector taskList;
	private boolean keepLiving = true;
	private static HttpEngine instance;
	public String[] requestPropertyName;
	public String[] requestPropertyValue;
	/**
	 * Priority values compared by insertTask; a larger number is served earlier.
	 */
	public static byte HIGH = 2;
	public static byte LOW = 1;
	private HttpConnection conn = null;
	/**
	 * True while run is emptying the queue; isConnecting reads it.
	 */
	private boolean downloading;
	/**
	 * Set by cancelHttpRequest and cleared by the first check in doHttpSend that sees it.
	 */
	private boolean canceling;
	/**
	 * True while a request or the link probe is running; run takes no new task while it is set.
	 */
	private boolean sending;
	/**
	 * Static, so the warm-up request in doHttpSend happens once per class load, not once per
	 * engine.
	 */
	public static boolean fistConnect = true;
	/**
	 * Attempt limit for tasks queued through the HttpConnect overloads that ask for it; HttpTask
	 * otherwise defaults to 1.
	 */
	private static final byte reconMaxNum = 4;
	public static final int HTTP_TIMEOUT = 180000;
	/**
	 * Set by testLink; on its next pass run does the direct-then-proxy probe once and clears it.
	 */
	private boolean testlink;
	/**
	 * Chosen by the probe in run and stored by saveProxy; true sends requests through CMCC_PROXY.
	 */
	public static boolean useProxy = false;
	public static final String CMCC_PROXY = "10.0.0.172:80";

	private WeiboTask weiboTask;

	/**
	 * Restores the stored proxy choice, if a record exists, before the worker starts.
	 */
	private HttpEngine() {
		taskList = new Vector();
		setPriority(Thread.MIN_PRIORITY);
		if (haveProxy()) {
			loadProxy();
		}
	}

	/**
	 * The first call creates the engine and starts its worker thread; later calls return the same
	 * instance.
	 */
	public static HttpEngine getInstance() {
		if (instance == null) {
			instance = new HttpEngine();
			instance.start();
		}
		return instance;
	}

	/**
	 * Only ends the loop in run; a request already running finishes first.
	 */
	public void Close() {
		keepLiving = false;
	}

	public void testLink() {
		testlink = true;
	}

	/**
	 * True while anything is queued or run is still inside its drain loop.
	 */
	public boolean isConnecting() {
		synchronized (taskList) {
			return !taskList.isEmpty() || downloading;
		}
	}

	/**
	 * Removes queued tasks with the same id, then inserts before the first task of strictly lower
	 * priority, so equal priorities stay in arrival order. Both loops start at index 1, so the
	 * head task is never removed or overtaken. Example: queue [A(1), B(2), C(1)] plus new D(2)
	 * gives [A, B, D, C].
	 */
	private void insertTask(HttpTask newTask) {
		synchronized (taskList) {
			for (int i = 1; i < taskList.size(); i++) { // delete the same task
				HttpTask task = (HttpTask) taskList.elementAt(i);
				if (task.getId() == newTask.getId()) {
					taskList.removeElementAt(i);
					// Step back so the element shifted into slot i is checked as well.
					i--;
				}
			}

			for (int i = 1; i < taskList.size(); i++) {
				HttpTask task = (HttpTask) taskList.elementAt(i);
				if (newTask.getPriority() > task.getPriority()) {
					taskList.insertElementAt(newTask, i);
					return;
				}
			}
			taskList.addElement(newTask);
		}
	}

	/**
	 * Queues a binary (multipart) task with the URL unchanged and the default single attempt; URLs
	 * shorter than six characters are rejected.
	 */
	public void HttpRequest(int id, String url, byte[] sendbytes, HttpListener listener, ErrorReport report, byte priority) {
		if (url.length() < 6) {
			throw new IllegalArgumentException("url=" + url);
		}

		HttpTask task = new HttpTask(id, 0, url, sendbytes, listener, report, priority);
		task.setBinary();
		insertTask(task);
		synchronized (this) {
			notify();
		}
	}

	public boolean HttpConnect(int id, int newparameter, String url, String utfstr, HttpListener listener, byte priority) {
		return HttpConnect(id, newparameter, url, utfstr, listener, null, priority, true);
	}

	/**
	 * Rewrites the URL, encodes utfstr as the request body and queues the task; it returns false
	 * only if encoding or queuing throws.
	 */
	public boolean HttpConnect(int id, int newparameter, String url, String utfstr, HttpListener listener, ErrorReport report, byte priority, boolean useReconMaxNum) {
		if (url.length() < 6) {
			throw new IllegalArgumentException("url=" + url);
		}

		if (url.startsWith("http://")) { // strip repeated "http://" prefixes inside the url
			String temp = url.substring(7);
			while (temp.indexOf("http://") > 0) {
				temp = temp.substring(0, temp.indexOf("http://")) + temp.substring(temp.indexOf("http://") + 7);
			}
			url = "http://" + temp;
		}
		// Only .php URLs get the from parameter, and all of them except login.php also get the
		// client tag and ClientManager.md5; with no query string a "?" is added first, so "x.php"
		// becomes "x.php?&from=...".
		if (url.indexOf(".php") > 0) {
			if (url.indexOf("?") < 0) {
				url += "?";
			}
			url += "&from=" + SinawidgetMIDlet.instance.getAppProperty("WEIBO-FROM");

			if (url.indexOf("login.php") < 0) {
				url += "&c=java&s=" + ClientManager.md5;
			}
		}

		try {
			byte[] postData;
			if (utfstr != null) {
				byte[] tmp = null;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				// writeUTF throws if the encoded string is longer than 65535 bytes; the catch
				// below then makes this call return false.
				dos.writeUTF(utfstr.toString());
				dos.close();
				bos.close();

				// drop the two-byte length prefix written by writeUTF
				tmp = bos.toByteArray();
				// An empty utfstr therefore gives a zero-length but non-null body, which still
				// makes doHttpSend send a POST.
				postData = new byte[tmp.length - 2];
				System.arraycopy(tmp, 2, postData, 0, postData.length);
			} else {
				postData = null;
			}
			HttpTask task = new HttpTask(id, newparameter, url, postData, listener, report, priority);
			// Without this flag the task keeps HttpTask's default of one attempt.
			if (useReconMaxNum) {
				task.reconnMaxNum = reconMaxNum;
			}
			insertTask(task);
		} catch (Exception e) {
			return false;
		}

		synchronized (this) {
			notify();
		}

		return true;
	}

	/**
	 * Queues a HIGH-priority binary task with four attempts; unlike the other overloads it always
	 * appends the parameters, skips the URL length check and ignores failures.
	 */
	public void HttpConnect(int id, String url, byte[] data, HttpListener listener) {
		if (url.indexOf("?") < 0) {
			url += "?";
		}
		url += "&c=java&s=" + ClientManager.md5 + "&from=" + SinawidgetMIDlet.instance.getAppProperty("WEIBO-FROM");

		try {
			HttpTask task = new HttpTask(id, 0, url, data, listener, null, HIGH);
			task.reconnMaxNum = reconMaxNum;
			task.setBinary();
			insertTask(task);
		} catch (Exception e) {
		}
	}

	/**
	 * Same URL rewriting as the string overload, except that the parameters go on every URL, not
	 * only .php ones; the body is sent as multipart with HIGH priority and four attempts.
	 */
	public boolean HttpConnect(int id, int newparameter, String url, byte[] data, HttpListener listener) {
		if (url.length() < 6) {
			throw new IllegalArgumentException("url=" + url);
		}

		if (url.startsWith("http://")) { // strip repeated "http://" prefixes inside the url
			String temp = url.substring(7);
			while (temp.indexOf("http://") > 0) {
				temp = temp.substring(0, temp.indexOf("http://")) + temp.substring(temp.indexOf("http://") + 7);
			}
			url = "http://" + temp;
		}

		if (url.indexOf("?") < 0) {
			url += "?";
		}
		url += "&from=" + SinawidgetMIDlet.instance.getAppProperty("WEIBO-FROM");

		if (url.indexOf("login.php") < 0) {
			url += "&c=java&s=" + ClientManager.md5;
		}

		try {
			HttpTask task = new HttpTask(id, newparameter, url, data, listener, null, HIGH);
			task.reconnMaxNum = reconMaxNum;
			task.setBinary();
			insertTask(task);
		} catch (Exception e) {
			return false;
		}

		synchronized (this) {
			notify();
		}

		return true;
	}

	public void run() {
		while (keepLiving) {
			try {
				synchronized (this) {
					try {
						// Each pass sleeps 300 ms and then checks for work, so a queued task is
						// picked up on the next pass.
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
				}

				if (testlink) { // probe a direct connection first, then the proxy
					testlink = false;
					sending = true;
					String requestURL = "http://mobile.microblog.example/interface/f/ttt/v2/login.php";

					try {
						conn = (HttpConnection)Connector.open(requestURL, Connector.READ_WRITE, true);

						// Reading the response code and draining the body forces a full round
						// trip; any exception leaves sending true, which marks the direct attempt
						// as failed.
						conn.getResponseCode();
						InputStream is = conn.openInputStream();
						byte[] buf = new byte[128];
						while (true) {
							int availSize = is.read(buf, 0, buf.length);
							if (availSize == -1) {
								break;
							}
						}
						try {
							is.close();
							is = null;
						} catch (Exception e) {
						}

						useProxy = false;
						saveProxy();
						ClientManager.setInitHttpEngine(false);
						sending = false;
					} catch (Exception e) {
					} finally {
						if (conn != null) {
							try {
								conn.close();
							} catch (Exception e) {
							}
						}
					}

					synchronized (this) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}

					if (sending) { // direct connection failed, try through the proxy
						try {
							String toserver = null;
							String serverpath = "";
							// Splits host from path after the seven-character scheme: the path
							// goes to the proxy and the host into the X-Online-Host header.
							int slashIndex = requestURL.indexOf('/', 7);
							if (slashIndex >= 0) {
								toserver = requestURL.substring(7, slashIndex);
								serverpath = requestURL.substring(slashIndex);
							} else {
								toserver = requestURL;
							}

							String httpurl = "http://" + CMCC_PROXY + serverpath;
							conn = (HttpConnection) Connector.open(httpurl, Connector.READ_WRITE, true);
							conn.setRequestProperty("X-Online-Host", toserver);

							conn.getResponseCode();
							InputStream is = conn.openInputStream();
							byte[] buf = new byte[128];
							int availSize;
							while (true) {
								availSize = is.read(buf, 0, buf.length);
								if (availSize == -1) {
									break;
								}
							}
							try {
								is.close();
								is = null;
							} catch (Exception e) {
							}

							useProxy = true;
							saveProxy();
							ClientManager.setInitHttpEngine(false);
							sending = false;
						} catch (Exception e) {
						} finally {
							if (conn != null) {
								try {
									conn.close();
								} catch (Exception e) {
								}
							}
						}

						synchronized (this) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						}
					}

					if (sending) { // neither way worked
						sending = false;
						ClientManager.initFailed = true;
						ClientManager.setInitHttpEngine(false);
					}
				}

				// sendWeibo runs on the worker thread before the queue is emptied.
				if (weiboTask != null) {
					sendWeibo(weiboTask);
					weiboTask = null;
				}

				// Loops until the queue is empty; a task is taken only when no other send is
				// running.
				while (taskList.size() > 0) {
					downloading = true;
					if (!sending) {
						int i;
						HttpTask task;
						synchronized (taskList) {
							// The task leaves the list under the lock before it is sent, so a new
							// task with the same id is queued instead of replacing it.
							task = (HttpTask) taskList.elementAt(0);
							taskList.removeElementAt(0);
							i = 0;
						}

						// retry until the task succeeds or the retry limit is reached
						while (i < task.reconnMaxNum && (sending || !doHttpSend(task))) {
							Thread.sleep(100);
							i++;
						}
					}

					downloading = false;
				}
			} catch (Throwable e) {
				// A SecurityException ends the worker for good; any other Throwable drops the
				// current pass and the loop goes on.
				if (e.getClass().getName().equals("java.lang.SecurityException")) {
					keepLiving = false;
					return;
				}

				downloading = false;
			}
		}
	}

	public void clearRequestParameter() {
		requestPropertyName = null;
		requestPropertyValue = null;
	}

	/**
	 * Only raises the flag and always returns false; if no request is running, the flag stays set
	 * and the next doHttpSend call drops its task.
	 */
	public boolean cancelHttpRequest() {
		canceling = true;

		return false;
	}

	private String getAbsolutUrl(String url1, String url2) {
		int slashIndex = url1.indexOf('/', 7);
		String toserver;
		if (slashIndex >= 0) {
			toserver = url1.substring(0, slashIndex);
		} else {
			toserver = url1;
		}

		return toserver + url2;
	}

	/**
	 * Posts a multipart upload over a socket connection from HttpConnectionFactory, using the
	 * proxy when useProxy is set, and reports to the listener with task id 3 and parameter 0. A
	 * non-200 status returns false without calling the listener; an exception calls it with null
	 * data.
	 */
	private boolean sendWeibo(WeiboTask weibo) {
		byte connType = HttpConnectionFactory.CONNTYPE_SOCKET_HTTP;
		String proxyAddr = "10.0.0.172";
		int proxyPort = 80;
		SocketHttpConnection socketconn = null;
		InputStream is = null;
		try {
			socketconn = (SocketHttpConnection)HttpConnectionFactory.getConnection(weibo.getUrl(), connType, useProxy, proxyAddr, proxyPort);
			socketconn.setRequestMethod("POST");
			socketconn.setRequestProperty("Content-Type", "multipart/form-data, boundary=---------------------------7d33a816d302b6");
			socketconn.setRequestProperty("Content-Length", String.valueOf(weibo.getData().length));
			socketconn.setSendData(weibo.getData());

			// ClientManager.loadString holds the progress text shown while uploading, downloading
			// and parsing.
			ClientManager.loadString = "正在上传图片";
			int recode = socketconn.getResponseCode();
			if (recode != HttpConnection.HTTP_OK) {
				return false;
			}
			else {
				ClientManager.loadString = "正在下载数据";
				is = socketconn.openDataInputStream();
				byte[] receivedData = null;
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				byte[] buf = new byte[128];
				while (true) {
					int availSize;
					availSize = is.read(buf, 0, buf.length);
					if (availSize == -1) {
						break;
					}
					byteOut.write(buf, 0, availSize);
				}
				ClientManager.loadString = "正在解析数据";
				receivedData = byteOut.toByteArray();
				weibo.getListener().receiveHttpResponse(3, 0, receivedData);
				try {
					byteOut.close();
					byteOut = null;
				} catch (Exception e) {
				}
				return true;
			}
		} catch (Exception ex) {
			weibo.getListener().receiveHttpResponse(3, 0, null);
			return false;
		} finally {
			if (socketconn != null) {
				try {
					socketconn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socketconn = null;
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				is = null;
			}
		}
	}

    /**
     * Makes one attempt for a task and tells run whether to stop (true) or retry (false). True
     * comes on cancellation, a redirect with a location, a plain IOException, or a 200 with no
     * listener; with a listener, its own answer is returned. False comes on a non-redirect error
     * status, a redirect without a location, or a timeout.
     */
    public boolean doHttpSend(HttpTask task) {
		// A pending cancel is used up here, so this task counts as done without being sent.
		if (canceling) {
			canceling = false;
			return true;
		}

        if (fistConnect) { // warm up the network connection on the first request
			try {
				ClientManager.loadString = "正在打开网络端口";
				fistConnect = false;
				String requestURL = "http://mobile.microblog.example/interface/f/ttt/v2/login.php";
				if (useProxy) {
					String toserver = "mobile.microblog.example";
					String serverpath = "/interface/f/ttt/v2/login.php";

					String httpurl = "http://" + CMCC_PROXY + serverpath;
					conn = (HttpConnection) Connector.open(httpurl, Connector.READ_WRITE, true);
					conn.setRequestProperty("X-Online-Host", toserver);
				} else {
					conn = (HttpConnection) Connector.open(requestURL, Connector.READ_WRITE, true);
				}
				conn.getResponseCode();
				InputStream is = conn.openInputStream();
				byte[] buf = new byte[128];
				int availSize;
				while (true) {
					availSize = is.read(buf, 0, buf.length);
					if (availSize == -1) {
						break;
					}
				}
				try {
					is.close();
					is = null;
				} catch (Exception e) {
				}


				ClientManager.loadString = "正在获取连接";
				Thread.sleep(1000);
			} catch (Exception e) {
				// If the warm-up throws, true is returned, so the current task counts as done and
				// is never sent.
				return true;
			} finally {
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// Set before any I/O so run takes no further task; the finally block clears it on every
		// exit.
		sending = true;

		InputStream is = null;
		String requestURL = task.getUrl();
		byte[] postData = task.getData();
		HttpListener listener = task.getListener();
		
		String toserver = null;
		
		try {
			if (canceling) {
				ClientManager.loadString = "";
				canceling = false;
				return true;
			}
			// Through the proxy, the request goes to the proxy with the path only, and the real
			// host travels in X-Online-Host.
			if (useProxy) {
				String serverpath = "";
				int slashIndex = requestURL.indexOf('/', 7);
				if (slashIndex >= 0) {
					toserver = requestURL.substring(7, slashIndex);
					serverpath = requestURL.substring(slashIndex);
				} else {
					toserver = requestURL;
				}

				String httpurl = "http://" + CMCC_PROXY + serverpath;
				conn = (HttpConnection) Connector.open(httpurl, Connector.READ_WRITE, true);
				conn.setRequestProperty("X-Online-Host", toserver);
			} else {
				conn = (HttpConnection) Connector.open(requestURL, Connector.READ_WRITE, true);
			}

			// A non-null body makes this a POST; string bodies from HttpConnect go as
			// form-urlencoded, tasks marked by setBinary as multipart.
			if (postData != null) {
				conn.setRequestMethod(HttpConnection.POST);
				if (task.useBinary()) {
					conn.setRequestProperty("Content-Type", "multipart/form-data, boundary=---------------------------7d33a816d302b6");
					ClientManager.loadString = "正在上传图片";
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
                OutputStream os = conn.openOutputStream();
                os.write(postData);
                os.close();
				os = null;
			}
			// Cancel checks sit before connecting, after the upload and after the download.
			if (canceling) {
				ClientManager.loadString = "";
				canceling = false;
				return true;
			}
			int recode = conn.getResponseCode();
			ClientManager.loadString = "正在下载数据";
			if (recode != HttpConnection.HTTP_OK) {

				// Redirects are queued again as a new task with the same id, parameter, listener
				// and priority, not followed here. A location starting with "htt" replaces the
				// URL, one starting with "/" is resolved by getAbsolutUrl, and any other form
				// queues the original URL again. The new URL goes through HttpConnect's rewriting
				// again, and its empty string body makes it a POST with Content-Length 0.
				if (recode == HttpConnection.HTTP_TEMP_REDIRECT || recode == HttpConnection.HTTP_MOVED_TEMP || recode == HttpConnection.HTTP_MOVED_PERM) {
					String tourl = conn.getHeaderField("location");
					if (tourl != null && tourl.length() > 0) {
						if (tourl.startsWith("htt")) {
							requestURL = tourl;
						} else if (tourl.startsWith("/")) {
							requestURL = getAbsolutUrl(requestURL, tourl);
						}

						HttpConnect(task.getId(), task.getParameter(), requestURL, "", task.getListener(), (byte) task.getPriority());
						sending = false;
						return true;
					}
				} else if (listener != null) {
					// The status code goes in the first argument, with an empty message.
					listener.handleHttpError(recode, "");
				}
				// A redirect with no location also ends up here, so that case is retried.
				sending = false;
				return false;
			} else if (listener != null) {
				byte[] receivedData = null;
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				is = conn.openInputStream();
				String zip = conn.getHeaderField("content-encoding");

				// gzip-encoded bodies are not read; the listener gets null
				if (!"gzip".equals(zip)) {
					byte[] buf = new byte[128];
					int availSize;
					while (true) {
						availSize = is.read(buf, 0, buf.length);
						if (availSize == -1) {
							break;
						}
						byteOut.write(buf, 0, availSize);
					}
					receivedData = byteOut.toByteArray();
				}
				try {
					byteOut.close();
					byteOut = null;
				} catch (Exception e) {
				}
				try {
					is.close();
					is = null;
				} catch (Exception e) {
				}
				if (canceling) {
					ClientManager.loadString = "";
					canceling = false;
					return true;
				}
				ClientManager.loadString = "正在解析数据";
				// The listener's answer decides the outcome: false makes run try the task again.
				boolean result = listener.receiveHttpResponse(task.getId(), task.getParameter(), receivedData);
				sending = false;
				return result;
			} else {
				sending = false;
				return true;
			}
		} catch (InterruptedIOException iioe) {
			if (listener != null) {
				listener.handleHttpError(task.getId(), "TIMEOUT");
			}
			sending = false;
			return false;
		} catch (IOException e) {
			if (listener != null) {
				listener.handleHttpError(task.getId(), "E");
			}
			sending = false;
			return true;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException ioe) {
				}
			}
			sending = false;
		}
	}

	/**
	 * Each call adds a new one-byte record, so the store grows by one record per save.
	 */
	private void saveProxy() {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		try {
			dataOut.writeBoolean(useProxy);
		} catch (IOException e) {
		}
		byte[] data = byteOut.toByteArray();

		RecordStore recordStore;
		try {
			recordStore = RecordStore.openRecordStore("sinabookproxy", true);
			recordStore.addRecord(data, 0, data.length);
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Opens or creates the store; with no records it returns false and leaves useProxy unchanged.
	 * With no comparator the enumeration order is set by the implementation, and only the first
	 * record it yields is read. Any failure also returns false.
	 */
	public static boolean loadProxy() {
		RecordStore recordStore;
		try {
			recordStore = RecordStore.openRecordStore("sinabookproxy", true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.closeRecordStore();
				return false;
			}
			RecordEnumeration records = recordStore.enumerateRecords(null,	null, false);
			ByteArrayInputStream byteIn = new ByteArrayInputStream(recordStore.getRecord(records.nextRecordId()));
			DataInputStream dataIn = new DataInputStream(byteIn);
			useProxy = dataIn.readBoolean();
			dataIn.close();
			dataIn = null;
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opening with create set means the store exists after this call even when it returns false.
	 */
	private boolean haveProxy() {
		RecordStore recordStore;
		try {
			recordStore = RecordStore.openRecordStore("sinabookproxy", true);
			if (recordStore.getNumRecords() != 0) {
				recordStore.closeRecordStore();
				return true;
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		return false;
	}

}
