package com.beldedor.channel.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

public class Encryptor {
	/**
	 * An event value as the server reads it: Base64 (standard alphabet, no line breaks) of the
	 * text's UTF-8 bytes.
	 */
	public static String encrypt(String text) {
		if (text == null) {
			return "";
		}
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
