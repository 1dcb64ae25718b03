/*
 * JAX-RS resource under /metadata that reports the cross-reference schema's relationships and
 * entities as JSON or XML, and lets admin users change display names, default participants and
 * primary fields. The read endpoints take the schema from SmapperSchemaCache, or the entity map
 * from EntityApplicationCache, and build a PartRelContext of string flags. They wrap that context,
 * the caller's user info and the schema objects in a JSON bean adapter, which becomes the 200
 * body. The write endpoints check names against the schema before handing persistence to
 * UserRoleFactory, and UserRoleIsAdminResourceFilter guards them. Most try blocks print the
 * exception through SmapperResponseUtil and turn it into an error response, so failures reach the
 * client as error bodies rather than as container errors.
 */
package com.tibco.solution.webui.resource;

import com.sun.jersey.spi.container.ResourceFilters;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.solution.webui.filter.UserRoleIsAdminResourceFilter;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.jsonbean.MetadataJsonBeanAdapter;
import com.tibco.solution.webui.jsonbean.ParticipantJsonBeanAdapter;
import com.tibco.solution.webui.jsonbean.ParticipantJsonBeanOneBeanAdapter;
import com.tibco.solution.webui.jsonbean.RelationshipJsonBeanAdapter;
import com.tibco.solution.webui.jsonbean.RelationshipJsonBeanOneBeanAdapter;
import com.tibco.solution.webui.jsonbean.StatusBean;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.schemacontainer.EntityApplicationCache;
import com.tibco.solution.webui.schemacontainer.ParticipantCountCache;
import com.tibco.solution.webui.schemacontainer.RelationshipCountCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.UserRolePermissionFactory;
import com.tibco.solution.webui.util.SmapperResourceUtil;
import com.tibco.solution.webui.util.SmapperResponseUtil;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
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
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Holds no fields, so each request reads the caches afresh and no state is shared between calls on
 * this resource.
 */
@Path("/metadata")
@Api(value = "/metadata")
public class MetadataResource {
	//entities
	//relationships
	//relationships/{relationship_name}
	//entities/{entity_name}
	
	@GET
	@Path("")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response getMetadata(@Context UriInfo uriInfo) {
		// Builds the whole metadata view in one response; here user info comes from the request's
		// full query-parameter map, while the other GET methods pass only the sessionid parameter.
		try {
			XRefSchema schema = SmapperSchemaCache.getSchema();
			
			// The three constructor slots are left null because no single participant or
			// relationship is in focus; the string flags are only passed on, and the adapter
			// decides what they change.
			PartRelContext con = new PartRelContext(null, null, null);
			con.add("includeKeyParts","true");
			con.add("relationship_include_partlink", "true");
			MetadataJsonBeanAdapter adapter = new MetadataJsonBeanAdapter(con, UserRolePermissionFactory.getUserInfo(uriInfo.getQueryParameters()), schema);
			return Response.ok(adapter).build();
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}
	
	//======================  relationships  Start ========================
	//identity or association?
	@GET
	@Path("/relationships")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(value="Get Relationship Information", notes="Used to get relationship information by relationship type.")
	public Response getRelationships(@ApiParam(value="relationship type name.<br/>Only support identity or association value.<br/>Default value is identity.", required=true, defaultValue="identity") @QueryParam("type") String type,
			@ApiParam(value="sessionid", required=true) @QueryParam("sessionid")String sessionId) {
		// Normalizes the type: null gives "identity", other input is lowercased, and anything that
		// is not then "identity" or "association" also falls back to "identity". For example,
		// "Association" becomes "association", while "foo" becomes "identity".
		String typeName = "identity";
		if (type != null) 	typeName = type.toLowerCase();
		if (!"identity".equals(typeName) && !"association".equals(typeName)) typeName = "identity";
		List<Relationship> relationships = new ArrayList<Relationship>();
		if ("identity".equals(typeName) || "association".equals(typeName)) {
			XRefSchema schema = SmapperSchemaCache.getSchema();
			for (Relationship r : (Collection<Relationship>) schema.getRelationships()) {
				// Relationships that SmapperResourceUtil.isValid rejects are dropped here, so the
				// adapter never sees them.
				if (!SmapperResourceUtil.isValid(r)) continue;
				// Splits on isIdentityRealtionship: identity keeps the true ones and association
				// keeps the false ones, so the two lists never overlap and together cover every
				// valid relationship.
				if ("identity".equals(typeName) && r.isIdentityRealtionship()) {
					relationships.add(r);
				} else if ("association".equals(typeName) && !r.isIdentityRealtionship()) {
					relationships.add(r);
				}
			}
		}
		try {
			// The normalized type, not the raw query value, is passed as relationship_type, so the
			// adapter always gets one of the two accepted names.
			PartRelContext con = new PartRelContext(null, null, null);
			con.add("relationship_include_partlink", "true");
			con.add("relationship_type", typeName);
			RelationshipJsonBeanAdapter adapter = new RelationshipJsonBeanAdapter(con, UserRolePermissionFactory.getUserInfo(sessionId), relationships);
			return Response.ok(adapter).build();
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}
	
	
	
	@GET
	@Path("/relationships/{relationship_name}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(value="Get One Relationship Information", notes="Used to get one relationship information by relationship name.")
	public Response getRelationshipByRelName(@ApiParam(value="relationship name", required=true) @PathParam("relationship_name")String relationshipName,
			@ApiParam(value="sessionid", required=true) @QueryParam("sessionid")String sessionId) {
		// Looks up the relationship by its exact name; if the schema returns null, a
		// relationship-not-found error response is sent before any context or adapter is built.
		try {
			XRefSchema schema = SmapperSchemaCache.getSchema();
			Relationship r = schema.getRelationshipByName(relationshipName);
			if (r == null) return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationshipName);
			// The relationship is placed in the context's second slot, as well as given straight
			// to the adapter, so that code reading the context can see which relationship is being
			// rendered.
			PartRelContext context = new PartRelContext(null, r, null);
			context.add("relationship_part_include_link", "true");
			context.add("participant_include_count", "true");
			context.add("includefileds", "true");
			RelationshipJsonBeanOneBeanAdapter adapter = new RelationshipJsonBeanOneBeanAdapter(context, UserRolePermissionFactory.getUserInfo(sessionId),
					r, null);
			
			return Response.ok(adapter).build();
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}
	
	@Deprecated
	Response updateOneRelationshipDisplayName(@PathParam("relationship_name")String relationshipName, MultivaluedMap<String, String> formParams) {
		// Sets one relationship's display name from the form field display_name, using only the
		// first value. A missing or empty value returns an error naming the operation, and the
		// name is stored under r.getName() in a one-entry map passed to the same UserRoleFactory
		// call that the batch PUT uses.
		XRefSchema schema = SmapperSchemaCache.getSchema();
		Relationship r = schema.getRelationshipByName(relationshipName);
		if (r == null) return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationshipName);
		
		String displayName  = formParams.getFirst("display_name");
		if (displayName == null || "".equals(displayName)) return SmapperResponseUtil.getErrorResponseWhenExecuteMethod("update relationship display name", displayName);
		try {
			Map<String, String> relNames = new HashMap<String, String>();
			relNames.put(r.getName(), displayName);
			UserRoleFactory.updateRelationshipDisplayName(relNames);
			
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
		
		return SmapperResponseUtil.getSuccessResponse();
	}
	//======================  relationships  End ==========================
	
	
	//======================  entities  Start ========================
	@GET
	@Path("/entities")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(value="Get Entity Information", notes="Used to get entity information.")
	public Response getEntities(@ApiParam(value="sessionid", required=true) @QueryParam("sessionid")String sessionId) {
		try {
			// The entity cache maps a String key to a list of participants; only a null map
			// becomes a 404 with the localized No_entities message, so an empty map still produces
			// a normal response.
			Map<String, List<Participant>> participants = EntityApplicationCache.getInstance().getCache();
			if (participants == null) {
				return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("No_entities"));
			}
			
			PartRelContext con = new PartRelContext(null, null, null);
			con.add("includeKeyParts","true");
			ParticipantJsonBeanAdapter adapter = new ParticipantJsonBeanAdapter(con, UserRolePermissionFactory.getUserInfo(sessionId), participants);
			return Response.ok(adapter).build();
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}
	
	@Deprecated
	Response updateOneEntityDisplayName(@PathParam("entity_name")String entityName, MultivaluedMap<String, String> formParams) {
		// Single-entity form of the display-name update: the participant must exist in the schema,
		// display_name must be non-empty, and the update is sent with a null relationship, so it
		// applies at entity level.
		XRefSchema schema = SmapperSchemaCache.getSchema();
		Participant p = schema.getParticipantByName(entityName);
		if (p == null) return SmapperResponseUtil.getErrorResponseParticipantIsNull(entityName);
		
		String displayName = formParams.getFirst("display_name");
		if (displayName == null || "".equals(displayName)) return SmapperResponseUtil.getErrorResponseWhenExecuteMethod("update entity display name", displayName);
		try {
			Map<String, String> participantNames = new HashMap<String, String>();
			participantNames.put(p.getName(), displayName);
			UserRoleFactory.updatePartDisplayName(null, participantNames);
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
		
		return SmapperResponseUtil.getSuccessResponse();
	}
	
	@GET
	@Path("/entities/{entity_name}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(value="Get One Entity Information", notes="Used to get one entity information by entity name.")
	public Response getEntityByEntityName(@ApiParam(value="entity name", required=true) @PathParam("entity_name")String entityName,
			@ApiParam(value="sessionid", required=true) @QueryParam("sessionid")String sessionId) {
		try {
			// Unlike getEntities, this resolves the entity from the schema itself rather than from
			// EntityApplicationCache, so the two endpoints can disagree if those sources differ.
			XRefSchema schema = SmapperSchemaCache.getSchema();
			Participant p = schema.getParticipantByName(entityName);
			if (p == null) return SmapperResponseUtil.getErrorResponseParticipantIsNull(entityName);
			
			PartRelContext con = new PartRelContext(null, null, null);
			con.add("includeKeyParts","true");
			ParticipantJsonBeanOneBeanAdapter adapter = new ParticipantJsonBeanOneBeanAdapter(con, UserRolePermissionFactory.getUserInfo(sessionId), p);
			
			return Response.ok(adapter).build();
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}
	//======================  entities  End ==========================
	
	//======================  settings  Start ========================
	@POST
	@Path("/settings/participant")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ResourceFilters(UserRoleIsAdminResourceFilter.class)
	@ApiOperation(value="Set Default Participant Of One Relationship", notes="Used to set default participant name of one Relationship.")
	public Response setDefaultParticipant(@ApiParam(value="relationship name is case-sensitive, must equals to relationship name in ER-Model.", required=true) @FormParam("relationship_name") String relationshipName,
			@ApiParam(value="participant name is case-sensitive, must equals to participant name in ER-Model.", required=true) @FormParam("participant_name") String participantName,
			@ApiParam(value="sessionid", required=true) @FormParam("sessionid")String sessionId) {
		try {
			// Both names must resolve in the schema, and the relationship is checked first, so a
			// request where both are wrong reports only the relationship.
			XRefSchema schema = SmapperSchemaCache.getSchema();
			Relationship r = schema.getRelationshipByName(relationshipName);
			if (r == null) return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationshipName);
			Participant p = schema.getParticipantByName(participantName);
			if (p == null) return SmapperResponseUtil.getErrorResponseParticipantIsNull(participantName);
			// The type is taken from the stored relationship, not from the request, so the caller
			// cannot save an identity default as an association or the reverse.
			String type;
			if (r.isIdentityRealtionship()) {
				type = "identity";
			} else {
				type = "association";
			}
			UserRoleFactory.setDefaultParticipant(relationshipName, participantName, type);
			// Success returns the shared StatusBean.instance rather than a new status object.
			return Response.ok(StatusBean.instance).build();
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
		
	}
	@POST
	@Path("/settings/participantfield")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ResourceFilters(UserRoleIsAdminResourceFilter.class)
	@ApiOperation(value="Set Participant Or Entity Primary Field", notes="Used to set one default participant or entity's primary field which will be show in left list panel.<br/>relationship_name is required when set participant primary field.")
	public Response setPrimaryField(@ApiParam(value="participant name", required=true) @FormParam("participant_name") String participantName,
			@ApiParam(value="selected participant key combination split by Comma character.<br/>eg: id,name", required=true) @FormParam("fields_order") String fieldsOrder,
			@ApiParam(value="sessionid", required=true) @FormParam("sessionid")String sessionId,
			@ApiParam(value="relationship name") @FormParam("relationship_name") String relationshipName) {
		// The participant name must exist in the schema. The relationship name is optional and is
		// passed on as given, possibly null, and fieldsOrder is handed over unparsed as the
		// comma-separated list, for example "id,name".
		try {
			XRefSchema schema = SmapperSchemaCache.getSchema();
			Participant p = schema.getParticipantByName(participantName);
			if (p == null) return SmapperResponseUtil.getErrorResponseParticipantIsNull(participantName);
			UserRoleFactory.setPartFieldsOrder(relationshipName, participantName, fieldsOrder, true);
			return Response.ok(StatusBean.instance).build();
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			// An XRefException carrying the error code bad_field becomes a 400 with a localized
			// message naming the participant and the rejected field list; every other failure gets
			// the generic error response.
			if (e instanceof XRefException) {
				if ("bad_field".equals(((XRefException) e).getErrorCode()))
				return SmapperResponseUtil.getErrorResponse("400", XRefBuiI18nUtil.format("bad_field", participantName, fieldsOrder));
			}
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}
	//======================  settings  End ========================
	
	//======================  PUT  Start ========================
	@PUT
	@Path("/entities/display_name")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ResourceFilters(UserRoleIsAdminResourceFilter.class)
	@ApiOperation(value="Update Entity Or Participant Display Name", notes="Used to update entity or participant display name.<br/>relationship_name is required when update participant display name.")
	public Response updateEntitiesDisplayName(
			@ApiParam(value="entity display name json String.<br/>eg: [{'entity_name':'Oracle','display_name':'Oracle_alias'},{'entity_name':'SAP1','display_name':'SAP1_alias'}]", required=true) @FormParam("entities") String entitiesJson,
			@ApiParam(value="relationship name") @FormParam("relationship_name") String relationshipName,
			@ApiParam(value="sessionid", required=true) @FormParam("sessionid")String sessionId) {
		// relationship_name is optional: when r is null, the per-entry membership check below is
		// skipped and the update is sent with a null relationship, which makes it an entity-level
		// change instead of one scoped to a relationship.
		XRefSchema schema = SmapperSchemaCache.getSchema();
		Relationship r = schema.getRelationshipByName(relationshipName);
		
		// The empty-body check runs before the try, while malformed JSON is caught below as a
		// parse exception and returned as a generic error.
		if (entitiesJson == null || "".equals(entitiesJson)) return SmapperResponseUtil.getErrorResponseWhenExecuteMethod("update entity display name", "entities");
		try {
			Map<String, String> participantNames = new HashMap<String, String>();
			// Each array element becomes one map entry: for example,
			// [{'entity_name':'Oracle','display_name':'Oracle_alias'}] gives
			// {Oracle=Oracle_alias}. Elements that are not objects are skipped, and a repeated
			// entity_name keeps the last display name.
			JSONArray array = new JSONArray(entitiesJson);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json == null) continue;
				String entityName = json.optString("entity_name");
				Participant p = schema.getParticipantByName(entityName);
				// Validation is all-or-nothing: the first unknown entity, entity outside the
				// relationship or empty display name returns at once, and because the update
				// happens only after the loop, nothing from that request is saved.
				if (p == null) return SmapperResponseUtil.getErrorResponseParticipantIsNull(entityName);
				if (r != null) {
					Participant pInRel = r.getParticipantByName(entityName);
					if (pInRel == null) return SmapperResponseUtil.getErrorResponse("404",
							XRefBuiI18nUtil.format("Participant_Not_In_Relationship", entityName, relationshipName));
				}
				String displayName = json.optString("display_name");
				if (displayName == null || "".equals(displayName)) return SmapperResponseUtil.getErrorResponse("404", 
						XRefBuiI18nUtil.format("empty_entity_display_name", entityName));
				if (entityName != null && displayName != null)
					participantNames.put(entityName, displayName);
			}
			// An empty array, or one holding only non-object elements, leaves the map empty and
			// still returns success without calling the update.
			if (participantNames.size() != 0) UserRoleFactory.updatePartDisplayName(r, participantNames);
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
		return SmapperResponseUtil.getSuccessResponse();
	}
	
	@PUT
	@Path("/relationships/display_name")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ResourceFilters(UserRoleIsAdminResourceFilter.class)
	@ApiOperation(value="Update Relationship Display Name", notes="Used to update relationship display name.")
	public Response updateRelationshipsDisplayName(
			@ApiParam(value="relationshiop display name json String.<br/>eg: [{'rel_name':'Customer','display_name':'Customer_Alias'},{'rel_name':'TeacherStudent','display_name':'TS'}]", required=true) @FormParam("relationships") String relationshipsJson,
			@ApiParam(value="sessionid", required=true) @FormParam("sessionid")String sessionId) {
		
		XRefSchema schema = SmapperSchemaCache.getSchema();
		
		//relationships = [{"rel_name":"Customer","display_name":"Customer_Alias"}]
		
		if (relationshipsJson == null || "".equals(relationshipsJson)) return SmapperResponseUtil.getErrorResponseWhenExecuteMethod("update relationship display name", "relationships");
		try {
			Map<String, String> relationshipNames = new HashMap<String, String>();
			// Same pattern as the entity batch: for example,
			// [{'rel_name':'Customer','display_name':'Customer_Alias'}] gives
			// {Customer=Customer_Alias}. Non-object elements are skipped, a repeated rel_name
			// keeps the last value, and any unknown name or empty display name aborts before
			// anything is saved.
			JSONArray array = new JSONArray(relationshipsJson);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json == null) continue;
				String relName = json.optString("rel_name");
				Relationship r = schema.getRelationshipByName(relName);
				if (r == null) return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relName);
				String displayName = json.optString("display_name");
				if (displayName == null || "".equals(displayName)) return SmapperResponseUtil.getErrorResponse("404",
						XRefBuiI18nUtil.format("empty_r_display_name", relName));
				if (relName != null && displayName != null)
					relationshipNames.put(relName, displayName);
			}
			// The update runs once with the whole map, so all valid renames in a request are
			// handed over together, and only when at least one entry was collected.
			if (relationshipNames.size() != 0) UserRoleFactory.updateRelationshipDisplayName(relationshipNames);
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
		
		return SmapperResponseUtil.getSuccessResponse();
	}
	
	@POST
	@Path("/test/clearc_c22ds02d__")
	public Response clearAllCache() {
		// Runs only when DataSourceCenter reports a develop environment and otherwise answers with
		// a bad-request response; it clears the participant and relationship count caches but
		// leaves the schema and entity caches as they are.
		if (!DataSourceCenter.getInstance().isDevelopEnv()) return SmapperResponseUtil.getBadRequestResponse();
		ParticipantCountCache.getInstance()._done_clear();
		RelationshipCountCache.getInstance()._done_clear();
		return SmapperResponseUtil.getSuccessResponse();
	}
	//======================  PUT  End ========================
}
