package com.sina.net;

import com.sina.core.CommonUtils;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpConnectionFactory {

	public static final byte CONNTYPE_PURE_HTTP = 0x0;

	public static final byte CONNTYPE_PURE_HTTPS = 0x1;

	public static final byte CONNTYPE_SOCKET_HTTP = 0x2;

	public static HttpConnection getConnection(String url, byte connType,
			boolean isUseProxy, String proxyHost, int proxyPort)
			throws IOException {
		HttpConnection conn = null;
		if (url.indexOf("://") < 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("http://").append(url);
			url = sb.toString();
			sb = null;
		}
		switch (connType) {
		case CONNTYPE_PURE_HTTP:
		case CONNTYPE_PURE_HTTPS:
			conn = createPureHttp(url, isUseProxy, proxyHost, proxyPort);
			break;
		case CONNTYPE_SOCKET_HTTP:
			conn = createSocketHttp(url, isUseProxy, proxyHost, proxyPort);
			break;
		default:
			break;
		}
		return conn;
	}

	private static HttpConnection createSocketHttp(String url,
			boolean isUseProxy, String proxyHost, int proxyPort) {
		HttpConnection conn = null;
		// Construction errors are printed and swallowed, so the caller gets null instead of an
		// exception.
		try {
			conn = new SocketHttpConnection(url, isUseProxy, proxyHost,
					proxyPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}

	private static HttpConnection createPureHttp(String url,
			boolean isUseProxy, String proxyHost, int proxyPort)
			throws IOException {
		// The real host is captured before the URL is rewritten, because the proxy needs it in
		// x-online-host.
		String host = CommonUtils.getUrlHost(url);
		if (isUseProxy) {
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append("http://");
			urlBuffer.append(proxyHost);
			urlBuffer.append(":");
			urlBuffer.append(proxyPort);
			urlBuffer.append("/");
			urlBuffer.append(CommonUtils.getUrlWithoutHost(url));
			url = urlBuffer.toString();
			urlBuffer = null;
		}
		// The third argument asks the platform to raise timeout exceptions.
		HttpConnection httpConn = (HttpConnection) Connector.open(url,
				Connector.READ_WRITE, true);
		if (isUseProxy) {
			httpConn.setRequestProperty("x-online-host", host);
		}
		return httpConn;
	}

}
