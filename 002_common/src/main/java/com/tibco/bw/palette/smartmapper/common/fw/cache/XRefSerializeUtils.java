/*
 * Converts cross-reference map entries to a JSON-style text and rebuilds them from that text,
 * resolving relationship and participant ids through an XRefSchema. serializeEntry builds the text
 * from serializeXrefObject, getSerializeKeyValue and getSerializeRelationship, and each of these
 * quotes its values through enrichJsonStr. addOnetoManyEntry adds one serialized entry to an array
 * text. getMapEntryFromJsonStr reads one entry and getMapEntryFromJsonArray reads an array of
 * entries; both parse with json-lib and rebuild key values with getKeyValues.
 */
package com.tibco.bw.palette.smartmapper.common.fw.cache;

import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

public class XRefSerializeUtils {

    /**
     * These constants are the field names used both for writing and for reading, so the stored
     * text depends on their exact values; changing one makes text written earlier fail to parse
     * back.
     */
    public static final String XREFOBJECT = "xrefObjet";
    public static final String RELATIONSHIP = "relationship";
    public static final String BULKLOADENTITY = "bulkLoadEntry";

    public static final String ENTRY_ID = "enrtyId";

    public static final String PARTICIPANET_ID = "participantId";

    public static final String KEY_VALUES = "keyValue";

    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String ISKEY = "iskey";
    public static final String ISREQUIRED = "isRequired";

    public static final String RELATIONSHIP_ID = "relationshipId";

    public static final String JSON_DELIMITER = ",";

    /**
     * Produces {xrefObjet:{...},relationship:{relationshipId:"..."},bulkLoadEntry:"false"} with
     * unquoted field names; the flag is written as a quoted string and read back with
     * Boolean.parseBoolean.
     */
    public static String serializeEntry(final MapEntry mapEntry) {
        final StringBuffer buffer = new StringBuffer();

        buffer.append(new StringBuilder("{").append(XREFOBJECT).append(":").append(serializeXrefObject(mapEntry.getObject())).append(JSON_DELIMITER).toString());
        buffer.append(new StringBuilder(RELATIONSHIP).append(":").append(getSerializeRelationship(mapEntry)).append(JSON_DELIMITER).toString());
        buffer.append(new StringBuilder(BULKLOADENTITY).append(":")
                .append(enrichJsonStr(Boolean.toString(mapEntry.isBulkLoadEntry()))).toString());

        buffer.append("}");
        return buffer.toString();
    }

    static String serializeXrefObject(final XRefObject obj) {
        final StringBuffer buffer = new StringBuffer();

        // The long entry id is written as a quoted string, so 42 becomes "42"; the reader turns it
        // back with Long.parseLong.
        buffer.append(new StringBuilder("{").append(ENTRY_ID).append(":").append(enrichJsonStr(new StringBuilder(String.valueOf(obj.getEntryId())).toString())).append(JSON_DELIMITER).toString());

        // getSerializeKeyValue writes its own keyValue name before the array, so only the
        // delimiter is added here.
        buffer.append(new StringBuilder(getSerializeKeyValue(obj.getKeyValues())).append(JSON_DELIMITER).toString());

        buffer.append(new StringBuilder(PARTICIPANET_ID).append(":").append(enrichJsonStr(obj.getParticipant().getId())).append("}").toString());
        return buffer.toString();
    }

    /**
     * Serializes the key values as keyValue:[{name:"..",value:"..",iskey:"..",isRequired:".."},...]
     * */
    static String getSerializeKeyValue(final Collection keyValues) {
        // Every element is followed by a comma, so two key values give [{...},{...},] and an empty
        // collection gives []; reading iterates whatever elements json-lib yields.
        final StringBuffer buffer = new StringBuffer();

        buffer.append(new StringBuilder(KEY_VALUES).append(":[").toString());

        final Iterator iter = keyValues.iterator();
        while (iter.hasNext()) {
            // The collection is raw, so any element that is not a KeyValue throws
            // ClassCastException.
            final KeyValue key = (KeyValue) iter.next();
            buffer.append(
                    new StringBuilder("{").append(NAME).append(":").append(enrichJsonStr(key.getName())).append(JSON_DELIMITER).append(VALUE).append(":")
                            .append(enrichJsonStr(key.getValue())).append(JSON_DELIMITER).append(ISKEY).append(":")
                            .append(enrichJsonStr(Boolean.toString(key.isKey()))).append(JSON_DELIMITER).append(ISREQUIRED)
                            .append(":").append(enrichJsonStr(Boolean.toString(key.isRequired()))).append("}").append(JSON_DELIMITER)
                            .toString());
        }
        buffer.append("]");
        return buffer.toString();
    }

    static String getSerializeRelationship(final MapEntry mapEntry) {
        final StringBuffer buffer = new StringBuffer();
        // The relationship is written only as its id; getMapEntryFromJsonStr resolves it back
        // through the schema.
        buffer.append(new StringBuilder("{").append(RELATIONSHIP_ID).append(":").append(enrichJsonStr(mapEntry.getRelationship().getId()))
                .append("}").toString());
        return buffer.toString();
    }

    /**
     * Wraps the text in quotes, escaping quotes, backslashes and line breaks inside it, and a null
     * value becomes JSON null.
     */
    private static String enrichJsonStr(final String text) {
        // A null becomes a bare null rather than a quoted string, which getKeyValues detects with
        // JSONUtils.isNull for the value field.
        if (text == null) {
            return "null";
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a"b becomes "a\"b".
        return new StringBuilder("\"").append(text.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r")).append("\"").toString();
    }

    /**
     * Returns null for null input; a non-numeric entry id makes Long.parseLong throw
     * NumberFormatException.
     */
    public static MapEntry getMapEntryFromJsonStr(final String jsonStr, final XRefSchema schema) {

        XRefObject xrefObject = null;
        String bulkLoad = null;
        if (jsonStr == null) {
            return null;
        }
        System.out.println(new StringBuilder("============").append(jsonStr).toString());

        final JSONObject jsonObject = JSONObject.fromObject(jsonStr);

        System.out.println("============ Yes");
        final JSONObject jsonXrefObject = jsonObject.getJSONObject(XREFOBJECT);

        final String entryId = jsonXrefObject.getString(ENTRY_ID);

        final String participantId = jsonXrefObject.getString(PARTICIPANET_ID);

        final JSONArray keyValueArray = jsonXrefObject.getJSONArray(KEY_VALUES);
        // The participant and relationship objects come from the schema by id, and whatever the
        // schema returns for an unknown id is passed into the rebuilt objects unchanged.
        xrefObject = new XRefObject(getParticipant(participantId, schema), getKeyValues(keyValueArray));

        xrefObject.setEntryId(Long.parseLong(entryId));

        final JSONObject relationShipObj = jsonObject.getJSONObject(RELATIONSHIP);
        // The flag is read as a string; Boolean.parseBoolean yields true only for "true" in any
        // letter case and false for anything else.
        bulkLoad = jsonObject.getString(BULKLOADENTITY);
        final MapEntry mapEntry = new MapEntry(getRelationShip(relationShipObj.getString(RELATIONSHIP_ID), schema), xrefObject);
        mapEntry.setBulkLoadEntry(Boolean.parseBoolean(bulkLoad));

        return mapEntry;

    }

    /**
     * Runs the same per-entry steps as getMapEntryFromJsonStr on each element of a top-level
     * array; every element must be an object or the cast throws, and an empty array yields an
     * empty result.
     */
    public static synchronized MapEntry[] getMapEntryFromJsonArray(final String jsonStr, final XRefSchema schema) {

        XRefObject xrefObject = null;
        String bulkLoad = null;

        if (jsonStr == null) {
            return null;
        }

        final List<MapEntry> mapEntryList = new ArrayList<MapEntry>();

        final JSONArray jsonArray = JSONArray.fromObject(jsonStr);
        for (final Object object : jsonArray) {
            final JSONObject jsonObject = (JSONObject) object;

            final JSONObject jsonXrefObject = jsonObject.getJSONObject(XREFOBJECT);

            final String entryId = jsonXrefObject.getString(ENTRY_ID);

            final String participantId = jsonXrefObject.getString(PARTICIPANET_ID);

            final JSONArray keyValueArray = jsonXrefObject.getJSONArray(KEY_VALUES);
            xrefObject = new XRefObject(getParticipant(participantId, schema), getKeyValues(keyValueArray));

            xrefObject.setEntryId(Long.parseLong(entryId));

            final JSONObject relationShipObj = jsonObject.getJSONObject(RELATIONSHIP);
            bulkLoad = jsonObject.getString(BULKLOADENTITY);
            final MapEntry mapEntry = new MapEntry(getRelationShip(relationShipObj.getString(RELATIONSHIP_ID), schema), xrefObject);
            mapEntry.setBulkLoadEntry(Boolean.parseBoolean(bulkLoad));
            mapEntryList.add(mapEntry);
        }

        // Entries keep the order they have in the input array.
        return mapEntryList.toArray(new MapEntry[0]);
    }

    public static Relationship getRelationShip(final String relationshipId, final XRefSchema schema) {
        return schema.getRelationship(relationshipId);
    }

    public static Participant getParticipant(final String participantId, final XRefSchema schema) {
        return schema.getParticipant(participantId);
    }

    public static KeyValue[] getKeyValues(final JSONArray keyValueArray) {
        final List<KeyValue> keyValueList = new ArrayList<KeyValue>();
        for (final Object keypartObject : keyValueArray) {
            final JSONObject obj = (JSONObject) keypartObject;

            // The value stays null when it was stored as JSON null, while the flags go through
            // Boolean.parseBoolean, so a missing or odd flag text becomes false.
            final KeyValue keyValue = new KeyValue(obj.getString(NAME), JSONUtils.isNull(obj.get(VALUE)) ? null : obj.getString(VALUE), Boolean.parseBoolean(obj.getString(ISKEY)),
                    Boolean.parseBoolean(obj.getString(ISREQUIRED)));
            keyValueList.add(keyValue);
        }
        return keyValueList.toArray(new KeyValue[0]);
    }

    /**
     * Three cases: null or empty gives [B]; an existing text starting with [ such as [A] drops its
     * final character, assumed to be the closing bracket, giving [A,B]; any other text, one bare
     * entry A, is wrapped as [A,B].
     */
    public static String addOnetoManyEntry(final String existEnrty, final MapEntry mapEntry) {
        final String entry = XRefSerializeUtils.serializeEntry(mapEntry);
        String entryArray = "";
        if ((existEnrty == null) || (existEnrty.length() == 0)) {
            entryArray = new StringBuilder("[").append(entry).append("]").toString();
        } else {
            if (existEnrty.startsWith("[")) {
                // existing [.*]
                entryArray = new StringBuilder(existEnrty.substring(0, existEnrty.length() - 1)).append(",").append(entry)
                        .append("]").toString();
            } else {
                entryArray = new StringBuilder("[").append(existEnrty).append(",").append(entry).append("]").toString();
            }
        }
        // trim only strips whitespace from the outer ends of the built array.
        return entryArray.trim();
    }
}
