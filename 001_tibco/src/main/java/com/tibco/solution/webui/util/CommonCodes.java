/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, using one key set up when
 * the class loads. initkey generates the key bytes and caches them Base64-encoded. The static
 * block decodes those bytes, and toKey turns them into the Key k that encode and decode share.
 */
package com.tibco.solution.webui.util;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 
 * DES的具体实现
 * 
 */
class CommonCodes {

	/**
	 * 加密算法
	 */
	private static final String KEY_ALGORITHM = "DES";

	/**
	 * 加密/解密算法/工作模式/填充方式
	 */
	private static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";

	private static byte[] key = null;
	
	private static Key k = null;

	/**
	 * 初始化密钥
	 */
	static {
		// A failure here is only printed and k stays null, so every later encode and decode throws
		// when the cipher is initialised.
		try {
			toKey(Base64.decodeBase64(initkey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] initkey() throws NoSuchAlgorithmException {
		if (key == null) {
			KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM);
			// 使用固定种子，保证每次生成相同的密钥
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed("hello,why".getBytes());
			kg.init(56, sr);
			SecretKey secretKey = kg.generateKey();
			key = Base64.encodeBase64(secretKey.getEncoded());
		}
		return key;
	}
	
	/**
	 * 转换密钥
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private static Key toKey(byte[] key) throws Exception {
		if (k == null) {
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory skf = SecretKeyFactory.getInstance(KEY_ALGORITHM);
			k = skf.generateSecret(dks);
		}
		return k;
	}

	/**
	 * 加密
	 * 
	 * @return
	 * @throws Exception
	 */
	public static byte[] encode(String str) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, k);
		// Uses the platform default charset. Example: an 8-byte input such as "abcdefgh" is padded
		// to 16 bytes of ciphertext, which gives 24 Base64 characters.
		return Base64.encodeBase64(cipher.doFinal(str.getBytes()));
	}

	/**
	 * 解密
	 * 
	 * @return
	 * @throws Exception
	 */
	public static byte[] decode(String str) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, k);
		// Returns the raw plaintext bytes; input that is not ciphertext made with this key throws.
		return cipher.doFinal(Base64.decodeBase64(str.getBytes()));
	}
}
