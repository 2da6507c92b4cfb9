/*
 * Receives a finished block tree; the boolean it returns is passed back to the caller as the parse
 * result.
 */
package com.sina.parser.xml;

public interface XMLDataListener {
    public boolean blockArrived(XMLDataBlock block);
}
