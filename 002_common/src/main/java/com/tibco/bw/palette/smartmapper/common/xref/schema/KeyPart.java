package com.tibco.bw.palette.smartmapper.common.xref.schema;

/**
 * Class to describe one key part of a Participant
 */
public class KeyPart {
	public static final String TYPE_STRING = "S";
	public static final String TYPE_INTEGER = "I";
	public static final String YES = "Y";
	public static final String NO = "N";

	private String name;
	private String type;
	private int length;
	private String isKey;
	private String isRequired;
	private int keyIndex;

	/**
	 * Creates an instance of the KeyPart class
	 * 
	 * @param name
	 *            name of part
	 * @param type
	 *            data type of part
	 * @param length
	 *            column length of part
	 */
	public KeyPart(String name, String type, int length) {
		// Without isKey and isRequired the part is a required key, as with the five-argument
		// constructor given nulls.
		this(name, type, length, null, null);
	}

	/**
	 * Creates an instance of the KeyPart class
	 * 
	 * @param name
	 *            name of part
	 * @param type
	 *            data type of part
	 * @param length
	 *            column length of part
	 * @param isKey
	 *            flag indicating if part is a key for the relationship,
	 *            defaults to YES when null
	 * @param isRequired
	 *            flag indicating if part is required, defaults to YES when
	 *            isKey is null and to NO otherwise
	 */
	public KeyPart(String name, String type, int length, String isKey,
			String isRequired) {
		this.name = name;
		this.type = type;
		this.length = length;
		// A null isKey becomes YES, so the part is treated as a key unless the caller says
		// otherwise.
		this.isKey = isKey == null ? YES : isKey;
		// The isRequired default depends on whether isKey was given: YES when it was null, NO when
		// it was supplied.
		if (isKey == null) {
			this.isRequired = isRequired == null ? YES : isRequired;
		} else {
			this.isRequired = isRequired == null ? NO : isRequired;
		}
	}

	/**
	 * Creates an instance of the KeyPart class
	 * 
	 * @param name
	 *            name of part
	 * @param type
	 *            data type of part
	 * @param length
	 *            column length of part
	 * @param isKey
	 *            flag indicating if part is a key for the relationship,
	 *            defaults to YES when null
	 * @param isRequired
	 *            flag indicating if part is required, defaults to YES when
	 *            isKey is null and to NO otherwise
	 * @param keyIndex
	 *            Tells the order of the key in the list of keys
	 */
	public KeyPart(String name, String type, int length, String isKey,
			String isRequired, int keyIndex) {
		this(name, type, length, isKey, isRequired);
		this.keyIndex = keyIndex;
	}

	/**
	 * Get the column name of the part
	 * 
	 * @return the column name of the part
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Get the column type
	 * 
	 * @return the column data type
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Get the column length if applicable
	 */
	public int getLength() {
		return this.length;
	}

	/**
	 * Get flag that indicates whether this part is a key for the relationship
	 * 
	 * @return flag that indicates whether this part is a key for the
	 *         relationship
	 */
	public String getIsKey() {
		return this.isKey;
	}

	/**
	 * Get flag that indicates whether this part is a required for the key
	 * 
	 * @return flag that indicates whether this part is a required for the key
	 */
	public String getIsRequired() {
		return this.isRequired;
	}

	/**
	 * @return Index of the key in the list of keys
	 */
	public int getKeyIndex() {
		return keyIndex;
	}

	/**
	 * hashCode is not overridden, so equal KeyParts can land in different buckets of hash-based
	 * collections.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof KeyPart)) {
			return false;
		}

		KeyPart p = (KeyPart) obj;
		// name, type, isKey and isRequired must be non-null on this side, or the comparison throws
		// NullPointerException.
		if (!this.name.equals(p.name)) {
			return false;
		}

		if (!this.type.equals(p.type)) {
			return false;
		}

		if (this.length != p.length) {
			return false;
		}

		if (!this.isKey.equals(p.isKey)) {
			return false;
		}

		// A difference in isRequired only counts when isKey is not YES; for key parts the required
		// flag is ignored.
		if (!this.isRequired.equals(p.isRequired) && !this.isKey.equals(YES)) {
			return false;
		}

		if (this.keyIndex != p.keyIndex) {
			return false;
		}

		return true;
	}
}
