/*
 * Exposes JAX-RS endpoints under /data/entities that create, update, delete, look up and search
 * cross-reference entity instances. Each endpoint first resolves the participant or relationship
 * from the cached schema, then returns either a JSON/XML bean or an error response built by
 * SmapperResponseUtil. Precise lookup, fuzzy search, search-by-field and reverse all go through
 * searchEntity, which either does one keyed lookup or builds a paged BulkExtractContext. Its
 * extraction filters come from setLookupObjectXiNodeFilter and the quote-escaping builders at the
 * end. The class has no fields; shared state lives in the schema cache, the participant count
 * cache and the web UI service factory, and the class-level UserPermissionCheckResourceFilter
 * covers every endpoint.
 */
package com.tibco.solution.webui.resource;

import com.sun.jersey.spi.container.ResourceFilters;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext_Filter;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.store.WebUIXRefServiceFactory;
import com.tibco.solution.webui.filter.SearchEntityThresholdFilter;
import com.tibco.solution.webui.filter.UserPermissionCheckResourceFilter;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.jsonbean.EntryCountJsonBeanAdapter;
import com.tibco.solution.webui.jsonbean.EntryJsonBeanAdapter;
import com.tibco.solution.webui.jsonbean.ParticipantFieldValueLeftPanelJsonAdapter;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson;
import com.tibco.solution.webui.jsonbean.StatusBeanKeyFieldsBeanAdapter;
import com.tibco.solution.webui.resource.util.EntitySearchType;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.schemacontainer.ParticipantCountCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.UserRolePermissionFactory;
import com.tibco.solution.webui.util.AutoIdGeneratorUtil;
import com.tibco.solution.webui.util.SmapperResourceUtil;
import com.tibco.solution.webui.util.SmapperResponseUtil;
import com.tibco.solution.xref.BulkExtractContext_WebUI;
import com.tibco.solution.xref.BulkExtractResults_WebUI;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * EntityResource of Restful web user interface.
 * 
 */
@Path("/data/entities")
@ResourceFilters(UserPermissionCheckResourceFilter.class)
@Api(value = "/data/entities")
public class EntityResource {

	/**
	 * <p>
	 * Create one entity instance.
	 * </p>
	 * 
	 * @param participant_name
	 * @param fields
	 * @param sessionId
	 * @return
	 */
	@POST
	@Path("/{entity_name}")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	/**
	 * mapping_participant_include_save_url
	 */
	@ApiOperation(value = "Create Entity Instance", notes = "Used to create one new entity instance.")
	public Response createEntityObjects(
			@ApiParam(value = "entity name", required = true) @PathParam("entity_name") String participant_name,
			@ApiParam(value = "entity key field and values, including all key and required field values.<br/> {'id':'1', name:'jim'}", required = true) @FormParam(value = "fields") String fields,
			@ApiParam(value = "sessionid", required = true) @FormParam(value = "sessionid") String sessionId) {

		// The entity name in the path must match a participant in the cached schema; an unknown
		// name returns an error before the fields are read.
		Participant participant = SmapperSchemaCache.getSchema().getParticipantByName(participant_name);
		
		if (participant == null)
			
			return SmapperResponseUtil.getErrorResponseParticipantIsNull(participant_name);

		// A missing fields form parameter is rejected here rather than left to fail inside
		// generateOneXrefObject.
		if (fields == null)
			
			return SmapperResponseUtil.getErrorResponseWhenExecuteMethod("create entity object", "fields");

		try {
			// 1. create xrefobject.
			XRefObject[] xrefobjs = new XRefObject[1];
			// Only one object is created per request, but the service and the count cache both
			// take an array, so it is wrapped in a one-element array.
			xrefobjs[0] = SmapperResourceUtil.generateOneXrefObject(participant, fields);

			// 2. excute create method.
			try {

				// The count is prepared before the create call, so it is set up even when the
				// create then fails.
				SmapperResourceUtil.initCountNumber(null,participant_name);

				// The cache increment on the next line runs only when this call returns normally,
				// so a failed create never raises the cached participant count.
				WebUIXRefServiceFactory.getWebUIXRefService().createObjects_webui(xrefobjs);
				
				//2.1. to cache.
				ParticipantCountCache.getInstance().increment(xrefobjs);
				
			} catch (XRefException e) {

				SmapperResponseUtil.println(e);

				// A duplicate key gets its own dedicated response; every other XRefException error
				// code falls through to the generic error response.
				if ("duplicate_exception".equals(e.getErrorCode())) {
					
					return SmapperResponseUtil.getErrorResponseDuplicateException();				
				}
				
				return SmapperResponseUtil.getErrorResponse(e);
			}

			// The context has no relationship and no extra map, because a plain create belongs to
			// the entity alone; the save-url flag added below tells the adapter to include that
			// link.
			PartRelContext partRelContext = new PartRelContext(participant, null, null);
			
			partRelContext.add("mapping_participant_include_save_url", "true");
			
			// The response describes the object built from the request fields, not one re-read
			// from the store after the create.
			return Response.ok(new ParticipantFieldValueLeftPanelJsonAdapter(partRelContext, UserRolePermissionFactory.getUserInfo(sessionId), xrefobjs[0])).build();
	

		} catch (Exception e) {

			// This outer catch handles anything raised outside the create call, such as a fields
			// string that generateOneXrefObject cannot parse.
			SmapperResponseUtil.println(e);

			return SmapperResponseUtil.getErrorResponse(e);
		}

	}

	/**
	 * 
	 * <p>
	 * Delete entity instance api.<br/>
	 * If the relationship name is provided, the relationship instances are deleted.
	 * </p>
	 * 
	 * @param participant_name
	 * @param fields
	 * @param sessionId
	 * @param relationship_name
	 * @return
	 */
	@DELETE
	@Path("/{entity_name}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(value = "Delete Entity Or Relationship Instances", 
		notes = "Used to delete entity instances or relationship instances.<br/>relationship_name is required when delete relationship instances.<br/><b>Page attention that delete entity instance will delete data from database and can't rollback.</b>")
	public Response deleteEntityObjects(
			
			@ApiParam(value = "entity name", required = true) @PathParam(value = "entity_name") String participant_name,
			
			@ApiParam(value = "entity key field and values.<b>Support multiple instances.</b><br/>eg: [{'id':'10001','name':'Jim New'},{'id':'102','name':'Alice'}]", required = true) @QueryParam(value = "fields") String fields,
			
			@ApiParam(value = "sessionid", required = true) @QueryParam(value = "sessionid") String sessionId,
			
			@ApiParam(value = "relationship name, only provided when delete relationship instances.") @QueryParam(value = "relationship_name" ) String relationship_name) {

		// The schema is read once so that the participant and relationship lookups below come from
		// the same snapshot.
		XRefSchema schema = SmapperSchemaCache.getSchema();

		Participant participant = schema.getParticipantByName(participant_name);

		if (participant == null)
			
			return SmapperResponseUtil.getErrorResponseParticipantIsNull(participant_name);
		
		// The relationship name is optional. When it does not match a relationship, a null
		// relationship is passed on, and deleteMapping receives null for it.
		Relationship relationship = schema.getRelationshipByName(relationship_name);

		try {
			
//			1.delete mapping
			if (fields == null) {
				
				return SmapperResponseUtil.getErrorResponseWhenExecuteMethod("delete entity object", "fields");
			}

			// fields must be a JSON array such as [{'id':'1'},{'id':'2'}], one object per
			// instance. A single bare object or malformed text throws JSONException, which the
			// catch below turns into an error response. The service builds the whole response
			// itself.
			return WebUIXRefServiceFactory.getWebUIXRefService().deleteMapping(relationship, participant, new JSONArray(fields));

		} catch (Exception e) {

			SmapperResponseUtil.println(e);

			return SmapperResponseUtil.getErrorResponse(e);
		}
	}

	/**
	 * <p>
	 * update one entity instance.
	 * </p>
	 * 
	 * @param participant_name
	 * @param existing_participant_fields
	 * @param new_entity_fields
	 * @param sessionid
	 * @param input_participant_name
	 * @param input_participant_fields
	 * @param relationship_name
	 * @return
	 */
	@PUT
	@Path("/{entity_name}")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	/**
	 * isdefaultpart mapping_participant_include_save_url
	 */
	@ApiOperation(value = "Update Entity Instance", notes = "Used to update one entity instance.")
	public Response updateEntityObject(

			@ApiParam(value = "entity name", required = true) @PathParam("entity_name") String participant_name,
			
			@ApiParam(value = "existing entity key field and values. <br/>eg: {'id':'1', 'name':'jim'}", required = true) @FormParam(value = "existing_participant_fields") String existing_participant_fields,

			@ApiParam(value = "modified entity key field and values. <br/>eg: {'id':'101', 'name':'Jim Green'}", required = true) @FormParam(value = "new_entity_fields") String new_entity_fields,

			@ApiParam(value = "sessionid", required = true) @FormParam(value = "sessionid") String sessionid,
			
			@ApiParam(value = "used in bui.") @FormParam(value = "input_participant_name") String input_participant_name,

			@ApiParam(value = "used in bui.") @FormParam(value = "input_participant_fields") String input_participant_fields,

			@ApiParam(value = "used in bui.") @FormParam(value = "relationship_name") String relationship_name) {
		
		// The same schema snapshot serves both the participant lookup and the optional
		// relationship lookup.
		XRefSchema schema = SmapperSchemaCache.getSchema();
		
		Participant participant = schema.getParticipantByName(participant_name);

		if (participant == null)
			
			return SmapperResponseUtil.getErrorResponseParticipantIsNull(participant_name);

		// The relationship name only matters for the response context built below. The update
		// itself never uses it, so a null relationship still updates the entity.
		Relationship relationship = schema.getRelationshipByName(relationship_name);
		
		try {

			/**
			 * if only update the entity instance, only need the set field
			 * key-value ,then can generate xrefobject.
			 */
			XRefObject new_entity_xref_object = SmapperResourceUtil.generateOneXrefObject(participant, new_entity_fields);

			// The existing fields identify the stored instance and the new fields carry its
			// replacement values; both are built against the same participant.
			XRefObject existing_participant_xrefobject = SmapperResourceUtil.generateOneXrefObject(participant, existing_participant_fields);

			/**
			 * execute update method.
			 */
			try {

				// The existing object is passed first and the new one second.
				WebUIXRefServiceFactory.getWebUIXRefService().updateObject_webui(existing_participant_xrefobject, new_entity_xref_object);

			} catch (XRefException e) {

				SmapperResponseUtil.println(e);

				// The service reports this error code when the update fails. It is answered as
				// "404" with a message saying the new fields already exist; any other
				// XRefException is rethrown to the outer catch.
				if ("ERR_UPDATE_OBJECTS".equals(e.getErrorCode())) {
					return SmapperResponseUtil.getErrorResponse("404",new_entity_fields + " exists.");
				}
				
				throw e;
			}

			// These defaults hold when no relationship is given: the participant is treated as the
			// default part and no input participant is echoed back.
			boolean isdefaultpart = true;
			String input_participant_name2 = null;
			String input_participant_fields2 = null;
			/**
			for an association relationship instance, the input participant
			name and fields are passed on to the response.
			*/
			if(relationship != null ){				
			
				// For an identity relationship, the part counts as default only if its name equals
				// the relationship's default participant. For example, updating "customer" when
				// the default is "account" gives isdefaultpart=false.
				if(relationship.isIdentityRealtionship()){

					isdefaultpart = participant_name.equals(UserRoleFactory.getDefaultParticipant(relationship_name));
				
				}else{

					// For an association relationship, the caller's input participant name and
					// fields are passed through unchanged to the response bean.
					input_participant_name2 = input_participant_name;
					input_participant_fields2 = input_participant_fields;

				}
			}
		
			// The boolean is stored as a string ("true" or "false") because the context only holds
			// string values.
			PartRelContext partRelContext = new PartRelContext(participant, relationship, null);
			
			partRelContext.add("isdefaultpart", isdefaultpart + "");
			
			partRelContext.add("mapping_participant_include_save_url", "true");
			
			// The response describes the updated object using the new field values.
			return Response
					.ok(new StatusBeanKeyFieldsBeanAdapter(partRelContext, UserRolePermissionFactory.getUserInfo(sessionid), new_entity_xref_object, input_participant_name2, input_participant_fields2))
					.build();

		} catch (Exception e) {

			SmapperResponseUtil.println(e);

			return SmapperResponseUtil.getErrorResponse(e);
		}

	}

	/**
	 * precise lookup one entity instances.
	 * 
	 * @param participant_name
	 * @param keyFieldValues
	 * @param sessionId
	 * @return
	 */
	@GET
	@Path("/{entity_name}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(value = "Precise Lookup Entity Instances By Key Field", notes = "Used to lookup one entity instance Precisely.")
	public Response lookupXrefObject(
			@ApiParam(value = "entity name", required = true) @PathParam("entity_name") String participant_name,
			@ApiParam(value = "entity name field and value.<br/>eg: {'name':'jim'}", required = true) @QueryParam("key_fields") String keyFieldValues,
			@ApiParam(value = "sessionid", required = true) @QueryParam("sessionid") String sessionId) {

		// The schema is fetched outside the try block, but the participant lookup happens inside
		// it, so any failure there also becomes an error response.
		XRefSchema schema = SmapperSchemaCache.getSchema();

		try {

			Participant participant = schema.getParticipantByName(participant_name);

			if (participant == null) {

				return SmapperResponseUtil.getErrorResponseParticipantIsNull(participant_name);
			}

			// The search is a precise search with offset 0, limit 20, no relationship and no
			// pinned first object. When the keyed lookup misses, searchEntity falls back to a
			// filtered bulk search.
			return Response
					.ok(searchEntity(keyFieldValues, null, null, 0, 20, participant, null, EntitySearchType.preciseand, null, null, sessionId))
					.build();
		} catch (Exception e) {

			SmapperResponseUtil.println(e);

			return SmapperResponseUtil.getErrorResponse(e);
		}

	}
	
	/**
	 * This is the single search routine behind every read endpoint. The search type decides the
	 * filter style, whether already-related entry ids are collected (fuzzyand), whether a
	 * relationship is passed to the store (fuzzyor), and whether a save url is offered. It returns
	 * either an EntryJsonBeanAdapter or, on bad input or an empty store reply, a
	 * StatusBeanErrorJson or a localized string.
	 */
	private Object searchEntity(String keyFieldValues, String existingParticipantName, String existingParticipantFields, int offset, int limit, Participant participant,
			Relationship relationship, EntitySearchType entitySearchType, XRefObject firstXRefObject, String curParticipantName ,String sessionid) throws JSONException,
			XRefException {

		// results staying null is the signal to run the paged bulk search below. Only a successful
		// precise lookup fills it first.
		List<XRefObject> results = null ;
		int total = 0;

//		when precise search ,return the only one result.
		if (EntitySearchType.preciseand.equals(entitySearchType)) {
			
			// A precise search builds an object from the key fields alone and asks the store for
			// an exact match. Only the first lookup result is kept, and total becomes 1.
			XRefObject xRefObject = SmapperResourceUtil.generateOneXrefObjectOnlyKeyFields(participant, keyFieldValues);
			
			LookupResult[] lookupResults = WebUIXRefServiceFactory.getWebUIXRefService().lookupObject_webui(xRefObject);
			
			if (lookupResults != null && lookupResults.length > 0) {
				
				results = new ArrayList<XRefObject>(1);
				
				results.add(lookupResults[0].getMapEntry().getObject());
				
				total = 1;
			}
		}

		// This branch is reached for every fuzzy search, and for a precise search that found
		// nothing.
		if (results == null) {
			
			// A limit of 0, which is what the int query parameter holds when omitted, is treated
			// as 20.
			if(limit == 0){limit = 20;}
			
			// The second argument is offset + 5 * limit; for example, offset 40 and limit 20 give
			// 40 + 20 + 80 = 140. A freshly generated id is passed as the first argument.
			BulkExtractContext context = new BulkExtractContext(AutoIdGeneratorUtil.generateId(), offset + limit + limit * 4, limit, false);
			
			// The context's retrieved-records count starts at the offset the caller asked for.
			context.setRetrievedRecordsCount(offset);

			JSONArray array = null;
			
			// Both null and empty key_fields mean no filter values. The array stays null, and
			// setLookupObjectXiNodeFilter then sets an empty filter list.
			if (keyFieldValues != null && !"".equals(keyFieldValues)) {
				
				try {
					// key_fields is first read as a JSON array.
					array = new JSONArray(keyFieldValues);
				} catch (Exception e) {
					try {
						// If the text is not an array, a single JSON object is accepted and
						// wrapped, so {'name':'jim'} is handled like [{'name':'jim'}].
						JSONObject jsonObject = new JSONObject(keyFieldValues);
						array = new JSONArray();
						array.put(jsonObject);
						
					} catch (Exception e1) {
						
						// Text that is neither an array nor an object ends the search with an
						// error bean. The message carries the array parse error, not the object
						// one.
						return new StatusBeanErrorJson("404","Invalid JSONArray or JSONObject. " + e.getMessage());
					} 
				}
			}

			// The filters must be set on the context before it is wrapped and handed to the store.
			setLookupObjectXiNodeFilter(context, relationship, participant, array, entitySearchType);
			
			BulkExtractContext_WebUI webUIcontext = new BulkExtractContext_WebUI(context,entitySearchType);

			// The relationship reaches the store only for fuzzyor searches. fuzzyand and precise
			// searches always pass null, even when a relationship was resolved.
			BulkExtractResults_WebUI bulkExtractResults = WebUIXRefServiceFactory.getWebUIXRefService().lookupObjectsViaNameAsc((EntitySearchType.fuzzyor.equals(entitySearchType)?relationship:null), participant, webUIcontext);
			
			// When the store returns no result object, the method returns a localized message
			// string instead of an adapter.
			if(bulkExtractResults == null ){ return XRefBuiI18nUtil.format("Search_result_is_null");} 
			
			results = bulkExtractResults == null ? null : bulkExtractResults.getResults();
			
			total = bulkExtractResults == null ? 0 : bulkExtractResults.getCount();
		}

		// This set stays null except for fuzzyand searches, where it collects entry ids already
		// present in the relationship so the adapter can mark them.
		Set<Long> existed_original_entry_id_set = null;
		
		if (EntitySearchType.fuzzyand.equals(entitySearchType) ) {
			
			existed_original_entry_id_set = filterSearchByField(results, relationship, participant, existingParticipantName, existingParticipantFields, curParticipantName);
		}

		// A pinned object is moved to the head of the list, or inserted there when absent. indexOf
		// relies on XRefObject equality.
		if(firstXRefObject != null){
			
			// Found case: the old head goes to the pinned object's slot, so [A,B,C] with C pinned
			// becomes [C,B,A]. Absent case: D pinned gives [D,A,B,C].
			int index = results.indexOf(firstXRefObject);
			
			if(index > -1){
//				this instance may exist in the results, then need change this instance position.
				results.set(index, results.get(0));
				
				results.set(0,firstXRefObject);
				
			}else{
				
				results.add(0, firstXRefObject);
			}
		
			
		}
		
		// fuzzyor searches add an "onlytwofield" flag to the context map; the other search types
		// send an empty map.
		Map<String, String> map = new HashMap<String,String>();
		
		if(EntitySearchType.fuzzyor.equals(entitySearchType)){
			
			map.put("onlytwofield", "true");
		}
		
		PartRelContext partRelContext = new PartRelContext(participant, relationship, map);
		
		// Every search response asks for an expand url.
		partRelContext.add("mapping_include_expand_url", "true");
		
		//when search one entity only in left part ,then need save new item on right.
		
		if(!EntitySearchType.fuzzyand.equals(entitySearchType)){
			
			// Precise and fuzzyor searches offer a save url; fuzzyand, used when choosing an
			// existing instance, does not.
			partRelContext.add("mapping_participant_include_save_url", "true");
		}

		// total is the store count for bulk searches and 1 for a precise hit. It is not recomputed
		// after a pinned object is inserted.
		return new EntryJsonBeanAdapter(partRelContext, UserRolePermissionFactory.getUserInfo(sessionid), results, entitySearchType, existed_original_entry_id_set, total);

	}

	/**
	 * 
	 * filter the lookupobjects's entry id ,if the entry id is exist in the relationcount table.
	 * 
	 * @param results
	 * @param relationship
	 * @param participant
	 * @param existingParticipantName
	 * @param existing_participant_fields
	 * @param curParticipantName
	 * 
	 * @return the original entry_id in the relationcount table.
	 * 
	 * @throws XRefException
	 * @throws JSONException
	 */
	protected Set<Long> filterSearchByField(List<XRefObject> results, Relationship relationship, Participant participant, String existingParticipantName, String existing_participant_fields,
			String curParticipantName) throws XRefException, JSONException {

		// The method returns null when results is null or empty, or when the current participant
		// is not the searched one.
		Set<Long> existed_original_entry_id_set = null;
		
		StringBuilder entryIdList = new StringBuilder();
		
		// The entry ids are joined with commas and no trailing comma. For example, entries 5, 9
		// and 12 give "5,9,12".
		if (results != null && results.size() > 0) {
			
			for (int i = 0; i < results.size() -1; i++) {
				
				XRefObject xRefObject = results.get(i);
				
				entryIdList.append(xRefObject.getEntryId()).append(",");
			}
			
			// The last id is appended after the loop, which is why the loop stops one element
			// early.
			entryIdList.append(results.get(results.size() -1).getEntryId());
		}
		
		if(entryIdList.length() > 0 ){

			// The default of 0 is passed on when the relationship is an identity one, when no
			// existing fields are given, or when the existing instance is not found.
			long left_participant_original_entry_id = 0;
			
			// Only association relationships look up the existing left-side instance. For those,
			// its entry id narrows the existence check to pairs with that instance.
			if(!relationship.isIdentityRealtionship()){
				
				if(existing_participant_fields != null && !"".equals(existing_participant_fields)){					
				
					// The existing object is built against the participant named by
					// existingParticipantName, not the searched participant.
					XRefObject existing_participant_object = SmapperResourceUtil.generateOneXrefObject(SmapperSchemaCache.getSchema().getParticipantByName(existingParticipantName), existing_participant_fields);
					
					LookupResult[] lookupResults = WebUIXRefServiceFactory.getWebUIXRefService().lookupObject_webui(existing_participant_object);
					
					if(lookupResults != null && lookupResults.length > 0){
							
						// Only the first lookup result's entry id is used.
						left_participant_original_entry_id = lookupResults[0].getEntryId();
					}
				}
			}
			
			// The existence check runs only when the search is on the current participant's own
			// side: curParticipantName is null or equals the searched participant's name.
			if(curParticipantName == null || curParticipantName.equals(participant.getName())){
//				this is search at one side.
				existed_original_entry_id_set = WebUIXRefServiceFactory.getWebUIXRefService().lookupExistEntryThatExist(relationship, participant, entryIdList.toString(), left_participant_original_entry_id );
			}
				
		}
		
		return existed_original_entry_id_set;
	}

	/**
	 * 
	 * move the reversed instance to the head of the results, adding it when it is not there.
	 * 
	 * @param results
	 * @param relationship
	 * @param participant
	 * @param reserverd_participant_fields
	 * @throws Exception 
	 */
	protected void filterReversedInstance(List<XRefObject> results, Relationship relationship, Participant participant, String reserverd_participant_fields) throws Exception {

		// A null fields string leaves the list untouched. Otherwise the stored instance matching
		// the fields is looked up and moved or inserted at index 0, the same reordering
		// searchEntity applies to a pinned object.
		if (reserverd_participant_fields != null) {
			
			XRefObject xRefObject = SmapperResourceUtil.generateOneXrefObject(participant, reserverd_participant_fields);
			
			// This lookup goes straight to the cached XRef store rather than the web UI service.
			LookupResult[] lookupResults = SmapperSchemaCache.getXRefStore().lookupObject(xRefObject);
			
			if(lookupResults != null && lookupResults.length > 0){
			
				XRefObject object = lookupResults[0].getMapEntry().getObject();
				
				int index = results.indexOf(object);
				
				if(index > -1){
					
					// The swap keeps the list size: the old head takes the matched object's former
					// slot.
					results.set(index, results.get(0));
					
					results.set(0,object);
					
				}else{
					
					// When the object is not in the list, it is inserted at the head and the list
					// grows by one.
					results.add(0, lookupResults[0].getMapEntry().getObject());
				}
				
				
			}

		}

	}

	/**
	 * reverse association relationship instance which is used in the right side.
	 * 
	 * @param relationship_name
	 * @param participantName
	 * @param reverse_participant_fields
	 * @param sessionId
	 * @return
	 */
	@POST
	@Path("/{relationship_name}/reverse")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(value = "Reverse Association Relationship Instance", notes = "Only used to reverse association relationship instance")
	public Response reverseAssociationRelationship(
			@ApiParam(value = "relationship name", required = true) @PathParam("relationship_name") String relationship_name,
			@ApiParam(value = "participant name", required = true) @FormParam("participant_name") String participantName,
			@ApiParam(value = "reverse participant fields.<br/>eg:{'id':'102'}", required = true) @FormParam("reverse_participant_fields") String reverse_participant_fields,
			@ApiParam(value = "sessionid", required = true) @FormParam("sessionid") String sessionId) {

		try {
			
			// The checks run in a fixed order, each returning its own error: the relationship
			// exists, it is not an identity relationship, the participant exists, and reverse
			// fields are present.
			XRefSchema schema = SmapperSchemaCache.getSchema();
			
			Relationship relationship = schema.getRelationshipByName(relationship_name);
			
			if(relationship == null){
				
				return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationship_name);
			}

			boolean isIdentity = relationship.isIdentityRealtionship();

			// Only association relationships can be reversed; an identity relationship is
			// rejected.
			if(isIdentity){

				return SmapperResponseUtil.getErrorResponseOnlyAssociationPermit();
			}

			Participant participant = schema.getParticipantByName(participantName);
			
			if(participant == null){
				
				return SmapperResponseUtil.getErrorResponseParticipantIsNull(participantName);
			}
			
			// Both null and empty reverse fields are rejected with a localized "404" error.
			if(reverse_participant_fields == null || "".equals(reverse_participant_fields)){
				
				return  SmapperResponseUtil.getErrorResponse("404",XRefBuiI18nUtil.format("Reverse_parameter_error"));
			}
			
			XRefObject xRefObject = SmapperResourceUtil.generateOneXrefObject(participant, reverse_participant_fields);
			
			// The instance to reverse is looked up in the cached XRef store. It must already
			// exist, otherwise a localized not-found error names the participant and fields.
			LookupResult[] lookupResults = SmapperSchemaCache.getXRefStore().lookupObject(xRefObject);
			
			if(lookupResults == null || lookupResults.length == 0 ){
				
				return  SmapperResponseUtil.getErrorResponse("404",XRefBuiI18nUtil.format("Reverse_instance_not_found",participantName,reverse_participant_fields));	
			}
			
			// The first lookup result becomes the pinned object that searchEntity places at the
			// head of the results.
			XRefObject firstXRefObj = lookupResults[0].getMapEntry().getObject();
			
			// The search has no key filters, offset 0 and limit 20, and uses fuzzyor so the
			// relationship is passed to the store and the response gets the "onlytwofield" flag.
			Object json = searchEntity(null, null,null, 0, 20, participant, relationship, EntitySearchType.fuzzyor, firstXRefObj, null,sessionId);
			
			return Response.ok(json).build();
			
		} catch (Exception e) {
			
			SmapperResponseUtil.println(e);
			
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}
	
	/**
	 * search the left participant by field after choose the right participant instance.
	 * 
	 * @param searchedParticipantName
	 * @param relationshipName
	 * @param offset
	 * @param limit
	 * @param sessionid
	 * @param keyFieldvalues
	 * @param existingParticipantName
	 * @param existingParticipantFields
	 * @param curParticipantName
	 * @return
	 */
	@GET
	@Path("/searchbyfield")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ResourceFilters(SearchEntityThresholdFilter.class)
	@ApiOperation(value = "Fuzzy Query Entity Instance For Choose Existing", notes = "Used to query out existing instance to create relationship instances.")
	public Response searchXrefObjectByField(

			@ApiParam(value = "entity name", required = true) @QueryParam(value = "entity_name") String searchedParticipantName,

			@ApiParam(value = "relationship name", required = true) @QueryParam("relationship_name") String relationshipName,

			@ApiParam(value = "one page start number.", required = true, defaultValue = "0") @QueryParam("offset") int offset,

			@ApiParam(value = "one page limit number.", required = true, defaultValue = "20") @QueryParam("limit") int limit,

			@ApiParam(value = "sessionid", required = true) @QueryParam("sessionid") String sessionid,

			@ApiParam(value = "entity name field and value.<br/><b>query by all field and values</b>.eg: [{'name':'jim'},{'first_name':'duan'}]" ) @QueryParam("key_fields") String keyFieldvalues,

			@ApiParam(value = "used in bui.") @QueryParam("existing_participant_name") String existingParticipantName,

			@ApiParam(value = "used in bui.") @QueryParam("existing_participant_fields") String existingParticipantFields,
			
			@ApiParam(value = "used in bui.") @QueryParam("_curParticipant") String curParticipantName) {

		// SearchEntityThresholdFilter is registered for this method in addition to the class-level
		// permission filter.
		XRefSchema schema = SmapperSchemaCache.getSchema();

		try {

			// Unlike the general search, this endpoint needs both an entity and a relationship
			// that resolve in the schema; either missing one returns an error.
			Participant searchedParticipant = schema.getParticipantByName(searchedParticipantName);

			if (searchedParticipant == null) {
				
				return SmapperResponseUtil.getErrorResponseParticipantIsNull(searchedParticipantName);
			}

			Relationship relationship = schema.getRelationshipByName(relationshipName);

			if (relationship == null) {
				
				return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationshipName);
			}

			// A fuzzyand search applies each key_fields object's first key as its own filter, and
			// also collects entry ids already related to the existing participant, when
			// curParticipantName allows it.
			return Response.ok(searchEntity(keyFieldvalues,existingParticipantName,existingParticipantFields,offset,limit,searchedParticipant, relationship, EntitySearchType.fuzzyand, null, curParticipantName, sessionid)).build();

		} catch (Exception e) {

			SmapperResponseUtil.println(e);

			return SmapperResponseUtil.getErrorResponse(e);
		}

	}

	/**
	 * search certain participant instance fuzzily.
	 * 
	 * @param participant_name
	 * @param offset
	 * @param limit
	 * @param sessionid
	 * @param keyFieldValues
	 * @param relationship_name
	 * @return
	 */

	@GET
	@Path("/search")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ResourceFilters(SearchEntityThresholdFilter.class)
	@ApiOperation(value = "Fuzzy Query Entity Or Relationship Instances", 
		notes = "Used to fuzzy query entity or relationship instances.<br/>relationship_name is required when query relationship instances.")
	public Response searchXrefObject(
			
			@ApiParam(value = "entity name", required = true) @QueryParam(value = "entity_name") String participant_name, 
			
			@ApiParam(value = "one page start number.", required = true, defaultValue = "0") @QueryParam(value = "offset") int offset, 
			
			@ApiParam(value = "one page limit number. default value is 20.", required = true, defaultValue = "20") @QueryParam(value = "limit") int limit, 
			
			@ApiParam(value = "sessionid",required = true) @QueryParam(value = "sessionid") String sessionid,

			@ApiParam(value = "entity one field and its value, <b>only query by the json first key, case-insensitive.</b><br/>eg: [{'name':'jim'}]") @QueryParam(value = "key_fields") String keyFieldValues,
			
			@ApiParam(value = "relationship name") @QueryParam(value = "relationship_name") String relationship_name) {
		
		// The relationship here is optional. An unmatched name passes a null relationship into a
		// fuzzyor search, which then matches across the participant's own fields.
		XRefSchema schema = SmapperSchemaCache.getSchema();
		
		try{
		
			Participant searchedParticipant = schema.getParticipantByName(participant_name);
		
			if(searchedParticipant == null){
			
				return SmapperResponseUtil.getErrorResponseParticipantIsNull(participant_name);
			}
		
			// With fuzzyor, a value such as [{'name':'jim'}] uses only the value "jim" and matches
			// it against every part field. The key name "name" does not pick the field.
			return Response.ok(searchEntity(keyFieldValues, null,null, offset, limit, searchedParticipant, schema.getRelationshipByName(relationship_name), EntitySearchType.fuzzyor, null,null, sessionid)).build();
		
		}catch(Exception e){
		
			SmapperResponseUtil.println(e);
			
			return SmapperResponseUtil.getErrorResponse(e);
		}

	}

	/**
	 * get the key names in the keyParts.
	 * 
	 * @param participant
	 * @return
	 */
	List<String> getKeyFields(Participant participant) {

		// Only parts whose isKey value is exactly "Y" are kept. Any other value, including null,
		// is left out. The list keeps the schema's key part order.
		@SuppressWarnings("unchecked")
		List<KeyPart> parts = participant.getKeyParts();

		List<String> keyPartNames = new ArrayList<String>();

		for (KeyPart part : parts) {
			
			if ("Y".equals(part.getIsKey())){
				
				keyPartNames.add(part.getName());
			}
		}
		return keyPartNames;
	}

	/**
	 * get the first key name of each json object.
	 * 
	 * @param jsonArray
	 * @return
	 */
	List<String> getKeys(JSONArray jsonArray) {

		// Entries that are not JSON objects, and objects with no keys, add nothing. The result can
		// therefore be shorter than the array.
		List<String> keys = new ArrayList<String>();

		Iterator<?> iterator = null;

		JSONObject jsonObject = null;

		for (int i = 0; i < jsonArray.length(); i++) {

			jsonObject = jsonArray.optJSONObject(i);

			if (jsonObject != null) {

				iterator = jsonObject.keys();

				if (iterator.hasNext()) {

					// Only the first key the object's iterator yields is taken; any other keys in
					// the same object are ignored.
					keys.add((String) iterator.next());
				}
			}
		}

		return keys;
	}

	/**
	 * The relationship's instance counts are copied from the participant count cache into an
	 * EntryCountJsonBeanAdapter, one entry per key in the cached map.
	 */
	@Deprecated
	public Response countXrefObject(@PathParam(value = "relationship_name") String relationship_name, @Context UriInfo uriInfo) {

		XRefSchema schema = SmapperSchemaCache.getSchema();

		Relationship relationship = schema.getRelationshipByName(relationship_name);

		if (relationship == null){
			
			return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationship_name);
		}

		try {

			// The counts come from the in-memory cache that createEntityObjects increments, not
			// from a fresh store query.
			Map<String, Integer> map = ParticipantCountCache.getInstance().getRelationshipInstances(relationship);

			EntryCountJsonBeanAdapter adapter = new EntryCountJsonBeanAdapter();

			for (String key : map.keySet()) {
				
				adapter.put(key, map.get(key));
			}

			return Response.ok(adapter).build();

		} catch (Exception e) {
			
			SmapperResponseUtil.println(e);
			
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}
	
	/**
	 * set the filter to bulkextractcontext for the query.
	 * 
	 * @param context
	 * @param relationship
	 * @param participant
	 * @param keyValDec
	 * @param entitySearchType
	 */
	protected void setLookupObjectXiNodeFilter(BulkExtractContext context,Relationship relationship, Participant participant, JSONArray keyValDec,EntitySearchType entitySearchType) {
		
		// A raw list is used because the fuzzyor branch adds whole collections while the other
		// branches add single filters. When keyValDec is null or the search type matches no
		// branch, an empty list is still set on the context.
		ArrayList filters= new ArrayList();

		if (keyValDec != null) {
			
			if (EntitySearchType.fuzzyor.equals(entitySearchType)){
					
			    // For fuzzyor, the searchable fields are the user-role field set for this
			    // relationship and participant, plus the participant's key part names. A HashSet
			    // removes the overlap between the two.
			    Set<String> partFieldNames = new HashSet<String>();
				
				try {
					
					partFieldNames.addAll(UserRoleFactory.getPartFieldsOrderSet(relationship==null?null:relationship.getName(), participant.getName()));
					
					partFieldNames.addAll(UserRoleFactory.getKeyPartNamesByParticipant_name(participant.getName()));
				
				} catch (XRefException e) {
					// If either role lookup fails, the error is only logged and the search
					// continues with whatever field names were gathered. If none were gathered, no
					// filters are produced.
					SmapperResponseUtil.println(e);
				}
				
				for (int i = 0; i < keyValDec.length(); i ++) {
					// Every JSON object adds one like-filter per searchable field, so two objects
					// and five fields give ten filters.
					filters.addAll(generateContextFilterXmlFragmentWhenFuzzyOrQuery(keyValDec.optJSONObject(i), partFieldNames));
				}
				
			} else if (EntitySearchType.fuzzyand.equals(entitySearchType)) {
				
				// fuzzyand and precise searches only accept names from the participant's key
				// parts; a JSON key that matches none of them is dropped.
				Set<String> partFieldNames = getPartFieldNames(participant);
				
				for (int i = 0; i < keyValDec.length(); i ++) {
				
					// Each object yields at most one filter, built from its first key, so several
					// objects combine as several filters.
					BulkExtractContext_Filter filter = generateContextFilterXmlFragmentWhenFuzzyAndQuery(keyValDec.optJSONObject(i), partFieldNames);
					
					if(filter != null){
						
						filters.add(filter);
					}
					
				}
				
			} else if (EntitySearchType.preciseand.equals(entitySearchType)) {
			
				Set<String> partFieldNames = getPartFieldNames(participant);
			
				for (int i = 0; i < keyValDec.length(); i ++) {
					
					// The precise branch builds an equality condition (" = '...'") instead of a
					// like pattern.
					BulkExtractContext_Filter filter = generateContextFilterXmlFragment(keyValDec.optJSONObject(i), partFieldNames);
					
					if (filter != null){
					
						filters.add(filter);
					}
				}
			}
			
		}
		
		context.setExtractionFilter(filters);
	}

	private static Set<String> getPartFieldNames(Participant participant) {
		
		// Every key part name is collected whatever its isKey flag, unlike getKeyFields. A null
		// part list gives an empty set.
		Set<String> names = new HashSet<String>();
		
		@SuppressWarnings("unchecked")
		List<KeyPart> parts = participant.getKeyParts();
		
		if (parts != null) {
			
			for (KeyPart part : parts) {
				
				names.add(part.getName());
			}
		}
		
		return names;
	}
	
	/**
	 * A JSON key is mapped to the schema's own spelling, ignoring case; for example "NAME"
	 * resolves to "name". Null or an unmatched key gives null. If two part names differ only in
	 * case, HashSet iteration order decides which one is returned.
	 */
	private static String resolvePartFieldName(String name, Set<String> partFieldNames) {
		
		if (name == null) return null;
		
		for (String partFieldName : partFieldNames) {
			
			if (partFieldName != null && partFieldName.equalsIgnoreCase(name)) {
				
				return partFieldName;
			}
		}
		
		return null;
	}
	
	/**
	 * The condition goes in the filter's second slot as a like pattern on the one resolved field.
	 * A null object, an empty object or an unknown first key yields null, which the caller skips.
	 */
	private static BulkExtractContext_Filter  generateContextFilterXmlFragmentWhenFuzzyAndQuery(JSONObject jsonObject, Set<String> partFieldNames){
		
		if (jsonObject == null) return null;
		
		Iterator<?> iterator = jsonObject.keys();
		
		if (!iterator.hasNext()){
			
			return null;
			
		}else {
			
			String key = (String) iterator.next();
			
			String partFieldName = resolvePartFieldName(key, partFieldNames);
			
			if (partFieldName == null) return null;
			
			String xpathSearchValue =  jsonObject.optString(key);
			
			return new BulkExtractContext_Filter(partFieldName,filterSingleQuotesLike(xpathSearchValue),null);
		}
	}
	
	/**
	 * Only the first key's value is used, and that key's name is ignored. An empty value yields no
	 * filters, and every other value yields one filter per field name with the pattern in the
	 * third slot.
	 */
	private static Collection<BulkExtractContext_Filter> generateContextFilterXmlFragmentWhenFuzzyOrQuery(JSONObject jsonObject,	Set<String> partFieldNames) { 
		
		List<BulkExtractContext_Filter> filters= new ArrayList<BulkExtractContext_Filter>();
		
		Iterator iterator = jsonObject.keys();

		if (iterator.hasNext()) {
			
			String key = (String) iterator.next();

			String xpathSearchValue = jsonObject.optString(key);
			
			if(xpathSearchValue != null && !"".equals(xpathSearchValue)){
			
				for(String  partFieldName :  partFieldNames){
					
					filters.add(new BulkExtractContext_Filter(partFieldName,null,filterSingleQuotesLike(xpathSearchValue)));
				}
			}
		}
		
		return filters;
	}
					
	/**
	 * This mirrors the fuzzyand builder, but the second slot holds an equality condition instead
	 * of a like pattern.
	 */
	private static BulkExtractContext_Filter generateContextFilterXmlFragment(JSONObject jsonObject, Set<String> partFieldNames) {

		if (jsonObject == null) return null;

		Iterator iterator = jsonObject.keys();

		if (!iterator.hasNext()) {

			return null;

		} else {

			String key = (String) iterator.next();

			String partFieldName = resolvePartFieldName(key, partFieldNames);

			if (partFieldName == null) return null;

			String xpathSearchValue = jsonObject.optString(key);

			return new BulkExtractContext_Filter(partFieldName,filterSingleQuotes(xpathSearchValue),null);
		}
	}
	
	/**
	 * Wraps the value as an equality condition and doubles each single quote, so the value stays
	 * one quoted literal. For example, O'Neil becomes " = 'O''Neil'" and an empty string becomes "
	 * = ''".
	 */
	private static String filterSingleQuotes(String str) {

		if (str == null)  return null;
		
		StringBuilder value = new StringBuilder(" = ");
		
		value.append("\'");
		
		for (int i = 0; i < str.length(); i++) {
			
			char charAt = str.charAt(i);
			
			if (charAt == '\'') {
				
				value.append("\'\'");
				
			} else {
				
				value.append(charAt);
				
			}
			
		}
		
		value.append("\'");
		
		return value.toString();
	}
	
	/**
	 * Wraps the value as a contains pattern with % on both sides and doubles each single quote.
	 * For example, O'Neil becomes " like '%O''Neil%'". Any % or _ already in the value is not
	 * escaped.
	 */
	private static String filterSingleQuotesLike(String str) {
		
		if (str == null) return null;
		
		StringBuilder value = new StringBuilder(" like ");
		
		value.append("\'%");
		
		for (int i = 0; i < str.length(); i++) {
			
			char charAt = str.charAt(i);
			
			if (charAt == '\'') {
				
				value.append("\'\'");
				
			} else {
				
				value.append(charAt);
				
			}
		}
		
		value.append("%\'");
		
		return value.toString();
	}

}
