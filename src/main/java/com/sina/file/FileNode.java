package com.sina.file;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * One entry of the local file tree. A path ending in '/' is a directory; a null path is the node
 * above the file system roots.
 */
public class FileNode {
	public String name;
	public String path;
	public FileNode parent;
	public Vector child = new Vector();
	public boolean isDirectory;

	public FileNode(String path, FileNode parent) {
		this.path = path;
		this.parent = parent;
		isDirectory = path == null || path.endsWith("/");
		if (path != null) {
			String s = isDirectory ? path.substring(0, path.length() - 1) : path;
			name = s.substring(s.lastIndexOf('/') + 1);
		}
	}

	/**
	 * Lists the directory's entries into child.
	 */
	public void initChild() {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(path, Connector.READ);
			Enumeration e = fc.list();
			while (e.hasMoreElements()) {
				child.addElement(new FileNode(path + (String) e.nextElement(), this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileEngine.close(fc);
		}
	}
}
