package com.tibco.bw.palette.smartmapper.common.xref;

/**
 * One extraction filter of a bulk extract: the field it applies to (a participant key field as
 * partName.fieldName, or a field of the relationship) and its where and or-where criteria.
 */
public class BulkExtractContext_Filter {
	private String participant_name;

	private String where;

	private String orWhere;

	/**
	 * Values are kept as given. An empty string stands for no criterion; the service refuses a
	 * filter whose where and orWhere are both empty with ERR_INVALID_ARGS.
	 */
	public BulkExtractContext_Filter(String participant_name, String where, String orWhere) {
		this.participant_name = participant_name;
		this.where = where;
		this.orWhere = orWhere;
	}

	public String getParticipant_name() {
		return participant_name;
	}

	public String getWhere() {
		return where;
	}

	public String getOrWhere() {
		return orWhere;
	}
}
