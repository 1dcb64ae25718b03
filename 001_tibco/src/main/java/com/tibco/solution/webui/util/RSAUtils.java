/*
 * Encrypts and decrypts strings with RSA, passing ciphertext around as lowercase hex, using one
 * key pair for the whole process that is kept in memory and saved by Java serialization to a file
 * under ./config/system. The static initializer gets BouncyCastle-backed KeyPairGenerator and
 * KeyFactory instances and fixes the file path. getKeyPair is the hub: when the file is absent it
 * generates and saves a new 1024-bit pair, otherwise it returns the cached pair or deserializes
 * it. The public string methods and key getters all go through getKeyPair, while the protected
 * overloads take an explicit key, which can be rebuilt from hex modulus and exponent. Most
 * failures are printed and turned into a null result; encrypt and decrypt throw to their caller
 * instead.
 */
package com.tibco.solution.webui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Abstract together with a private constructor, so no instance or outside subclass can be created;
 * every member is used statically.
 */
public abstract class RSAUtils {
	/**
	 * 算法，默认是RSA
	 */
	private final static String     ALGORITHOM                  = "RSA";
	/**
	 * 生成RSA密钥对的时候，指定的密钥长度
	 */
	private final static int        KEY_SIZE                    = 1024;
	/**
	 * 用来生成密钥对的实例
	 */
	private static KeyPairGenerator keyPairGen                  = null;
	/**
	 * 用来生成公钥和密钥的密钥工厂
	 */
	private static KeyFactory       keyFactory                  = null;
	/**
	 * 当前RSA密钥对
	 */
	private static KeyPair          oneKeyPair                  = null;
	/**
	 * 使用BouncyCastle框架的Java加密技术扩展
	 */
	private final static Provider   DEFAULT_PROVIDER            = new BouncyCastleProvider();
	/**
	 * 存储RSA密钥对的文件
	 */
	private static File             rsaPairFile                 = null;
	static {
		// 初始化密钥对生成器和密钥工厂
		try {
			// If either lookup fails the exception is only printed and the field stays null, so
			// later key generation or key building ends in a caught NullPointerException and a
			// null result.
			keyPairGen = KeyPairGenerator.getInstance(
					RSAUtils.ALGORITHOM, RSAUtils.DEFAULT_PROVIDER);
			keyFactory = KeyFactory.getInstance(RSAUtils.ALGORITHOM,
					RSAUtils.DEFAULT_PROVIDER);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The relative path resolves against the process working directory, so runs started from
		// different directories use different key files and therefore different key pairs.
		rsaPairFile = new File(getRSAPairFilePath());
	}

	/***
	 * 不能外部构造此类实例对象
	 */
	private RSAUtils() {
	}

	/**
	 * 生成密钥对
	 * @return
	 */
	private synchronized static KeyPair generateKeyPair() {
		try {
			// A fresh SecureRandom seeds each generation, so every call makes a new, unrelated
			// pair; ciphertext made under the pair it replaces can no longer be decrypted.
			RSAUtils.keyPairGen.initialize(RSAUtils.KEY_SIZE,
					new SecureRandom());
			KeyPair keyPair = RSAUtils.keyPairGen.generateKeyPair();
			// The pair is cached before it is written, but getKeyPair checks the file before the
			// cache, so the cached pair is reused only once saveKeyPair has actually created the
			// file.
			oneKeyPair = keyPair;
			saveKeyPair(keyPair);
			return keyPair;
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 存储RSA密钥对的文件路径
	 * @return
	 */
	private static String getRSAPairFilePath() {
		String filepath = "./config/system/_RSA_PAIR.txt";
		return filepath;
	}

	/**
	 * 判断是否需要生成新的公钥和私钥并存入文件
	 * @return
	 */
	private static boolean isCreateKeyPairFile() {
		boolean isCreate = false;
		if (!rsaPairFile.exists() || rsaPairFile.isDirectory()) {
			isCreate = true;
		}
		return isCreate;
	}

	/**
	 * 保存密钥对
	 * @param keyPair
	 */
	private static void saveKeyPair(KeyPair keyPair) {
		ObjectOutputStream objectOut = null;
		try {
			// Creates the parent directories so the first write succeeds in a fresh working
			// directory.
			RSAUtils.rsaPairFile.getAbsoluteFile().getParentFile().mkdirs();
			// Opening the stream truncates any existing file; the whole KeyPair object is
			// serialized, so the classes of the stored keys must be loadable when readKeyPair
			// reads it back.
			objectOut = new ObjectOutputStream(new FileOutputStream(
					RSAUtils.rsaPairFile));
			objectOut.writeObject(keyPair);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 获取密钥对
	 * 
	 * @return 密钥对
	 */
	static KeyPair getKeyPair() {
		// Checks run in this order: file presence, then cache, then disk. Example: the first call
		// in an empty directory generates and writes a pair; the next call finds the file and the
		// cached pair; after a restart the cache is null, so the pair is read from the file and
		// cached.
		if (isCreateKeyPairFile()) {
			return generateKeyPair();
		} else {
			if (RSAUtils.oneKeyPair != null) {
				return RSAUtils.oneKeyPair;
			} else {
				return readKeyPair();
			}
		}
	}

	/**
	 * 读取密钥对
	 * @return
	 */
	private static KeyPair readKeyPair() {
		ObjectInputStream objectIn = null;
		try {
			objectIn = new ObjectInputStream(
					new FileInputStream(rsaPairFile));
			// Caching here lets later calls skip the disk; any I/O, class-loading or cast failure
			// goes to the catch and the method returns null, which callers treat as having no key.
			oneKeyPair = (KeyPair) objectIn.readObject();
			return oneKeyPair;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 生成公钥
	 * @param modulus
	 * @param exponent
	 * @return
	 */
	protected static RSAPublicKey generateRSAPublicKey(byte[] modulus,
			byte[] exponent) {
		RSAPublicKey key = null;
		// new BigInteger(byte[]) reads big-endian two's complement, so a leading byte of 0x80 or
		// more gives a negative value: {0x00,0x80} is 128 but {0x80} is -128. Arrays from
		// BigInteger.toByteArray, as getModulus produces, carry the needed 0x00 sign byte.
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(modulus),
				new BigInteger(exponent));
		try {
			key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
			return key;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 生成私钥
	 * @param modulus
	 * @param exponent
	 * @return
	 */
	protected static RSAPrivateKey generateRSAPrivateKey(byte[] modulus,
			byte[] exponent) {
		RSAPrivateKey key = null;
		RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(new BigInteger(modulus),
				new BigInteger(exponent));
		try {
			key = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
			return key;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取RSA私钥
	 * 
	 * - HexString编码
	 * @param hexModulus  模数
	 * @param hexExponent 指数(私钥指数)
	 * @return           RSA私钥(java.security.interfaces.RSAPrivateKey)
	 */
	protected static RSAPrivateKey getRSAPrivateKey(String hexModulus,
			String hexExponent) {
		RSAPrivateKey key = null;
		// Blank input returns null before decoding; an odd number of hex digits or a non-hex
		// character makes decodeHex throw, which leaves at least the exponent null, so the key
		// stays null.
		if (StringUtils.isBlank(hexModulus) || StringUtils.isBlank(hexExponent)) {
			return key;
		}
		byte[] modulus = null;
		byte[] exponent = null;
		try {
			modulus = Hex.decodeHex(hexModulus.toCharArray());
			exponent = Hex.decodeHex(hexExponent.toCharArray());
		} catch (DecoderException e) {
			e.printStackTrace();
		}
		if (modulus != null && exponent != null) {
			key = generateRSAPrivateKey(modulus, exponent);
		}
		return key;
	}

	/**
	 * 获取RSA公钥
	 * 
	 * - HexString编码
	 * @param hexModulus  模数
	 * @param hexExponent 指数(公钥指数)
	 * @return           RSA公钥(java.security.interfaces.RSAPublicKey)
	 */
	protected static RSAPublicKey getRSAPublidKey(String hexModulus,
			String hexExponent) {
		RSAPublicKey key = null;
		// Same rules as getRSAPrivateKey: blank or undecodable hex gives null, and the decoded
		// bytes are read as signed, so a modulus whose first hex digit is 8 to f needs a leading
		// 00.
		if (StringUtils.isBlank(hexModulus) || StringUtils.isBlank(hexExponent)) {
			return key;
		}
		byte[] modulus = null;
		byte[] exponent = null;
		try {
			modulus = Hex.decodeHex(hexModulus.toCharArray());
			exponent = Hex.decodeHex(hexExponent.toCharArray());
		} catch (DecoderException e) {
			e.printStackTrace();
		}
		if (modulus != null && exponent != null) {
			key = generateRSAPublicKey(modulus, exponent);
		}
		return key;
	}

	/**
	 * 公钥加密
	 * 
	 * @param publicKey   公钥
	 * @param srcBytes    明文数据
	 * @return            密文数据
	 * @throws Exception  抛出异常到调用方法
	 */
	protected static byte[] encrypt(PublicKey publicKey, byte[] srcBytes)
			throws Exception {
		// The transformation names only the algorithm, so mode and padding are the provider's
		// defaults; decrypt uses the same string and provider, so both sides match. One doFinal
		// handles a single block, so the input must fit the modulus size: 128 bytes for a 1024-bit
		// key, minus any padding overhead.
		Cipher cipher = Cipher.getInstance(ALGORITHOM, DEFAULT_PROVIDER);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] cipherByte = cipher.doFinal(srcBytes);
		return cipherByte;
	}

	/**
	 * 私钥解密
	 * 
	 * @param privateKey  私钥
	 * @param cipherBytes 密文数据
	 * @return            明文数据  
	 * @throws Exception  抛出异常到调用方法
	 */
	protected static byte[] decrypt(PrivateKey privateKey, byte[] cipherBytes)
			throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHOM, DEFAULT_PROVIDER);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] srcBytes = cipher.doFinal(cipherBytes);
		return srcBytes;
	}

	/**
	 * 公钥加密字被进行十六进制编码(public key encryption - byte encoding to 
	 * 							   hexadecimal strings)
	 * @param publicKey  公钥(java.security.interfaces.RSAPublicKey)
	 * @param srcString  明文字符串
	 * @return           密文字符串
	 */
	protected static String encryptString(PublicKey publicKey, String srcString) {
		if (publicKey == null || srcString == null) {
			return null;
		}
		// getBytes uses the platform default charset, and the decrypt side rebuilds text with new
		// String in the default charset, so non-ASCII text round-trips only when both sides run
		// under the same default.
		byte[] srcBytes = srcString.getBytes();
		String cipherHexString = null;
		try {
			byte[] cipherBytes = encrypt(publicKey, srcBytes);
			// encodeHex writes two lowercase hex digits per byte, so a 128-byte ciphertext becomes
			// 256 characters.
			cipherHexString = new String(Hex.encodeHex(cipherBytes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cipherHexString;
	}

	/**
	 * 公钥加密字被进行十六进制编码(public key encryption - byte encoding to 
	 * 							   hexadecimal strings)
	 * @param   srcString  明文字符串
	 * @return             密文字符串
	 */
	public static String encryptString(String srcString) {
		if (srcString == null) {
			return null;
		}
		byte[] srcBytes = srcString.getBytes();
		// getKeyPair can return null; getPublic then throws a NullPointerException, which is
		// caught, so the method returns null.
		KeyPair keyPair = getKeyPair();
		String cipherHexString = null;
		try {
			RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
			byte[] cipherBytes = encrypt(publicKey, srcBytes);
			cipherHexString = new String(Hex.encodeHex(cipherBytes));
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cipherHexString;
	}

	/**
	 * 私钥解密十六进制的字被进行字节编码(private key decryption - hex 
	 * 								    to the encoding bytes string)
	 * @param privateKey  私钥
	 * @param cipherHex   密文字符串
	 * @return            明文字符串
	 */
	protected static String decryptString(PrivateKey privateKey,
			String cipherHex) {
		// A null key or blank ciphertext returns null without touching the cipher; ciphertext
		// under the wrong key, corrupt ciphertext or non-hex input is printed and also gives null.
		if (privateKey == null || StringUtils.isBlank(cipherHex)) {
			return null;
		}
		String srcString = null;
		try {
			byte[] cipherBytes = Hex.decodeHex(cipherHex.toCharArray());
			byte[] srcBytes = decrypt(privateKey, cipherBytes);
			srcString = new String(srcBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return srcString;
	}

	/**
	 * 私钥解密被十六进制的字符进行字节编码(private key decryption - hex 
	 *                                   to the encoding bytes string)
	 * @param cipherHex   密文字符串
	 * @return            明文字符串
	 */
	public static String decryptString(String cipherHex) {
		if (StringUtils.isBlank(cipherHex)) {
			return null;
		}
		KeyPair keyPair = getKeyPair();
		String srcString = null;
		try {
			RSAPrivateKey key = (RSAPrivateKey) keyPair.getPrivate();
			byte[] cipherBytes = Hex.decodeHex(cipherHex.toCharArray());
			byte[] srcBytes = decrypt(key, cipherBytes);
			srcString = new String(srcBytes);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return srcString;
	}

	/**
	 * 私钥解密被十六进制的字符进行字节编码且对JS端进行了字符串的逆置(private key decryption - hex to the encoding bytes string of JS)
	 * @param cipherHex 密文字符串
	 * @return          明文字符串
	 */
	public static String decryptStringByJs(String cipherHex) {
		// Reverses the decrypted text character by character, so text that decrypts to "cba" is
		// returned as "abc"; a null from decryptString passes through as null.
		String jsDec_srcString = decryptString(cipherHex);
		if (jsDec_srcString == null) {
			return null;
		}
		return StringUtils.reverse(jsDec_srcString);
	}

	/**
	 * 获取默认RSA公钥
	 * @return
	 */
	public static RSAPublicKey getDefaultPublicKey() {
		KeyPair keyPair = getKeyPair();
		// Null when no pair can be generated or read; getDefaultPrivateKey follows the same rule.
		if (keyPair != null) {
			RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
			return publicKey;
		}
		return null;
	}

	/**
	 * 获取默认RSA私钥
	 * @return
	 */
	public static RSAPrivateKey getDefaultPrivateKey() {
		KeyPair keyPair = getKeyPair();
		if (keyPair != null) {
			RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
			return privateKey;
		}
		return null;
	}

	/**
	 * 获取RSAPublicKey的Modulus的HexString
	 * @return java.lang.String
	 */
	public static String getModulus() {
		// A generated 1024-bit modulus has its top bit set, so toByteArray adds a 0x00 sign byte
		// in front: 129 bytes, 258 hex digits starting with 00, which generateRSAPublicKey reads
		// back as a positive number.
		String strModulus = new String(Hex.encodeHex(RSAUtils
				.getDefaultPublicKey().getModulus().toByteArray()));
		return strModulus;
	}

	/**
	 * 获取RSAPublicKey的PublicExponent的HexString
	 * @return java.lang.String
	 */
	public static String getExponent() {
		// With a public exponent of 65537 this gives the bytes 01 00 01, so the string is
		// "010001".
		String strPublicExponent = new String(Hex.encodeHex(RSAUtils
				.getDefaultPublicKey().getPublicExponent().toByteArray()));
		return strPublicExponent;
	}

	/**
	 * Prints the default key's hex parts, round-trips a sample string through encryptString and
	 * decryptString, then decrypts a fixed hex ciphertext as reversed JavaScript text; that
	 * ciphertext decrypts only under the key pair it was made with.
	 */
	public static void main(String[] args) throws Exception {
		String modulusString = RSAUtils.getModulus();
		String exponent = RSAUtils.getExponent();
		System.out.println("modulus:" + modulusString);
		System.out.println("exponent:" + exponent);
		String txt1 = "adminpwd0.";
		String enTxt = RSAUtils.encryptString(txt1);
		System.out.println(">>>>>");
		System.out.println(enTxt);
		System.out.println(RSAUtils.decryptString(enTxt));
		System.out.println("----");
		String aa = "1d3aa1b3f4d73eb519fb46d386636feddbee7681030e34d18fcd9793a75d8e897cb3cfb46e0cce30f43fac6bb14abe56a37aa9da2a634e981e5e4093363f5e9537da166649f4990b476d171e5bc0d16c90f13f4edc3723b3e42087cb5a41b7b7d7c62f52826a981c51407f6e7c634f5ee6d796272e82af4b5aa6f0e22e02e8a8";
		System.out.println(aa.length());
		System.out.println("<<" + RSAUtils.decryptStringByJs(aa));
	}
}
