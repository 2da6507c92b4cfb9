/*
 * Keeps one byte array per named MIDP record store, held as record 1. Each public call opens the
 * store into the shared store field, does its work and closes it again, so no store stays open
 * between calls. A write replaces the whole store instead of updating it.
 */
package com.sonyericsson.sina.util;

import javax.microedition.rms.RecordStore;

public class RecordStoreAccess {

	RecordStore store = null;

	private boolean closeRecordStore() {
		try {
			if (store == null) {
				return true;
			}
			store.closeRecordStore();
			store = null;
			return true;
		} catch (Exception e) {
			System.out.println("Close RecordStore error:" + e.toString());
		}
		return false;
	}

	/**
	 * open an existing store, return true or false
	 * */
	private boolean openRecordStore(String DBNAME) {
		try {
			// Passing false makes a missing store throw, which is reported as false.
			store = RecordStore.openRecordStore(DBNAME,
					false);

		} catch (Exception e) {
			return false;
		}
		if (store != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean deleteRecordStore(String DBNAME) {
		this.closeRecordStore();
		try {
			RecordStore.deleteRecordStore(DBNAME);
			return true;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * create return true or false
	 * */
	private boolean createRecordStore(String dbName) {
		try {
			store = RecordStore
					.openRecordStore(dbName, true);
		} catch (Exception e) {
			System.out.println("Create DB:" + dbName + " Error."
					+ e.toString());
			return false;
		}
		if (store != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests existence by opening without create, then closes again either way.
	 */
	public boolean isDBExits(String dbName) {
		boolean bRet = openRecordStore(dbName);
		closeRecordStore();
		return bRet;
	}

	public byte[] readData(String dbName) {
		if (!this.openRecordStore(dbName)) {
			return null;
		}
		byte[] temp = null;
		try {
			// A missing or unreadable record 1 leaves temp null, so the caller gets null instead
			// of an exception.
			temp = store.getRecord(1);
		} catch (Exception e) {
			System.out.println("Read DB error:" + e.toString());
		}
		closeRecordStore();

		return temp;
	}

	public boolean addData(String dbName, byte temp[]) {
		try {
			closeRecordStore();
			deleteRecordStore(dbName);
			// createRecordStore leaves the new store open, so it is opened once and closed once.
			createRecordStore(dbName);
			// In a freshly created store the first added record gets ID 1, so the setRecord below
			// writes the same bytes to that record. A null array throws here and the call returns
			// false.
			if (store.getNumRecords() == 0) {
				store.addRecord(temp, 0, temp.length);
			}
			store.setRecord(1, temp, 0, temp.length);
		} catch (Exception e) {
			closeRecordStore();
			return false;
		}
		closeRecordStore();
		return true;
	}

}
