/*
 * Stand-in for the phone's SMS (JSR-120): MicroEmulator's Connector opens "sms://number" with this
 * class. send() does not reach a carrier; it appends the message to the outbox file named by the
 * system property standin.outbox (default sms-outbox.txt), one line per message: the address, a
 * tab, then the text with each line break written as \n.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection c = new Connection();
		c.address = name;
		return c;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException(type);
		}
		Text message = new Text();
		message.address = address;
		return message;
	}

	public synchronized void send(Message msg) throws IOException {
		Text text = (Text) msg;
		if (text.address == null || !text.address.startsWith("sms://") || text.address.length() <= 6) {
			throw new IllegalArgumentException("address " + text.address);
		}
		String line = text.address.substring(6) + "\t" + text.payload.replace("\n", "\\n") + "\n";
		OutputStream out = new FileOutputStream(System.getProperty("standin.outbox", "sms-outbox.txt"), true);
		try {
			out.write(line.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		String address;
		String payload = "";

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadText(String text) {
			payload = text == null ? "" : text;
		}
	}
}
