/*
 * Stand-in for the phone's Wireless Messaging API (JSR-120), which no registry serves; the messages
 * go to the outbox of org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String text);
}
