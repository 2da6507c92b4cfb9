package com.sina.file;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads local files through JSR-75 file connections.
 */
public class FileEngine {

	/**
	 * The file's size in bytes, or -1 when it cannot be read.
	 */
	public static long getSize(String path) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ);
			return fc.fileSize();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			close(fc);
		}
	}

	/**
	 * The file's whole content, or null when it cannot be read.
	 */
	public static byte[] getData(String path) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ);
			InputStream is = fc.openInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(fc);
		}
	}

	static void close(FileConnection fc) {
		try {
			if (fc != null) {
				fc.close();
			}
		} catch (Exception e) {
		}
	}
}
