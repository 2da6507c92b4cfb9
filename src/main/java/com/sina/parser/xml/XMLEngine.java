/*
 * Builds a tree of XMLDataBlock objects from UTF-8 bytes and hands its root to a listener.
 * receiveHttpResponse resets state, points the parser at the bytes, and alternates plain-text and
 * tag handling. The parser calls back tagStarted, plaintextEncountered and tagEnded. These push a
 * child block under the current one, append text to it, or pop back to its parent. currentBlock is
 * the shared cursor, and ended records that the root closed and was already delivered.
 */
package com.sina.parser.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class XMLEngine implements XMLEventListener {
    private XMLParser parser;
    public XMLDataListener listener = null;
    private XMLDataBlock currentBlock;
    private boolean ended;

    public XMLEngine() {
        parser = new XMLParser(this);
    }

    public void tagStarted(String name, Hashtable attributes) {
        currentBlock = new XMLDataBlock(name, currentBlock, attributes);
    }

    public boolean tagEnded(String name) {
        if (currentBlock == null) {
            return true;
        }
        XMLDataBlock parent = currentBlock.getParent();
        if (parent == null) {
            // The outermost block has closed, so mark it delivered to stop receiveHttpResponse
            // from delivering it a second time.
            ended = true;
            return listener.blockArrived(currentBlock);
        } else {
            parent.addChild(currentBlock);
            currentBlock = parent;
        }
        return true;
    }

    public void plaintextEncountered(String text) {
        if (currentBlock != null) {
            if ((text.startsWith("![cdata[")) || (text.startsWith("![CDATA["))) {
                //cdata datablock
                int index = text.indexOf("]]");
                String tmp = "";
                // Eight is the length of the CDATA prefix: "![CDATA[ab]]" gives index 10 and text
                // "ab", while a missing "]]" (index -1) adds empty text.
                if (index > 8) {
                    tmp = text.substring(8, index);
                }
                currentBlock.addText(tmp.trim());
            } else if ((text.equals("br")) || (text.equals("BR"))) {
                currentBlock.addText("\n");
            } else {
                currentBlock.addText(text);
            }
        }
    }

    public boolean receiveHttpResponse(byte[] data, XMLDataListener dataListener) throws IOException {
        try {
            listener = dataListener;
            InputStream is = new ByteArrayInputStream(data);
            InputStreamReader inSource = new InputStreamReader(is,"UTF-8");
            parser.inputReader = inSource;
            parser.inputReaderIndex = 0;

            int tagCode = 0;
            String result;
            currentBlock = null;
            ended = false;
            do {
                result = parser.handlePlainText();

                if (result != null)
                    tagCode = parser.handleTag();
            } while (result != null && tagCode >= 0); // negative tag codes stop parsing

            // A tag code of -10 ends the call with false and delivers no block.
            if (tagCode == -10)
                return false;
            if (!ended) {
                // Input ran out with tags still open, so climb to the outermost block and deliver
                // that partial tree.
                while (currentBlock != null && currentBlock.parent != null) {
                    currentBlock = currentBlock.parent;
                }
                return listener.blockArrived(currentBlock);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
