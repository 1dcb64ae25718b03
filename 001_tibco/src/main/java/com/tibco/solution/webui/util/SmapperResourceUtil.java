package com.tibco.solution.webui.util;

import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.schemacontainer.ParticipantCountCache;
import com.tibco.solution.webui.schemacontainer.RelationshipCountCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Turns the JSON the client sends, e.g. {'id':'101','name':'jim'}, into XRef objects, and holds
 * small helpers of the resources.
 */
public class SmapperResourceUtil {

	/**
	 * Every field of the JSON becomes a value of the object, marked key / required as its key part
	 * is; a JSON null sets the field to null. A field the participant does not have is refused.
	 */
	public static XRefObject generateOneXrefObject(Participant participant, String json) throws JSONException, XRefException {
		return generateXrefObject(participant, json, false);
	}

	/**
	 * As generateOneXrefObject, but only the key fields of the JSON are taken.
	 */
	public static XRefObject generateOneXrefObjectOnlyKeyFields(Participant participant, String json) throws JSONException, XRefException {
		return generateXrefObject(participant, json, true);
	}

	public static MapEntry generateOneMapEntry(Relationship relationship, Participant participant, String json) throws JSONException, XRefException {
		return new MapEntry(relationship, generateOneXrefObject(participant, json));
	}

	private static XRefObject generateXrefObject(Participant participant, String json, boolean onlyKeys) throws JSONException, XRefException {
		// The object starts with no values, so null, empty or blank JSON gives an empty object
		// rather than an error.
		XRefObject xref = new XRefObject(participant, null);
		if (json == null || "".equals(json.trim())) {
			return xref;
		}
		JSONObject obj = new JSONObject(json);
		// Built anew on every call, in schema order. The loop below still adds values in the order
		// of the JSON fields.
		Map<String, KeyPart> parts = getParticipantTypes(participant);
		for (Iterator<?> it = obj.keys(); it.hasNext();) {
			String name = (String) it.next();
			KeyPart part = parts.get(name);
			if (part == null) {
				// The unknown-field check comes before the onlyKeys skip. An unknown non-key field
				// therefore still fails the whole call with 400, even when only keys are taken.
				throw new XRefException("400", XRefBuiI18nUtil.format("bad_field", participant.getName(), name));
			}
			boolean isKey = KeyPart.YES.equals(part.getIsKey());
			if (onlyKeys && !isKey) {
				continue;
			}
			// A JSON null is passed as a null value with the last flag true. The flag keeps it
			// apart from a field that was never sent.
			boolean isNull = obj.isNull(name);
			xref.addKeyValue(name, isNull ? null : obj.getString(name), isKey, KeyPart.YES.equals(part.getIsRequired()), isNull);
		}
		return xref;
	}

	/**
	 * The key parts of the participant by field name, in schema order.
	 */
	public static Map<String, KeyPart> getParticipantTypes(Participant participant) {
		// LinkedHashMap keeps the getKeyParts order. If two parts share a name, the later part
		// wins but keeps the first position.
		Map<String, KeyPart> types = new LinkedHashMap<String, KeyPart>();
		for (KeyPart part : participant.getKeyParts()) {
			types.put(part.getName(), part);
		}
		return types;
	}

	public static void initCountNumber(String relationship) {
		initCountNumber(relationship, null);
	}

	/**
	 * Makes sure the count caches hold the counts before they are incremented or decreased: of the
	 * relationship and its participants, of the participant alone (no relationship), or of the
	 * participant within the relationship.
	 */
	public static void initCountNumber(String relationship, String participant) {
		// With no relationship, only the participant's own count is loaded. With neither name,
		// nothing is done.
		if (relationship == null) {
			if (participant != null) {
				ParticipantCountCache.getInstance().getCount(participant);
			}
			return;
		}
		if (participant != null) {
			ParticipantCountCache.getInstance().getCount(relationship, participant);
			return;
		}
		// The returned counts are not used; the calls only make sure the caches hold them.
		RelationshipCountCache.getInstance().getCount(relationship);
		Relationship r = SmapperSchemaCache.getSchema().getRelationshipByName(relationship);
		// A relationship name missing from the schema gets only its own count, none for
		// participants.
		if (r != null) {
			for (Relationship.ParticipantEntry entry : (Collection<Relationship.ParticipantEntry>) r.getParticipantEntries()) {
				ParticipantCountCache.getInstance().getCount(relationship, entry.getParticipant().getName());
			}
		}
	}

	/**
	 * A relationship the web UI can show: it has a mapping table and participants, two of them for
	 * an association.
	 */
	public static boolean isValid(Relationship relationship) {
		if (relationship == null || relationship.getMappingTableName() == null) {
			return false;
		}
		int size = relationship.getParticipantEntries() == null ? 0 : relationship.getParticipantEntries().size();
		// An identity needs one or more participants; anything else needs exactly two. For
		// example, a non-identity with three participants is not valid.
		return relationship.isIdentityRealtionship() ? size > 0 : size == 2;
	}

	public static void writeToAnotherFile(File from, File to) throws IOException {
		// REPLACE_EXISTING overwrites the target. Without it the copy fails when the target
		// already exists.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
