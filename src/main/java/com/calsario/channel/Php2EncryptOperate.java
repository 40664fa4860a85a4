package com.calsario.channel;

import android.util.Base64;

/**
 * The reversible encoding of event values: Base64 (standard alphabet, no line breaks) of the
 * UTF-8 bytes. Both return "" on failure.
 */
public class Php2EncryptOperate {

	/**
	 * A null str throws inside the try and gives "".
	 */
	public static String encryptStr(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Text that is not valid Base64 gives "". A count stored that way parses to 0.
	 */
	public static String deencryptByte(String str) {
		try {
			return new String(Base64.decode(str, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
