/*
 * Callbacks a parser makes for each opening tag with its attributes, each text run, and each
 * closing tag.
 */
package com.sina.parser.xml;

import java.util.Hashtable;

public interface XMLEventListener {

    public void tagStarted(String tagName, Hashtable properties);

    public void plaintextEncountered(String text);

    public boolean tagEnded(String tagName);

}
