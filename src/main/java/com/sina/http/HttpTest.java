/*
 * In a background thread, checks whether a request through the gateway proxy or a direct request
 * reaches a test page, saves the working choice to the record store HttpEngine reads, and tells
 * ClientManager that setup has ended. The proxy is tried first here, the reverse of HttpEngine's
 * own probe.
 */
package com.sina.http;

import com.sina.weibo.ClientManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

public class HttpTest {
	boolean useProxy;

	public void testLink() {
		new Thread() {
			public void run() {
				String requestURL = "http://wap.google.com/";

				// 1. through the proxy
				try {
					String toserver = null;
					String serverpath = "";
					int slashIndex = requestURL.indexOf('/', 7);
					if (slashIndex >= 0) {
						toserver = requestURL.substring(7, slashIndex);
						serverpath = requestURL.substring(slashIndex);
					} else {
						toserver = requestURL;
					}

					String httpurl = "http://" + "10.0.0.172:80" + serverpath;
					HttpConnection conn = (HttpConnection)Connector.open(httpurl, Connector.READ_WRITE, true);
					conn.setRequestProperty("X-Online-Host", toserver);
					conn.getResponseCode();

					// Any response code counts as success; only an exception marks the attempt as
					// failed.
					useProxy = true;
					saveProxy();
					ClientManager.setInitHttpEngine(false);
					return;
				} catch (Exception e) {
				}

				// 2. direct connection
				try {
					HttpConnection conn = (HttpConnection)Connector.open(requestURL, Connector.READ_WRITE, true);
					conn.getResponseCode();

					useProxy = false;
					saveProxy();
					ClientManager.setInitHttpEngine(false);
					return;
				} catch (Exception e) {
					// Reached only when both attempts threw.
					ClientManager.initFailed = true;
					ClientManager.setInitHttpEngine(false);
				}
			}
		}.start();
	}

	/**
	 * Adds a one-byte record holding this object's useProxy to the store HttpEngine.loadProxy
	 * reads; HttpEngine.useProxy changes only when loadProxy next runs.
	 */
	final void saveProxy() {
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
}
