package com.sina.parser.xml;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One element of a parsed reply: its tag name, its text and its child elements in document order.
 */
public class XMLDataBlock {
	public XMLDataBlock parent;
	private String tagName;
	private Hashtable attributes;
	private StringBuffer text;
	private Vector childBlocks;

	public XMLDataBlock(String tagName, XMLDataBlock parent, Hashtable attributes) {
		this.tagName = tagName;
		this.parent = parent;
		this.attributes = attributes;
	}

	public XMLDataBlock getParent() {
		return parent;
	}

	public void addChild(XMLDataBlock child) {
		if (childBlocks == null) {
			childBlocks = new Vector();
		}
		childBlocks.addElement(child);
	}

	public void addText(String str) {
		if (text == null) {
			text = new StringBuffer();
		}
		text.append(str);
	}

	public String getTagName() {
		return tagName;
	}

	/**
	 * The text of this element alone, "" when it has none.
	 */
	public String getText() {
		return text == null ? "" : text.toString();
	}

	/**
	 * The child elements, or null when there are none.
	 */
	public Vector getChildBlocks() {
		return childBlocks;
	}

	/**
	 * Drops the text, the attributes and the links to the other blocks once the caller has read them.
	 */
	public void close() {
		text = null;
		attributes = null;
		childBlocks = null;
		parent = null;
	}
}
