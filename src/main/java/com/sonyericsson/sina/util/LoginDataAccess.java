package com.sonyericsson.sina.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Class.
 */
public class LoginDataAccess {

	/**
	 * RecordStoreAccess.
	 */
	static RecordStoreAccess store = new RecordStoreAccess();

	/**
	 * String.
	 */
	public static final String STORENAME_LOGONINFO = "LOGONINFO";

	/**
	 * String.
	 */
	public static final String MAGIC_DATA = "JW_MAGIC";

	/**
	 * If login in.
	 * 
	 * @return boolean
	 */
	public static boolean loginDataExists() {
		return store.isDBExits(STORENAME_LOGONINFO);
	}

	/**
	 * Delete.
	 * 
	 * @return true
	 */
	public static boolean deleteRecordStore() {
		return store.deleteRecordStore(STORENAME_LOGONINFO);
	}

	/**
	 * Read config.
	 * 
	 * @param data User data.
	 * @return True
	 */
	public static boolean readConfig(LoginData data) {
		// Invalid parameter.
		if (data == null) {
			return false;
		}

		// Get data from DataBase.
		byte[] buf = store.readData(STORENAME_LOGONINFO);
		if (buf == null) {
			return false;
		}

		// Get data.
		LoginData dataA = getData(buf);
		if (dataA == null) {
			return false;
		}

		// Fields are copied into the caller's object, so existing references see the new values.
		// On any failure above, data is left untouched.
		data.strLogin = dataA.strLogin;
		data.strPassword = dataA.strPassword;
		data.bStorePassword = dataA.bStorePassword;
		data.nAutoUpdateFrequency = dataA.nAutoUpdateFrequency;
		data.bNetPrompt = dataA.bNetPrompt;
		data.strMagic = dataA.strMagic;
		data.gsid = dataA.gsid;
		return true;
	}

	/**
	 * Write config.
	 * 
	 * @param data User data.
	 * @return True
	 */
	public static boolean writeConfig(LoginData data) {
		// data must be non-null. data.strMagic is ignored, and MAGIC_DATA is always written.
		return writeConfig(data.strLogin, data.strPassword, data.bStorePassword,
				data.nAutoUpdateFrequency, data.bNetPrompt,
				data.gsid
		);
	}

	/**
	 * Write config.
	 * 
	 * @param login User name.
	 * @param pwd Password.
	 * @param storePwd Store password.
	 * @param freq Flash frequency.
	 * @param bPrompt Prompt.
	 * @param gsid GS id.
	 * @return True
	 */
	private static boolean writeConfig(String login, String pwd, boolean storePwd,
			int freq, boolean bPrompt,
			String gsid
	) {
		// Get byte[].
		byte[] temp = getData(login, pwd, storePwd, freq, bPrompt,
				gsid
		);

		// Store data.
		return store.addData(STORENAME_LOGONINFO, temp);
	}

	/**
	 * Create LoginData from array of bytes.
	 * 
	 * @param buf Stored bytes.
	 * @return LoginData or null if invalid.
	 */
	public static LoginData getData(byte[] buf) {
		// Stream.
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		LoginData data = null;

		try {
			// init
			data = new LoginData();
			bais = new ByteArrayInputStream(buf);
			dis = new DataInputStream(bais);

			// strLogin
			data.strLogin = dis.readUTF();

			// strPassword
			data.strPassword = dis.readUTF();

			// bStorePassword
			data.bStorePassword = dis.readBoolean();

			// nAutoUpdateFrequency
			data.nAutoUpdateFrequency = dis.readInt();

			// bNetPrompt
			data.bNetPrompt = dis.readBoolean();

			// strMagic
			data.strMagic = dis.readUTF();

			// strGSId
			data.gsid = dis.readUTF();
			dis.close();
			dis = null;

			bais.close();
			bais = null;
		} catch (Exception e1) {
			try {
				if (dis != null) {
					dis.close();
					dis = null;
				}
			} catch (Exception e) {
				// :LOW: do nothing
			}
			try {
				if (bais != null) {
					bais.close();
					bais = null;
				}
			} catch (Exception e) {
				// :LOW: do nothing
			}
			// Truncated or malformed bytes give null rather than a partial LoginData.
			data = null;
			return data;
		}

		// check magic string
		if ((data.strMagic == null)
				|| (data.strMagic.compareTo(MAGIC_DATA) != 0)) {
			data = null;
			return data;
		} else {
			return data;
		}
	}

	/**
	 * Create LoginData array of bytes.
	 * 
	 * @param login User name.
	 * @param pwd Password.
	 * @param storePwd Store password.
	 * @param freq Flash frequency.
	 * @param bPrompt Prompt.
	 * @param gsid GS id.
	 * @return byte[]
	 */
	private static byte[] getData(String login, String pwd, boolean storePwd,
			int freq, boolean bPrompt,
			String gsid
	) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;

		try {
			// init
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// strLogin
			if (login == null) {
				// Null login, password or GS id is stored as "", so it reads back as "" rather than null.
				dos.writeUTF("");
			} else {
				dos.writeUTF(login);
			}
			// strPassword
			if (pwd == null) {
				dos.writeUTF("");
			} else {
				dos.writeUTF(pwd);
			}
			// bStorePassword
			dos.writeBoolean(storePwd);

			// nAutoUpdateFrequency
			dos.writeInt(freq);

			// bNetPrompt
			dos.writeBoolean(bPrompt);

			// strMagic
			dos.writeUTF(MAGIC_DATA);

			// strGSId
			if (gsid == null) {
				dos.writeUTF("");
			} else {
				dos.writeUTF(gsid);
			}
			// flush
			dos.flush();

			// get byte[]
			byte[] buf = baos.toByteArray();

			// Any string over 65535 encoded bytes makes writeUTF throw, which also ends in null.
			dos.close();
			dos = null;

			baos.close();
			baos = null;

			return buf;
		} catch (Exception e1) {
			try {
				if (dos != null) {
					dos.close();
				}
				dos = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
			try {
				if (baos != null) {
					baos.close();
				}
				baos = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
			return null;
		}
	}

	/**
	 * Return bytes of the int[].
	 * 
	 * @param data Data array.
	 * @return Bytes of the int[].
	 */
	private static byte[] getData(int[] data) {
		byte[] result = null;

		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			// Null and empty arrays both encode as -1. getIntArray turns -1 back into null, so an
			// empty array round-trips as null.
			if (data == null || data.length < 1) {
				dos.writeInt(-1);
			} else {
				dos.writeInt(data.length);
				for (int i = 0; i < data.length; i++) {
					dos.writeInt(data[i]);
				}
			}
			dos.flush();
			result = bos.toByteArray();
		} catch (Exception e) {
			// :LOW: do nothing
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				dos = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
			try {
				if (bos != null) {
					bos.close();
				}
				bos = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
		}
		return result;
	}

	/**
	 * Return int[].
	 * 
	 * @param data Data array.
	 * @return int[].
	 */
	private static int[] getIntArray(byte[] data) {
		if (data == null) {
			return null;
		}
		int[] result = null;

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			int len = dis.readInt();
			// Any other negative length makes the array allocation throw, which is caught and
			// returns null.
			if (len == -1) {
				return null;
			}
			result = new int[len];
			for (int i = 0; i < len; i++) {
				result[i] = dis.readInt();
			}
			return result;
		} catch (Exception e) {
			// :LOW: do nothing
		} finally {
			try {
				if (bais != null) {
					bais.close();
				}
				bais = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
			try {
				if (dis != null) {
					dis.close();
				}
				dis = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
		}
		return null;
	}

	/**
	 * Return bytes of the string[].
	 * 
	 * @param str String array.
	 * @return Bytes of the string[].
	 */
	private static byte[] getData(String[] str) {
		byte[] result = null;

		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			// Returns null before writing anything. The finally block still closes both streams.
			if (str == null) {
				return null;
			}
			int len = str.length;
			dos.writeInt(len);
			for (int i = 0; i < len; i++) {
				// Null elements are stored as "" and read back as "".
				if (str[i] == null) {
					dos.writeUTF("");
				} else
					dos.writeUTF(str[i]);
			}
			dos.flush();
			result = bos.toByteArray();
		} catch (Exception e) {
			// :LOW: do nothing
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				dos = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
			try {
				if (bos != null) {
					bos.close();
				}
				bos = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
		}
		return result;
	}

	/**
	 * Return string[] of the bytes.
	 * 
	 * @param data Bytes of a string array.
	 * @return The string[].
	 */
	private static String[] getString(byte[] data) {
		if (data == null) {
			return null;
		}
		String[] result = null;

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			int len = dis.readInt();
			// A stored length of 0 yields null, not an empty array.
			if (len > 0) {
				result = new String[len];
				for (int i = 0; i < len; i++) {
					result[i] = dis.readUTF();
				}
			}
			return result;
		} catch (Exception e) {
			// :LOW: do nothing
		} finally {
			try {
				if (bais != null) {
					bais.close();
				}
				bais = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
			try {
				if (dis != null) {
					dis.close();
				}
				dis = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
		}
		return null;
	}

	/**
	 * Return bytes of the string and image byte[].
	 * 
	 * @param str String.
	 * @param imgdata Image data.
	 * @return Bytes of the data.
	 */
	public static byte[] getData(String str, byte[] imgdata) {
		byte[] result = null;

		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			// Layout: UTF string, then an int length (-1 for no image), then the raw image bytes.
			// The length lets a reader find the end of the image.
			if (str == null) {
				dos.writeUTF("");
			} else {
				dos.writeUTF(str);
			}
			if (imgdata == null) {
				dos.writeInt(-1);
			} else {
				int size = imgdata.length;
				dos.writeInt(size);
				dos.write(imgdata);
			}
			dos.flush();
			result = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				dos = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (bos != null) {
					bos.close();
				}
				bos = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Return bytes of the item strings and image byte[].
	 * 
	 * @param name Name.
	 * @param str String.
	 * @param ctime Time.
	 * @param imgdata Image byte[].
	 * @return Bytes of the data.
	 */
	@SuppressWarnings("unused")
	private static byte[] getData(String name, String str, String ctime,
			byte[] imgdata) {
		byte[] result = null;

		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			// Same layout as the two-argument form, with three UTF strings before the length.
			if (name == null) {
				dos.writeUTF("");
			} else {
				dos.writeUTF(name);
			}
			if (str == null) {
				dos.writeUTF("");
			} else {
				dos.writeUTF(str);
			}
			if (ctime == null) {
				dos.writeUTF("");
			} else {
				dos.writeUTF(ctime);
			}
			if (imgdata == null) {
				dos.writeInt(-1);
			} else {
				int size = imgdata.length;
				dos.writeInt(size);
				dos.write(imgdata);
			}
			dos.flush();
			result = bos.toByteArray();
		} catch (Exception e) {
			// :LOW: do nothing
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				dos = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
			try {
				if (bos != null) {
					bos.close();
				}
				bos = null;
			} catch (Exception e) {
				// :LOW: do nothing
			}
		}
		return result;
	}
}
