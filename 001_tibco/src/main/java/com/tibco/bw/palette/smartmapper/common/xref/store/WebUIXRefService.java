/*
 * Declares the XRef operations the web UI needs on top of XRefService: counts of relationship
 * instances and participants, name-ordered bulk extraction through a context and results pair,
 * creating, updating and looking up objects and mappings, and several kinds of deletion. Every
 * method reports store failures as XRefException, and deleteMapping can also throw JSONException
 * while it reads its identities array.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.xref.BulkExtractContext_WebUI;
import com.tibco.solution.xref.BulkExtractResults_WebUI;

import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;

/**
 * The database operations of the web UI, on top of the plain XRef service.
 */
public interface WebUIXRefService extends XRefService {

    /**
     * The count comes back as an int, so a value above Integer.MAX_VALUE cannot be represented.
     */
    int countRelationshipInstances(Relationship relationship) throws XRefException;

    int countParticipant(Relationship relationship, Participant participant) throws XRefException;

    /**
     * The caller passes the extraction settings in a BulkExtractContext_WebUI, and the rows come
     * back wrapped in one BulkExtractResults_WebUI rather than as a plain array.
     */
    BulkExtractResults_WebUI lookupObjectsViaNameAsc(Relationship relationship, Participant participant, BulkExtractContext_WebUI ctx)
            throws XRefException;

    void deleteMappingThenEntity(MapEntry[] identityEntrys, XRefObject[] relationshipEntrys, MapEntry participantEntry)
            throws XRefException;

    void deleteMappingThenEntityNotOneTransaction(MapEntry[] identityEntrys, XRefObject[] relationshipEntrys)
            throws XRefException;

    void deleteAssociationRelInstance(MapEntry mapEntry, Participant participant) throws XRefException;

    void createAndAddEntry(Relationship relationship, List<MapEntry> mapEntries) throws XRefException;

    LookupResult[] lookupOneToManyUsingSet(MapEntry mapEntry, Participant participant) throws XRefException;

    void createObjects_webui(XRefObject[] objects) throws XRefException;

    long updateObject_webui(XRefObject theObject, XRefObject newObjectToUpdate) throws XRefException;

    /**
     * The result is a long and autoCreate is a caller flag; addEntriesToMapping_webui takes the
     * same flag, along with one MapEntry and the entries to add.
     */
    long createMapping_webui(MapEntry[] mapEntries, boolean autoCreate) throws XRefException;

    long addEntriesToMapping_webui(MapEntry mapEntry, MapEntry[] mapEntries, boolean autoCreate) throws XRefException;

    /**
     * The candidate entry ids arrive as a single String rather than a collection, and the answer
     * is a Set of ids, so duplicates collapse.
     */
    Set<Long> lookupExistEntryThatExist(Relationship r, Participant participant, String entryIdList, long otherParticipantEntryId)
            throws XRefException;

    void deleteObjects_webui(XRefObject[] objects) throws XRefException;

    void deleteMappings_webui(MapEntry[] mapEntry) throws XRefException;

    /**
     * Unlike the other deletions, it answers a JAX-RS Response directly and reads the identities
     * from a JSONArray, which is why it can throw JSONException.
     */
    Response deleteMapping(Relationship relationship, Participant participant, JSONArray identities)
            throws JSONException, XRefException;

    LookupResult[] lookupObject_bui_getInteger_validMessage(XRefObject objToFind) throws XRefException;

    LookupResult[] lookupObject_webui(XRefObject objToFind) throws XRefException;

    void testSQL(String sql);
}
