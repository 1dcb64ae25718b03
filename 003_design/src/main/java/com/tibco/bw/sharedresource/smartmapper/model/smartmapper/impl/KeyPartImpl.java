package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.KeyPart;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperFactory;

/**
 * A key part of an entity; type "S" is a string of the given length, type "I" an integer.
 */
public class KeyPartImpl extends SmartmapperObjectImpl implements KeyPart {

	/**
	 * Protected, so code outside this package gets key parts through
	 * SmartmapperFactory.createKeyPart.
	 */
	protected KeyPartImpl() {
		super(KEY_PART);
	}

	/**
	 * The key part a new entity starts with: a required string key "id" of length 100.
	 */
	public static KeyPart generateDefaultKeyPart() {
		return newKeyPart(true);
	}

	/**
	 * The only key part of a managed entity: the generated string key "id" of length 100,
	 * not required, as the XRef schema gives an automatic participant.
	 */
	public static KeyPart generateAutomaticKeyPart() {
		return newKeyPart(false);
	}

	/**
	 * The two public factories differ only in the required flag. Every generated part is a key
	 * part named "id" of type "S" with length 100.
	 */
	private static KeyPart newKeyPart(boolean required) {
		KeyPart keyPart = SmartmapperFactory.eINSTANCE.createKeyPart();
		keyPart.setName("id");
		keyPart.setType("S");
		keyPart.setLength(100);
		keyPart.setKey(true);
		keyPart.setIs_Required(required);
		return keyPart;
	}

	public String getName() {
		return getString(KEY_PART__NAME);
	}

	public void setName(String value) {
		eSet(KEY_PART__NAME, value);
	}

	public String getType() {
		return getString(KEY_PART__TYPE);
	}

	public void setType(String value) {
		eSet(KEY_PART__TYPE, value);
	}

	public int getLength() {
		// An unset length reads as the EInt default, 0.
		return getInt(KEY_PART__LENGTH);
	}

	public void setLength(int value) {
		eSet(KEY_PART__LENGTH, value);
	}

	public boolean isKey() {
		return getBoolean(KEY_PART__KEY);
	}

	public void setKey(boolean value) {
		eSet(KEY_PART__KEY, value);
	}

	public boolean isIs_Required() {
		return getBoolean(KEY_PART__IS_REQUIRED);
	}

	public void setIs_Required(boolean value) {
		eSet(KEY_PART__IS_REQUIRED, value);
	}

	/**
	 * Only the exact, case-sensitive type "I" counts. A null or any other type is not an integer.
	 */
	public boolean isIntegerType() {
		return "I".equals(getType());
	}
}
