package com.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Vector;

import org.junit.Test;

import com.sina.parser.xml.XMLDataBlock;
import com.sina.parser.xml.XMLDataListener;
import com.sina.parser.xml.XMLEngine;
import com.sina.weibo.data.Account;

/**
 * The reply parser and the request signature, through the code that uses them.
 */
public class ParsingAndSigningTest {

	private XMLDataBlock root;

	/** One engine for every reply, as the client has. */
	private final XMLEngine engine = new XMLEngine();

	private boolean parse(String xml, final boolean accept) throws Exception {
		root = null;
		return engine.receiveHttpResponse(xml.getBytes("UTF-8"), new XMLDataListener() {
			public boolean blockArrived(XMLDataBlock block) {
				root = block;
				return accept;
			}
		});
	}

	private static XMLDataBlock child(XMLDataBlock parent, int i) {
		return (XMLDataBlock) parent.getChildBlocks().elementAt(i);
	}

	@Test
	public void nestedReplyReachesTheListener() throws Exception {
		assertTrue(parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss>\n <sid>s1</sid>\n"
				+ " <mblog><nick><![CDATA[ 微博 <b>&amp; ]]></nick><content>a &lt; b<br/>bread &#26032;</content>"
				+ "<pic/></mblog>\n<count>1</count></rss>", true));
		assertEquals("rss", root.getTagName());
		Vector children = root.getChildBlocks();
		assertEquals(3, children.size());
		assertEquals("s1", child(root, 0).getText());
		XMLDataBlock mblog = child(root, 1);
		assertEquals("微博 <b>&amp;", child(mblog, 0).getText());
		// Only a <br> tag is a line break, not text that begins with "br".
		assertEquals("a < b\nbread 新", child(mblog, 1).getText());
		assertEquals("", child(mblog, 2).getText());
		assertNull(child(mblog, 2).getChildBlocks());
		assertEquals("1", child(root, 2).getText());
	}

	@Test
	public void refusedOrCutRepliesAreReported() throws Exception {
		// The listener's refusal is the parse's result.
		assertFalse(parse("<rss><errno>1</errno></rss>", false));
		// A reply cut short still hands over the elements that were closed, also after an earlier
		// reply closed its root.
		assertTrue(parse("<rss><gsid>g1</gsid><sid>s", true));
		assertEquals(1, root.getChildBlocks().size());
		assertEquals("g1", child(root, 0).getText());
	}

	@Test
	public void accountSignatureTakesDigestCharacters() throws Exception {
		Account a = new Account();
		a.accountID = "13800138000";
		a.pass = "secret1";
		a.makeMd5();
		byte[] d = MessageDigest.getInstance("MD5").digest("13800138000secret1YOUR_APP_SECRET".getBytes("UTF-8"));
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < d.length; i++) {
			hex.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
		}
		int[] picks = { 1, 5, 2, 10, 17, 9, 25, 27 };
		StringBuffer expected = new StringBuffer();
		for (int i = 0; i < picks.length; i++) {
			expected.append(hex.charAt(picks[i]));
		}
		assertEquals(expected.toString(), a.md5);
	}
}
