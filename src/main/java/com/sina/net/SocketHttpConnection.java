/*
 * Implements HttpConnection by hand over a raw socket or ssl connection, sending HTTP/1.0 requests
 * either directly or through a proxy. The constructor fixes the target host, port and request
 * path. Request headers and body bytes are held in memory until the first call that needs the
 * response, such as the response code, a header lookup or the input stream. That call runs
 * doStartWork, which connects, writes the head, the buffered body and any setSendData bytes, then
 * parses the status line and headers. The body is left unread on the returned input stream, and
 * close releases the streams and socket.
 */
package com.sina.net;

import com.sina.core.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public class SocketHttpConnection implements HttpConnection {

	private SocketConnection socket;

	private boolean isUseProxy;

	/**
	 * Request headers keyed exactly as given; Host and Connection are overwritten whenever the
	 * head is built.
	 */
	private Hashtable requestHeadTable;

	/**
	 * Response headers keyed by lowercased name; a repeated header keeps only its last value.
	 */
	private Hashtable responseHeadTable;

	private boolean isPost;

	private String url;

	private String host;

	private int port;

	private String requestUrl;

	/**
	 * Set only in the direct branch; through a proxy it stays false, so the socket is plain.
	 */
	private boolean isSSL;

	/**
	 * Becomes true only after a complete parse, so an exception midway leaves it false and the
	 * next accessor sends the request again on a new socket.
	 */
	private boolean isDoResponseReturn;

	/**
	 * Collects everything written through the output-stream methods; nothing reaches the network
	 * until the response is first requested.
	 */
	private ByteArrayOutputStream postStream;

	private DataOutputStream sendStream;

	private DataInputStream responseStream;

	private int responseCode;

	private String responseMessage;

	private UrlParts parts;

	private byte[] sendData;

	public SocketHttpConnection(String url, boolean isUseProxy,
			String proxyHost, int proxyPort) {
		requestHeadTable = new Hashtable();
		responseHeadTable = new Hashtable();
		this.url = url;
		this.isUseProxy = isUseProxy;
		postStream = new ByteArrayOutputStream();
		parts = new UrlParts(url);
		// Through a proxy the socket connects to the proxy, and X-Online-Host carries the real
		// host.
		if (isUseProxy) {
			host = proxyHost;
			port = proxyPort;
			try {
				setRequestProperty("X-Online-Host", CommonUtils.getUrlHost(url));
			} catch (IOException e) {
				e.printStackTrace();
			}
			requestUrl = CommonUtils.getUrlWithoutHost(url);
			if (!requestUrl.startsWith("/"))
				requestUrl = new StringBuffer("/").append(requestUrl)
						.toString();
		} else {
			// The URL must be at least 8 characters long here; the port is 443 for https and 80
			// otherwise.
			isSSL = url.substring(0, 8).toLowerCase().equals("https://");
			port = isSSL ? 443 : 80;
			host = CommonUtils.getUrlHost(url);
			requestUrl = CommonUtils.getUrlWithoutHost(url);
			if (!requestUrl.startsWith("/"))
				requestUrl = new StringBuffer("/").append(requestUrl)
						.toString();
		}
	}

	private class UrlParts {
		String ref;

		String query;

		String path;

		UrlParts(String file) {
			int ind = file.indexOf('#');
			ref = ind < 0 ? null : file.substring(ind + 1);
			file = ind < 0 ? file : file.substring(0, ind);
			int q = file.lastIndexOf('?');
			if (q != -1) {
				query = file.substring(q + 1);
				path = file.substring(0, q);
			} else
				path = file;
		}

		String getPath() {
			return path;
		}

		String getQuery() {
			return query;
		}

		String getRef() {
			return ref;
		}
	}

	private void checkResponse() throws IOException {
		if (!isDoResponseReturn) {
			doStartWork();
		}
	}

	private void doStartWork() throws IOException {
		socket = (SocketConnection) Connector.open((isSSL ? "ssl://"
				: "socket://") + host + ":" + port, Connector.READ_WRITE);
		// DELAY 0 turns off small-packet coalescing, and the nonzero KEEPALIVE and LINGER values
		// switch those options on.
		socket.setSocketOption(SocketConnection.DELAY, 0);
		socket.setSocketOption(SocketConnection.KEEPALIVE, 3000);
		socket.setSocketOption(SocketConnection.LINGER, 3000);
		sendStream = socket.openDataOutputStream();
		responseStream = socket.openDataInputStream();
		String head = buildRequestHead();
		sendStream.write(head.getBytes());
		// The buffered body follows the head directly. No Content-Length is added, so the server
		// sees only headers set through setRequestProperty, plus Host and Connection.
		byte[] postBuffer = postStream.toByteArray();
		sendStream.write(postBuffer, 0, postBuffer.length);
		sendStream.flush();
		if (sendData != null) {
			sendStream.write(sendData, 0, sendData.length);
			sendStream.flush();
		}
		ByteArrayOutputStream responseHeadStream = new ByteArrayOutputStream();
		String responseHead = "";
		// The first read takes up to 100 bytes at once, possibly fewer; the rest of the head is
		// then read a byte at a time so reading stops right after the detected terminator.
		byte[] firstHeadBuffer = new byte[100];
		int firstLen = responseStream.read(firstHeadBuffer, 0,
				firstHeadBuffer.length);

		if (firstLen > 0) {
			responseHeadStream.write(firstHeadBuffer, 0, firstLen);
		}
		// read byte by byte until the blank line that ends the headers
		while (true) {
			byte current = responseStream.readByte();
			responseHeadStream.write(current);
			responseHeadStream.flush();
			// Stops on CR LF CR LF or on LF LF; after a CR not followed by LF, scanning just
			// resumes. If the stream ends first, readByte throws EOFException.
			if (current == 0x0d) {
				byte next = responseStream.readByte();
				responseHeadStream.write(next);
				responseHeadStream.flush();
				if (next == 0x0a) {
					byte third = responseStream.readByte();
					responseHeadStream.write(third);
					responseHeadStream.flush();

					if (third == 0x0d) {
						byte fourth = responseStream.readByte();
						responseHeadStream.write(fourth);
						responseHeadStream.flush();
						if (fourth == 0x0a) {
							break;
						}
					}
				} else {
					continue;
				}
			} else if (current == 0x0a) {
				byte next = responseStream.readByte();
				responseHeadStream.write(next);
				responseHeadStream.flush();
				if (next == 0x0a) {
					break;
				}
			}
		}
		responseHead = new String(responseHeadStream.toByteArray());
		// A status line such as "HTTP/1.0 200 OK", split on spaces, gives the code 200 at index 1
		// and the message "OK" at index 2.
		String[] responseLines = CommonUtils.split(responseHead, "\r\n");
		String[] firstParams = CommonUtils.split(responseLines[0], " ");
		responseCode = CommonUtils.parseInt(firstParams[1]);
		responseMessage = firstParams[2];
		for (int n = 1; n < responseLines.length; n++) {
			// Lines of two characters or fewer are skipped. Names are lowercased so getHeaderField
			// can match any case.
			if (responseLines[n].length() <= 2)
				continue;
			String[] lineParams = CommonUtils.split(responseLines[n], ": ");
			if (lineParams == null || lineParams.length <= 1)
				continue;
			String headName = lineParams[0].toLowerCase();
			String headValue = lineParams[1];
			responseHeadTable.put(headName, headValue);
		}
		isDoResponseReturn = true;
	}

	/**
	 * Always HTTP/1.0 with Connection: Close, so the server ends the body by closing the socket.
	 * Header order follows the Hashtable's enumeration, not insertion order.
	 */
	private String buildRequestHead() {
		StringBuffer sb = new StringBuffer();
		sb.append(isPost ? "POST" : "GET");
		sb.append(" ");
		sb.append(requestUrl);
		sb.append(" HTTP/1.0\r\n");
		// Host is the connect target, so through a proxy it names the proxy.
		requestHeadTable.put("Host", host);
		requestHeadTable.put("Connection", "Close");
		Enumeration keyEnum = requestHeadTable.keys();
		while (keyEnum.hasMoreElements()) {
			String key = (String) keyEnum.nextElement();
			String value = (String) requestHeadTable.get(key);
			sb.append(key);
			sb.append(": ");
			sb.append(value);
			sb.append("\r\n");
		}
		sb.append("\r\n");
		String result = sb.toString();
		sb = null;
		return result;
	}

	public void setIsUseCmwapProxy(boolean isUseCmwapProxy) {
		isUseProxy = isUseCmwapProxy;
	}

	public String getHeaderField(String name) throws IOException {
		checkResponse();
		return (String) responseHeadTable.get(name.toLowerCase());
	}

	public int getResponseCode() throws IOException {
		checkResponse();
		return responseCode;
	}

	/**
	 * Returns -1 when the header is absent or not a number, and also when sending fails, because
	 * getHeaderFieldInt catches every exception.
	 */
	public long getLength() {
		int result = -1;
		try {
			result = getHeaderFieldInt("content-length", -1);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Any method other than POST, in any letter case, sends GET.
	 */
	public void setRequestMethod(String method) throws IOException {
		isPost = method.toLowerCase().equals("POST".toLowerCase());
	}

	public void setRequestProperty(String key, String value) throws IOException {
		requestHeadTable.put(key, value);
	}

	/**
	 * The same socket stream is returned by both input methods, positioned just after the response
	 * head, so reads yield the body.
	 */
	public InputStream openInputStream() throws IOException {
		checkResponse();
		return responseStream;
	}

	public DataInputStream openDataInputStream() throws IOException {
		checkResponse();
		return responseStream;
	}

	/**
	 * Each resource is nulled after closing, so a second close skips it. An exception from one
	 * close leaves the later ones open.
	 */
	public void close() throws IOException {
		if (sendStream != null) {
			sendStream.close();
			sendStream = null;
		}
		if (postStream != null) {
			postStream.close();
			postStream = null;
		}
		if (responseStream != null) {
			responseStream.close();
			responseStream = null;
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/**
	 * All body data must be written before the response is first requested, since the buffer is
	 * sent only once.
	 */
	public OutputStream openOutputStream() throws IOException {
		return postStream;
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(postStream);
	}

	/**
	 * Written after the buffered body, and only if set before the response is first requested.
	 */
	public void setSendData(byte[] data) {
		sendData = data;
	}

	public String getURL() {
		return url;
	}

	public String getProtocol() {
		return isSSL ? "https" : "http";
	}

	public String getHost() {
		return host;
	}

	public String getFile() {
		return CommonUtils.getUrlFile(url);
	}

	public String getRef() {
		return parts.getRef();
	}

	public String getQuery() {
		return parts.getQuery();
	}

	public int getPort() {
		return port;
	}

	public String getRequestMethod() {
		return isPost ? "POST" : "GET";
	}

	public String getRequestProperty(String key) {
		return (String) requestHeadTable.get(key);
	}

	public String getResponseMessage() throws IOException {
		checkResponse();
		return responseMessage;
	}

	/**
	 * These date methods always throw instead of parsing headers.
	 */
	public long getExpiration() throws IOException {
		throw new IOException("Not supported yet.");
	}

	public long getDate() throws IOException {
		throw new IOException("Not supported yet.");
	}

	public long getLastModified() throws IOException {
		throw new IOException("Not supported yet.");
	}

	/**
	 * Any failure returns Default. This includes a network error while sending, or a missing
	 * header, which makes parseInt see null.
	 */
	public int getHeaderFieldInt(String name, int Default) throws IOException {
		try {
			String value = getHeaderField(name);
			return Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Default;
	}

	public long getHeaderFieldDate(String name, long Default)
			throws IOException {
		throw new IOException("Not supported yet.");
	}

	/**
	 * Index n follows the Hashtable's enumeration order. Neither indexed lookup sends the request,
	 * so both return null until another accessor has done so.
	 */
	public String getHeaderField(int n) throws IOException {
		String value = null;
		Enumeration headerEnum = responseHeadTable.elements();
		int startIdx = 0;
		while (headerEnum.hasMoreElements()) {
			Object valueObj = headerEnum.nextElement();
			if (startIdx == n) {
				value = (String) valueObj;
				break;
			}
			startIdx++;
		}
		return value;
	}

	public String getHeaderFieldKey(int n) throws IOException {
		String key = null;
		Enumeration headerEnum = responseHeadTable.keys();
		int startIdx = 0;
		while (headerEnum.hasMoreElements()) {
			Object keyObj = headerEnum.nextElement();
			if (startIdx == n) {
				key = (String) keyObj;
				break;
			}
			startIdx++;
		}
		return key;
	}

	public String getType() {
		return "SocketHttpConnection";
	}

	/**
	 * Fixed value, not read from the response headers.
	 */
	public String getEncoding() {
		return "UTF-8";
	}

}
