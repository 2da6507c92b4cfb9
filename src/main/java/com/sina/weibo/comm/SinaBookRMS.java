/*
 * Saves an int array as the single record of the "sinabookkey" record store and reads it back as
 * exactly seven ints. Each int is written with writeInt as four big-endian bytes, so seven ints
 * make a 28-byte record. The UserID, UserPs and FirstUse fields are not used by these methods.
 */
package com.sina.weibo.comm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SinaBookRMS {

	public static String UserID = "";
	public static String UserPs = "";
	public static boolean FirstUse = true;

	static void saveKeySetting(int[] key) {
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(
				bytearrayoutputstream);
		try {
			for (int i = 0; i < key.length; i++) {
				dataoutputstream.writeInt(key[i]);
			}
		} catch (IOException exception) {
		}
		byte abyte0[] = bytearrayoutputstream.toByteArray();
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(
					"sinabookkey", true);
			// The store keeps one record: the first save adds it, and later saves overwrite the
			// first enumerated record id.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(abyte0, 0, abyte0.length);
			} else {
				RecordEnumeration recordenumeration = recordStore
						.enumerateRecords(null, null, false);

				recordStore.setRecord(recordenumeration.nextRecordId(), abyte0,
						0, abyte0.length);
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreException exception) {
			try {
				if (recordStore != null)
					recordStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}

	static int[] loadKeySetting() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(
					"sinabookkey", true);
			// A store that is new or was never saved yields null.
			if (recordStore.getNumRecords() == 0) {
				recordStore.closeRecordStore();
				return null;
			}
			RecordEnumeration recordenumeration = recordStore
					.enumerateRecords(null, null, false);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					recordStore.getRecord(recordenumeration.nextRecordId()));
			DataInputStream datainputstream = new DataInputStream(
					bytearrayinputstream);
			// Always reads seven ints; a shorter record throws EOFException and yields null, and
			// extra trailing ints are ignored.
			int[] ikey = new int[7];
			for (int i = 0; i < ikey.length; i++) {
				ikey[i] = datainputstream.readInt();
			}
			datainputstream.close();
			datainputstream = null;
			recordStore.closeRecordStore();
			return ikey;
		} catch (Exception ioexception) {
			try {
				if (recordStore != null)
					recordStore.closeRecordStore();
			} catch (Exception e) {
			}
			return null;
		}
	}
}
