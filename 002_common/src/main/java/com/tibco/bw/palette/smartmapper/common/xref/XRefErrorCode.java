/*
 * Error codes that XRefException stores and returns from getErrorCode. Each value equals its
 * constant's name except ERR_DYDEL_ENTRY_NOT_EXIST, ERR_DYDE_DB_OP, ERR_DYDE_DB_DEL and
 * ERR_DELETE_PRIMARY, so code that matches on the string must use the value, not the identifier.
 * The codes are plain strings rather than an enum, so an unknown or misspelled code still compiles
 * and simply compares unequal.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

public interface XRefErrorCode {
    public final static String ERR_GENERAL_EXCEPTION = "ERR_GENERAL_EXCEPTION";
    public final static String ERR_NO_ACTIVE_SERVICE = "ERR_NO_ACTIVE_SERVICE";
    public final static String ERR_INVALID_STORAGE_TYPE = "ERR_INVALID_STORAGE_TYPE";
    public final static String ERR_UNSUPPORTED_DB = "ERR_UNSUPPORTED_DB";
    public final static String ERR_INVALID_SESSION_TYPE = "ERR_INVALID_SESSION_TYPE";
    public final static String ERR_FILE_STORAGE_MISSING_FILENAME = "ERR_FILE_STORAGE_MISSING_FILENAME";
    public final static String ERR_ADD_TO_MAPPING = "ERR_ADD_TO_MAPPING";
    public final static String ERR_CREATE_MAPPING = "ERR_CREATE_MAPPING";
    public final static String ERR_CREATE_OBJECTS = "ERR_CREATE_OBJECTS";
    public final static String ERR_UPDATE_OBJECTS = "ERR_UPDATE_OBJECTS";
    public final static String ERR_DELETE_MAPPINGS = "ERR_DELETE_MAPPINGS";
    public final static String ERR_DELETE_OBJECTS = "ERR_DELETE_OBJECTS";
    public final static String ERR_MAINTAIN_MAPPING = "ERR_MAINTAIN_MAPPING";
    public final static String ERR_LOOKUP = "ERR_LOOKUP";
    public final static String ERR_LOOKUP_ONE_TO_MANY = "ERR_LOOKUP_ONE_TO_MANY";
    public final static String ERR_LOOKUP_OBJECTS = "ERR_LOOKUP_OBJECTS";
    public final static String ERR_LOOKUP_RELATIONSHIPS = "ERR_LOOKUP_RELATIONSHIPS";
    public final static String ERR_MAINTAIN_MAPPING_ONE_TO_MANY = "ERR_MAINTAIN_MAPPING_ONE_TO_MANY";
    public final static String ERR_INVALID_ENTITY = "ERR_INVALID_ENTITY";
    public final static String ERR_ENTRY_NOT_FOUND = "ERR_ENTRY_NOT_FOUND";
    public final static String ERR_WRONG_RELATIONSHIP = "ERR_WRONG_RELATIONSHIP";
    public final static String ERR_ONE_TO_MANY_SAME_PARTICIPANT = "ERR_ONE_TO_MANY_SAME_PARTICIPANT";
    public final static String ERR_ENTRY_ALREADY_EXISTS = "ERR_ENTRY_ALREADY_EXISTS";
    public final static String ERR_DUPLICATE_ENTRY = "ERR_DUPLICATE_ENTRY";
    public final static String ERR_MAINTAIN_MAPPING_MISMATCH = "ERR_MAINTAIN_MAPPING_MISMATCH";
    public final static String ERR_INVALID_ARGS = "ERR_INVALID_ARGS";
    
    public final static String ERR_LOAD_ER_MODEL_FAILED = "ERR_LOAD_ER_MODEL_FAILED";
    public final static String ERR_SYNC_ER_MODEL = "ERR_SYNC_ER_MODEL";

    public final static String ERR_SEQUENCE_FAILURE = "ERR_SEQUENCE_FAILURE";
    public final static String ERR_ENTRY_EXISTS_IN_MAPPING = "ERR_ENTRY_EXISTS_IN_MAPPING";
    public final static String ERR_LOAD_XML_STORE = "ERR_LOAD_XML_STORE";
    public final static String ERR_SAVE_XML_STORE = "ERR_SAVE_XML_STORE";
    
    public final static String ERR_TIMEOUT = "ERR_TIMEOUT";

    //dynamicDelete
    public final static String ERR_DYNAMICDELETE = "ERR_DYNAMICDELETE";
    /**
     * This value and the next two differ from their constant names, so compare against the string
     * value itself.
     */
    public final static String ERR_DYDEL_ENTRY_NOT_EXIST = "ERR_DYNAMICDELETE_ENTRY_NOT_EXIST";
    public final static String ERR_DYDE_DB_OP = "ERR_DYNAMICDELETE_DATABASE_OPERATOR";
    public final static String ERR_DYDE_DB_DEL = "ERR_DYNAMICDELETE_DATABASE_DELETE";
    //      database
    public final static String ERR_DATABASE_OPERATION = "ERR_DATABASE_OPERATION";
    /**
     * The value is AT_LEAST_ONE_PRIMARY and lacks the ERR_ prefix that every other code here
     * carries, so filtering on that prefix misses it.
     */
    public final static String ERR_DELETE_PRIMARY = "AT_LEAST_ONE_PRIMARY";
    public final static String ERR_ACTIVESPACE_LOSE = "ERR_ACTIVESPACE_LOSE";
}
