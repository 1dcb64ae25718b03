// Stand-in for the studio's com.tibco.bw.core.design.resource.util.EncryptionService: the studio stand-ins keep passwords as typed.
package com.tibco.bw.core.design.resource.util;

/**
 * The password codec. The stand-in studio stores passwords as the user typed them, so decrypting
 * gives the stored text back.
 */
public class EncryptionService {

	public static final EncryptionService INSTANCE = new EncryptionService();

	public interface Encryptor {
		String decrypt(String stored);
	}

	private final Encryptor encryptor = new Encryptor() {
		public String decrypt(String stored) {
			return stored;
		}
	};

	public Encryptor getEncryptor() {
		return encryptor;
	}
}
