/*
 * Turns cross-reference model objects into JSON-style text built by hand in a StringBuffer. Keys
 * are written bare and every value, numbers and booleans included, is quoted, for example
 * {id:"7",name:"Orders"}. Nesting follows the model: the lookup-result array wraps each
 * LookupResult, which embeds its XRefObject, and a Relationship embeds its Participants, which
 * list their KeyParts. Every method except the Application ones returns null for a null argument.
 */
package com.tibco.solution.webui.util;

import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

public class SmapperEntityUtil{
    /**
     * Matches only strings made entirely of the digits 0-9: "42" matches, while "", "-1", "1.5"
     * and " 42" do not; the anchors make find() test the whole string.
     */
    private static final Pattern numPattern = Pattern.compile("^\\d+$");

    public static String getJsonStringFromApplication(Application application) {
        StringBuffer b = new StringBuffer();
        b.append("{")
		 .append("id:\"").append(application.getId()).append("\",")
		 .append("name:\"").append(application.getName()).append("\"")
		 .append("}");
        return b.toString();
    }

    public static byte[] getApplicationBytes(Application application) {
        // getBytes uses the platform default charset.
        return SmapperEntityUtil.getJsonStringFromApplication(application).getBytes();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static String getJsonStringFromRelationship(Relationship relationship) {
    	if (relationship == null) {
			return null;
		}
        StringBuffer b = new StringBuffer();
        b.append("{")
		 //Get from Relationship value.
		 .append("id:\"").append(relationship.getId()).append("\",")
		 .append("name:\"").append(relationship.getName()).append("\",");
		 //Get from Relationship's ParticipantEntries.get(x).getParticipant();
		 b.append("rel_partCount:\"").append(relationship.getParticipantEntries().size()).append("\",")
		  .append("rel_partArr:[");
		  // The double cast through raw Collection lets the entries be iterated as
		  // ParticipantEntry; an element of another type raises ClassCastException here.
		  for (Relationship.ParticipantEntry participantEntry : (Collection<Relationship.ParticipantEntry>) (Collection) relationship.getParticipantEntries()) {
			  // A null participant appends the bare text null as an array element.
			  b.append(SmapperEntityUtil.getJsonStringFromParticipant(participantEntry.getParticipant())).append(",");
		   }
		  // Drops the trailing comma; with no entries the last character is '[', so nothing is
		  // removed and the array renders as [].
		  if (b.charAt(b.length() - 1) == ',') {
			b.deleteCharAt(b.length() - 1);
		  }
		b.append("]");
		 b.append("}");
        return b.toString();
    }

    @SuppressWarnings("rawtypes")
	public static String getJsonStringFromParticipant(Participant participant) {
    	if (participant == null) {
			return null;
		}
        StringBuffer b = new StringBuffer();
        b.append("{")
		 .append("id:\"").append(participant.getId()).append("\",")
		 .append("name:\"").append(participant.getName()).append("\",")
		 .append("automatic:\"").append(participant.isAutomatic()).append("\",")
		 .append("appId:\"").append(participant.getApplication().getId()).append("\",")
		 .append("items:[");
		Collection keyParts = participant.getKeyParts();
		Iterator it = keyParts.iterator();
		while (it.hasNext()) {
			KeyPart keyPart = (KeyPart) it.next();
			b.append("{name:\"").append(keyPart.getName()).append("\",")
			 .append("type:\"").append(keyPart.getType()).append("\",")
			 .append("length:\"").append(keyPart.getLength()).append("\",")
			 .append("isKey:\"").append(keyPart.getIsKey()).append("\",")
			 .append("isRequired:\"").append(keyPart.getIsRequired()).append("\"")
			 .append("}");
			 // Commas go only between items here, so nothing has to be trimmed afterwards.
			 if (it.hasNext()) {
				b.append(",");
			}
		}
		 b.append("]");
		 b.append("}");
        return b.toString();
    }

    public static String getJsonStringFromXRefObject(XRefObject xref) {
    	if (xref == null) {
			return null;
		}
        StringBuffer b = new StringBuffer();
        b.append("{")
        .append("entryId:\"").append(xref.getEntryId()).append("\"");
        b.append(",");
        b.append("items:[");
			boolean hasItems = false;
			Collection kvs = xref.getKeyValues();
			Iterator it = kvs.iterator();
			while (it.hasNext()) {
				hasItems = true;
				KeyValue keyValue = (KeyValue) it.next();
				// Only these names and values go through escapeJson; ids and the other fields are
				// appended as they are.
				b.append("{")
				 .append("name:\"").append(escapeJson(keyValue.getName())).append("\",")
				 .append("value:\"").append(escapeJson(keyValue.getValue())).append("\"")
				 .append("},");
			}
			if (hasItems) {
				b.deleteCharAt(b.length() - 1);
			}
		b.append("]");
		 b.append("}");
        return b.toString();
    }

    public static String getJsonStringFromLookupResult(LookupResult result) {
    	if (result == null) {
			return null;
		}
        StringBuffer b = new StringBuffer();
        b.append("{");
		 b.append("entryId:\"").append(result.getEntryId()).append("\",")
		  .append("linkId:\"").append(result.getLinkId()).append("\",")
		  .append("operationType:\"").append(result.getOperationType()).append("\",");
		 @SuppressWarnings("static-access")
		String xrefJson = SmapperEntityUtil.getJsonStringFromXRefObject(result.getMapEntry().getObject());
		 b.append("xref:").append((xrefJson==null) ? "{}" : xrefJson);
		b.append("}"); 
        return b.toString();
    }

    public static String getJsonStringFromLookupResults( LookupResult[] results) {
        // Null or empty input returns null rather than an object with an empty array.
        if (results == null || results.length == 0) {
			return null;
		}
        StringBuffer b = new StringBuffer();
        b.append("{");
        b.append("count:\"").append(results.length).append("\",")
         .append("arr:[");
		boolean hasItems = false;
		// count is the array length with null results included, while arr skips them: three
		// results with one null give count "3" and two elements.
		for (int i = 0; i < results.length; i++) {
			String jsonStringFromLookupResult = SmapperEntityUtil.getJsonStringFromLookupResult(results[i]);
			if (jsonStringFromLookupResult != null) {
				hasItems =true;
				b.append(jsonStringFromLookupResult).append(",");
			}
		}
		if (hasItems) {
			b.deleteCharAt(b.length() - 1);
		}
		b.append("]");
		b.append("}");
        return b.toString();
    }
    
    /**
     * 判断目标字符串是否为数字
     * @param str
     * @return
     */
    public static boolean isNumber(String str) {
        boolean isNum = false;
        if (str != null) {
			isNum = SmapperEntityUtil.numPattern.matcher(str).find();
		}
        return isNum;
    }

    private static String escapeJson(Object o) {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just added. Example: a"b\ becomes a\"b\\. A null value becomes the text null.
        return String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"");
    }


}
