package com.beldedor.channel.crypto;

import com.calsario.channel.Php2EncryptOperate;

public class Encryptor {
	/**
	 * An event value as the server reads it: the standalone analytics' encoding (Base64 of the
	 * text's UTF-8 bytes).
	 */
	public static String encrypt(String text) {
		// Same encoding as Php2EncryptOperate.encryptStr, so "" comes back when encoding fails.
		return Php2EncryptOperate.encryptStr(text);
	}
}
