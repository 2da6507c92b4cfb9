package com.sina.parser.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Pull parser over inputReader: handlePlainText reads up to the next '<' and handleTag reads the
 * markup after it, each passing what it finds to the listener.
 */
public class XMLParser {
	public Reader inputReader;
	public int inputReaderIndex;
	private XMLEventListener listener;

	public XMLParser(XMLEventListener listener) {
		this.listener = listener;
	}

	private int read() throws IOException {
		int c = inputReader.read();
		if (c != -1) {
			inputReaderIndex++;
		}
		return c;
	}

	/**
	 * Reads the text before the next '<' and consumes that '<'. Text that is not blank goes to the
	 * listener with its entities decoded. Returns null when the input ends first.
	 */
	public String handlePlainText() throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = read()) != '<') {
			if (c == -1) {
				return null;
			}
			sb.append((char) c);
		}
		String text = decode(sb.toString());
		if (text.trim().length() > 0) {
			listener.plaintextEncountered(text);
		}
		return text;
	}

	/**
	 * Reads the markup after a '<'. Returns 1 for a start tag, 2 for an end tag, 0 for markup that
	 * opens no element, -1 when the input ends inside the markup, and -10 when the listener refuses
	 * a closed element.
	 */
	public int handleTag() throws IOException {
		StringBuffer sb = new StringBuffer();
		String end = ">";
		int c;
		while ((c = read()) != -1) {
			sb.append((char) c);
			if (sb.length() == 8 && sb.toString().equals("![CDATA[")) {
				end = "]]>";
			} else if (sb.length() == 3 && sb.toString().equals("!--")) {
				end = "-->";
			}
			if (c == '>' && sb.toString().endsWith(end)) {
				sb.setLength(sb.length() - 1);
				return markup(sb.toString());
			}
		}
		return -1;
	}

	private int markup(String tag) {
		if (tag.startsWith("![CDATA[")) {
			listener.plaintextEncountered(tag);
			return 0;
		}
		if (tag.startsWith("!") || tag.startsWith("?")) {
			return 0;
		}
		if (tag.startsWith("/")) {
			return listener.tagEnded(tag.substring(1).trim()) ? 2 : -10;
		}
		boolean empty = tag.endsWith("/");
		if (empty) {
			tag = tag.substring(0, tag.length() - 1);
		}
		int i = 0;
		while (i < tag.length() && tag.charAt(i) > ' ') {
			i++;
		}
		String name = tag.substring(0, i);
		if (name.equalsIgnoreCase("br")) {
			listener.plaintextEncountered(name);
			return 0;
		}
		listener.tagStarted(name, attributes(tag.substring(i)));
		if (empty && !listener.tagEnded(name)) {
			return -10;
		}
		return 1;
	}

	/**
	 * Reads name="value" pairs; single quotes are accepted too.
	 */
	private Hashtable attributes(String s) {
		Hashtable table = new Hashtable();
		int eq;
		while ((eq = s.indexOf('=')) > 0) {
			String name = s.substring(0, eq).trim();
			s = s.substring(eq + 1).trim();
			if (s.length() == 0) {
				break;
			}
			char quote = s.charAt(0);
			int close = s.indexOf(quote, 1);
			if (close < 0) {
				break;
			}
			table.put(name, decode(s.substring(1, close)));
			s = s.substring(close + 1);
		}
		return table;
	}

	/**
	 * Replaces the five named entities and numeric character references.
	 */
	static String decode(String s) {
		int amp = s.indexOf('&');
		if (amp < 0) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		while (amp >= 0) {
			int semi = s.indexOf(';', amp);
			if (semi < 0) {
				break;
			}
			sb.append(s.substring(0, amp));
			String entity = s.substring(amp + 1, semi);
			if (entity.equals("lt")) {
				sb.append('<');
			} else if (entity.equals("gt")) {
				sb.append('>');
			} else if (entity.equals("amp")) {
				sb.append('&');
			} else if (entity.equals("quot")) {
				sb.append('"');
			} else if (entity.equals("apos")) {
				sb.append('\'');
			} else if (entity.startsWith("#x")) {
				sb.append((char) Integer.parseInt(entity.substring(2), 16));
			} else if (entity.startsWith("#")) {
				sb.append((char) Integer.parseInt(entity.substring(1)));
			} else {
				sb.append('&').append(entity).append(';');
			}
			s = s.substring(semi + 1);
			amp = s.indexOf('&');
		}
		sb.append(s);
		return sb.toString();
	}
}
