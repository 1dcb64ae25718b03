/*
 * The casing of the values is mixed (KeyParts, Is_Required, attribute), so matching must use these
 * exact spellings. Two pairs share a value: KEY_TAG and IS_KEY_TAG are both Key, and
 * ATTRIB_NAME_TAG and INDEX_NAME_TAG are both name, so a parser can tell each pair apart only by
 * where the tag occurs.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

/**
 * Tag names used in the entity schema XML description.
 */
public final class EntitySchemaConstants 
{
   public static final String KEYS_TAG = "KeyParts";
   public static final String KEY_TAG = "Key";
   public static final String NAME_TAG = "Name";
   public static final String TYPE_TAG = "Type";
   public static final String LENGTH_TAG = "Length";
   public static final String IS_KEY_TAG = "Key";
   public static final String IS_REQUIRED_TAG = "Is_Required";
   public static final String ATTRIB_TAG = "attribute";
   public static final String ATTRIBS_TAG = "attributes";
   public static final String ATTRIB_NAME_TAG = "name";
   public static final String INDEX_NAME_TAG = "name";
   public static final String SELECTION_TAG = "selection";
   public static final String INDEXES_TAG = "indexes";
   public static final String INDEX_TAG = "index";
}
