/*
 * Exposes CommonCodes encryption and decryption as String methods.
 */
package com.tibco.solution.webui.util;

public class EncryptUtil {
	
	/**
	 * On any failure the input is returned unchanged, so a caller cannot tell from the result
	 * whether encryption happened.
	 */
	public static String encode(String content) {
		try {
			return new String(CommonCodes.encode(content));
		} catch (Exception e) {
			e.printStackTrace();
			return content;
		}
	}
	
	/**
	 * Uses the same fallback, so input that cannot be decrypted comes back as it was given.
	 */
	public static String decode(String content) {
		try {
			return new String(CommonCodes.decode(content));
		} catch (Exception e) {
			e.printStackTrace();
			return content;
		}
		
	}
	
	/**
	 * Runs a command-line round trip. Base64 output contains none of <, >, " or ', so each indexOf
	 * line prints -1.
	 */
	public static void main(String[] args) throws Exception {
		String[] sources = {"`1234567890-=~!@#$%^&*()_+qwertyuiop[]';lkjhgfdsazxcvbnm,./QWERTYUIOP{}|\":LKJHGFDSAZXCVBNM<>?"};
		if (args != null && args.length > 0) {
			sources = args;
		}
		for (String source : sources) {
			System.out.println("source: " + source + ">>>>" + source.length());
			String encryptSource = encode(source);
			System.out.println("encrypt: " + encryptSource + ">>>>"
					+ encryptSource.length());
			System.out.println("has >:" + encryptSource.indexOf(">"));
			System.out.println("has <:" + encryptSource.indexOf("<"));
			System.out.println("has \":" + encryptSource.indexOf("\""));
			System.out.println("has ':" + encryptSource.indexOf("'"));
			String decryptSource = EncryptUtil.decode(encryptSource);
			System.out.println("decrypt:" + decryptSource);
		}
	}
}
