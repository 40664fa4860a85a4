package com.sm.avid.decode;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Decodes the ads config envelope: Base64 text whose bytes, when a key is given, were XOR-ed
 * with the key's UTF-8 bytes in turn.
 */
public class AvidDecode {

    public static String decodeTextForString(String text, String key) {
        Charset utf8 = Charset.forName("UTF-8");
        // DEFAULT decoding accepts line breaks in the text.
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        // A null or empty key leaves the bytes as decoded. Example: with key "ab", bytes 0, 2, 4
        // are XOR-ed with 'a' and bytes 1, 3, 5 with 'b'.
        if (key != null && key.length() > 0) {
            byte[] k = key.getBytes(utf8);
            for (int i = 0; i < data.length; i++) {
                data[i] ^= k[i % k.length];
            }
        }
        return new String(data, utf8);
    }
}
