/*
 * Encrypts a UTF-8 string to Base64 text with DES, and decrypts it back. Each call builds a fresh
 * Cipher from the given key string.
 */
package com.mibenia.ko.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密,与服务端.NET的DESCryptoServiceProvider一致(CBC,PKCS5,向量为密钥)
 */
public class DesUtil {
	public static String DesKey = "mibenia8";

	public static String EncryptAsDoNet(String message, String key) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(message.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String DecryptDoNet(String message, String key) throws Exception {
		// Base64.DEFAULT decoding accepts line breaks, so both wrapped input and the NO_WRAP
		// output of EncryptAsDoNet decode.
		byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(message, Base64.DEFAULT));
		return new String(bytes, "UTF-8");
	}

	/**
	 * DESKeySpec needs at least 8 key bytes, and CBC needs exactly an 8-byte IV, so the key must
	 * encode to exactly 8 bytes or init throws.
	 */
	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes));
		return cipher;
	}
}
