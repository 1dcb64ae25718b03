/*
 * Handles the REST endpoints under /data/mappings that create, extend, delete and look up
 * instances of a cross-reference relationship between participants. POST and PUT parse the
 * participant JSON arrays through getMapEntry and generateMapEntry into a MapEntryResponseBean.
 * That bean carries the parsed entries, an error Response that halts the flow, per-participant
 * counters and the list of participants that get new records. Callers check the bean's response
 * first, then write through the web UI XRef service, and only after a successful write add the
 * bean's counters to ParticipantCountCache and RelationshipCountCache. DELETE decreases those
 * caches, and GET reads entries back. Most failures are returned as error Responses, not thrown.
 */
package com.tibco.solution.webui.resource;

import com.sun.jersey.spi.container.ResourceFilters;
import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.store.WebUIXRefServiceFactory;
import com.tibco.solution.webui.filter.UserPermissionCheckResourceFilter;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.jsonbean.EntryMappingJsonBeanAdapter;
import com.tibco.solution.webui.jsonbean.EntryOneEntityInstanceJsonBeanAdapter;
import com.tibco.solution.webui.jsonbean.ParticipantFieldValueLeftPanelJsonAdapter;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson;
import com.tibco.solution.webui.permission.cache.UserRolePermissionCache;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.schemacontainer.ParticipantCountCache;
import com.tibco.solution.webui.schemacontainer.RelationshipCountCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.UserRolePermissionFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.SmapperResourceUtil;
import com.tibco.solution.webui.util.SmapperResponseUtil;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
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
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Each request to these endpoints passes through UserPermissionCheckResourceFilter first. The
 * class has no fields, so every call gets the schema and store it needs from the static caches and
 * factories.
 */
@Path("/data/mappings")
@Api(value="/data/mappings")
@ResourceFilters({UserPermissionCheckResourceFilter.class})
public class MappingResource {
  
    /**
     * create an association list mapping or an identity mapping.
     * @param relationshipName
     * @param participantsJson
     * @param sessionID
     * @param primary_participant_name
     * @param params
     * @return
     */
    @POST
    @Consumes("application/x-www-form-urlencoded")
    @Path("/{relationship_name}")
    @Produces({ "application/json", "application/xml" })
    @ApiOperation(value = "Create One Relationship Instance", 
    notes = "Used to create one new identity|association instance.")
    public Response createMapping(
            @ApiParam(value="relationship name",required=true)
            @PathParam("relationship_name") 
            String relationshipName,
            
            @ApiParam(value="added participants json objects.<br/>[{'participant_name':'SAP1','fields':{'id':'101','name':'SAP1_ERP101'}}]"
            ,required=true)
            @FormParam("participants") String participantsJson, 
            
            @ApiParam(value="sessionid",required=true)
            @FormParam("sessionid") 
            String sessionID,
            
            @ApiParam(value="used in bui.")
            @FormParam("primary_participant_name")
            String primary_participant_name,
            
            MultivaluedMap<String, String> params){
        
        // Creates the instance through doCreateMapping, then renders one of the stored entries,
        // chosen by participant, for the left panel. Any exception from the rendering is turned
        // into an error Response.
        try {
            // This one-argument call on the relationship name comes before the create.
            // doCreateMapping then calls the two-argument form for the relationship and for each
            // participant that gets a new record.
            SmapperResourceUtil.initCountNumber(relationshipName);
            
            // A null current entry means there is no existing instance to join.
            // participants_existing is not a declared form parameter, so it is read from the raw
            // form map.
            MapEntryResponseBean bean = this.doCreateMapping(null, 
                    relationshipName, participantsJson, 
                    params.getFirst("participants_existing"),
                                                             sessionID);
            
            // A non-null response means validation, permission or the store write failed, and that
            // response is passed back unchanged.
            if(bean.getResponse() != null){
                return bean.getResponse();
            }else{
                // doCreateMapping has already rejected an unknown relationship name, so the lookup
                // here finds it.
                Relationship relationship = SmapperSchemaCache.getSchema().getRelationshipByName(relationshipName);
                List<MapEntry> entries = bean.getMapEntries();
                
                MapEntry resultEntry =null;
                String default_participant_name = null;
                // For an association, the caller's primary participant decides which entry to
                // show. An identity relationship ignores it and always uses the relationship's
                // default participant.
                if(!relationship.isIdentityRealtionship()){
                    default_participant_name =
                            primary_participant_name;
                }
                // A null or empty primary name falls back to the relationship's default
                // participant.
                if(default_participant_name== null || "".equals(default_participant_name)){
                    default_participant_name = UserRoleFactory.getDefaultParticipant(relationshipName);
                }
                
                // Picks the first entry whose participant matches by name. For example, with
                // entries for SAP1 and ERP2 and default ERP2, index 1 is chosen.
                for(int i= 0;i< entries.size(); i++){
                    if(entries.get(i).getObject().getParticipant().getName().equals(default_participant_name)){
                        resultEntry = entries.get(i);
                        break;
                    }
                }
                // When no entry matches, the first entry is shown. The list is not empty here,
                // because getMapEntry returns an error for an empty list.
                if(resultEntry == null){
                    resultEntry = entries.get(0);
                }
                
                
                // The onlytwofield flag goes into the context read by the left panel adapter.
                Map<String, String> map = new HashMap<String, String>();
                map.put("onlytwofield", "true");
            
                PartRelContext partrelContext = new PartRelContext(resultEntry.getObject().getParticipant(),relationship,map);
                partrelContext.add("mapping_participant_include_save_url", "true");
            
                
                return Response.ok(
                        new ParticipantFieldValueLeftPanelJsonAdapter(partrelContext ,
                                     UserRolePermissionFactory.getUserInfo(sessionID),
                                     resultEntry.getObject())).build();
            }
        } catch (Exception e) {
            // The error is printed and also turned into the HTTP error response.
            SmapperResponseUtil.println(e);
            return SmapperResponseUtil.getErrorResponse(e);
        }
    }
    
    // Validates, stores and counts one new instance. It never throws: a non-null response in the
    // returned bean marks failure, and otherwise the bean's entries are what was stored. A
    // non-null currentMapEntry adds the existing object's stored form to the new instance.
    protected MapEntryResponseBean doCreateMapping(MapEntry currentMapEntry,
                                                       String relationshipName,
                                                       String participantJsonArray,
                                                       String existingParticipantJsonArray,
                                                       String sessionId) {
        
        MapEntryResponseBean bean = new MapEntryResponseBean();
        
        XRefSchema schema = SmapperSchemaCache.getSchema();
        Relationship relationshipObject = schema.getRelationshipByName(relationshipName);
        
        // An unknown relationship is reported before the session or any JSON is read.
        if(relationshipObject==null){
            bean.setResponse(SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationshipName));
            return bean;
        }

        try {
            UserInfo user = UserRolePermissionFactory.getUserInfo(sessionId);
            // Fills the bean with entries from both JSON arrays. Entries equal to currentMapEntry
            // are skipped there, so the existing object is added only once, below.
            this.getMapEntry(bean,
                             currentMapEntry,
                             schema,
                             relationshipObject,
                             participantJsonArray,
                             existingParticipantJsonArray,user);
            if(bean.getResponse()!=null){
                return bean;
            }
            List<MapEntry> mapEntries = bean.getMapEntries();
            // For the PUT association path, the existing object is looked up in the store, and the
            // first result's stored object joins the new entries. For example, one added
            // participant plus this entry makes the two entries an association needs.
            if(currentMapEntry!=null){
                LookupResult[] results = SmapperSchemaCache.getXRefStore().lookupObject(currentMapEntry.getObject());
                if(results!=null && results.length>0){
                    mapEntries.add(new MapEntry(relationshipObject, results[0].getMapEntry().getObject()));
                }
            }
            
            // An association instance needs exactly two entries. One or three entries, counting
            // the existing one, give the two-parameter error and nothing is written.
            if(!relationshipObject.isIdentityRealtionship()){
                if(mapEntries==null || mapEntries.size()!=2){
                    bean.setResponse(SmapperResponseUtil.getErrorResponseOnlyAcceptTwoParameters());
                    return bean;
                }
            }
            
            try {
                    // Called for the relationship and then for each participant that gets a new
                    // record, before the write.
                    SmapperResourceUtil.initCountNumber(relationshipObject.getName(),null);
                List<String> modifiedParticipants = bean.getModifiedParticipants();
                for(int i = 0 ;i < modifiedParticipants.size();i++){
                    SmapperResourceUtil.initCountNumber(null,modifiedParticipants.get(i));
                }
                
                // The counters are applied only after this call returns. A failed write therefore
                // leaves the count caches unchanged.
                WebUIXRefServiceFactory.getWebUIXRefService().
                                           createAndAddEntry(relationshipObject, mapEntries);
                //increase the count in cache
                Set<String> modified = bean.count.keySet();
                // Adds each participant's tallies from the bean to the cache. For example, two new
                // participants each add one mapping in this relationship and one entity.
                for(String par : modified){
                    TwoInteger tw = bean.count.get(par);
                    //mapping counting
                     ParticipantCountCache.getInstance().
                     increment(relationshipObject.getName(),
                             par, tw.mapping.intValue());
                    //entity counting
                    ParticipantCountCache.getInstance().
                        increment(par,tw.entity.intValue());
                }
                // Each created instance adds one to the relationship's count.
                if(relationshipObject != null){
                    RelationshipCountCache.getInstance().
                        increment(relationshipObject.getName());
                }                
                return bean;
            } catch (XRefException e) {
                // An XRefException whose detail is an SQLException is reported as a duplicate. Any
                // other XRefException is rethrown to the outer catch, which returns a generic
                // error.
                Object obj = e.detail;
                if(obj!=null && (obj instanceof SQLException)){
                    bean.setResponse(SmapperResponseUtil.getErrorResponseDuplicateException());
                    return bean;
                }else{
                    throw e;
                }
            }

        } catch (Exception e) {
            // Errors that are not duplicates become a generic error response stored in the bean.
            SmapperResponseUtil.println(e);
            bean.setResponse(SmapperResponseUtil.getErrorResponse(e));
            return bean;
        }        
        
    }
    
    // Renders the result of an association PUT by reading the first entry back from the store. An
    // error already in the bean is returned unchanged.
    Response do_createAssociationMapping(MapEntryResponseBean bean,
            Relationship relationshipObject,
            String input_participant_name,
            String input_participant_fields,
            String sessionid) throws XRefException{
        
        if(bean.getResponse()!=null){
            return bean.getResponse();
        }
        
        // The first entry comes from the participants array, because getMapEntry parses new
        // participants before existing ones, and doCreateMapping appends the current object last.
        MapEntry mapentry = bean.getMapEntries().get(0);
        Participant part = mapentry.getObject().getParticipant();
        // The entry is looked up against its own participant to get the stored record with its id.
        LookupResult mappedRecord = SmapperSchemaCache.getXRefStore().lookup(mapentry, part);


        // When the record is found, it is shown together with the caller's existing participant
        // name and fields.
        if(mappedRecord!=null){
            PartRelContext partrelContext = new   PartRelContext(part,relationshipObject,null);
            return Response.ok(new EntryOneEntityInstanceJsonBeanAdapter(partrelContext,
                    UserRolePermissionFactory.getUserInfo(sessionid),
                    mappedRecord,input_participant_name,input_participant_fields)).build();
    
        }else{
            // The write succeeded but the read-back found nothing, which is reported as a 404
            // naming the entry.
            String errorcode = "404";
            String errormessage = XRefBuiI18nUtil.format("Create_mapping_suc_but_fail_lookup",mapentry);
            return SmapperResponseUtil.getErrorResponse(errorcode,errormessage);
        }
    }
    
    // Handles the identity branch of PUT: it adds the parsed participants to the instance that
    // already holds the existing participant's object. It returns the first added entry, or an
    // error response.
    protected Response addOneEntryToMapping(String relationship_name,
            String existing_participant_name,
            String existing_participant_fields,
            String added_participants_json,
            String existing_participants_json,
            String sessionid){
        XRefSchema schema = SmapperSchemaCache.getSchema();
        Relationship relationshipObject = schema.getRelationshipByName(relationship_name);

        if(relationshipObject==null){
            return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationship_name);
        }

        // The existing participant must be known and its fields given, before any JSON is parsed.
        Participant participant = schema.getParticipantByName(existing_participant_name);
        if(participant==null){
            return SmapperResponseUtil.getErrorResponseParticipantIsNull(existing_participant_name);
        }
        
        if(existing_participant_fields==null){
            //TODO I18N
            return SmapperResponseUtil.getErrorResponseWhenExecuteMethod("update mapping","existing_participant_fields");
        }
        
        try {
            // The existing object is built from its fields. Passing its entry to getMapEntry keeps
            // that entry out of the list of entries to add.
            XRefObject xref = SmapperResourceUtil.generateOneXrefObject(participant,existing_participant_fields);
            MapEntry current_mapentry = new MapEntry(relationshipObject,xref);
            

            MapEntryResponseBean bean = new  MapEntryResponseBean();
            UserInfo user = UserRolePermissionFactory.getUserInfo(sessionid);
            this.getMapEntry(bean,current_mapentry,schema,relationshipObject,
                                      added_participants_json,existing_participants_json,user);
            if(bean.getResponse()!=null){
                return bean.getResponse();
            }

            List<MapEntry> mapentryList = bean.getMapEntries();

            // An empty list is reported as a duplicate.
            if(mapentryList!=null && mapentryList.size()>0){
                
                try {
                    SmapperResourceUtil.initCountNumber(relationshipObject.getName(),null);
                    List<String> modifiedParticipants = bean.getModifiedParticipants();
                    for(int i = 0 ;i < modifiedParticipants.size();i++){
                        SmapperResourceUtil.initCountNumber(null,modifiedParticipants.get(i));
                    }

                    // The entries are added to the instance found through current_mapentry. Unlike
                    // doCreateMapping, this path does not increment the relationship count.
                    WebUIXRefServiceFactory.getWebUIXRefService().
                            addEntriesToMapping_webui(current_mapentry,
                                            mapentryList.toArray(new MapEntry[0]),true);
                    //increase the count
                    Set<String> modified = bean.count.keySet();
                    // Per-participant mapping and entity counters are applied only after the add
                    // succeeds.
                    for(String par : modified){
                        TwoInteger tw = bean.count.get(par);
                        //mapping counting
                        ParticipantCountCache.getInstance().
                        increment(relationshipObject.getName(),
                                par, tw.mapping.intValue());
                        //entity counting
                        ParticipantCountCache.getInstance().
                            increment(par,tw.entity.intValue());
                    }                
                    
                } catch (XRefException e) {
                    SmapperResponseUtil.println(e);
                    // This path recognizes duplicates by the error code duplicate_exception, while
                    // doCreateMapping checks for an SQLException detail.
                    if("duplicate_exception".equals(e.getErrorCode())){
                        return SmapperResponseUtil.getErrorResponseDuplicateException();
                    }else{
                        return SmapperResponseUtil.getErrorResponse(e);
                    }
                }

                
                // The response shows the first added entry, wrapped in a LookupResult built
                // locally with id -1 and not read back from the store.
                Participant part = mapentryList.get(0).getObject().getParticipant();
                
                PartRelContext partrelContext = new   PartRelContext(part,relationshipObject,null);
                // In an identity relationship, the isdefaultpart flag marks an added entry whose
                // participant is the relationship's default.
                if(relationshipObject.isIdentityRealtionship()){
                    if(part.getName().equals(UserRoleFactory.getDefaultParticipant(relationship_name))){
                        partrelContext.add("isdefaultpart","true");
                    }
                }
                

                return  Response.ok(new EntryOneEntityInstanceJsonBeanAdapter(partrelContext,
                        user,
                        new LookupResult(-1L,mapentryList.get(0))
                       ,existing_participant_name,existing_participant_fields))
                       .build();
            }else{
                //duplicate
                return SmapperResponseUtil.getErrorResponseDuplicateException();
            }
        } catch (Exception e) {
            SmapperResponseUtil.println(e);
            return SmapperResponseUtil.getErrorResponse(e);
        }
        
    }
    
    
    
    // Checks the existing participant and fields, then sends identity relationships to
    // addOneEntryToMapping. Associations go to doCreateMapping with the existing entry, followed
    // by do_createAssociationMapping.
    @PUT
    @Consumes("application/x-www-form-urlencoded")
    @Path("/{relationship_name}")
    @Produces({ "application/json", "application/xml" })
    @ApiOperation(value = "Add One Instance to Existing Mapping Instance", 
    notes = "Used to add one instance to existing identity mapping instance. "
                    +"<b>Only used in Identity relationship.</b>")
    public Response addOrUpdateMapping(@ApiParam(value="relationship name",required=true)@PathParam("relationship_name") String relationship_name,
            
            
            @ApiParam(value="existing participant name",required=true)
            @FormParam("existing_participant_name") 
            String existing_participant_name,
            
            @ApiParam(value="existing participant key fields and values.<br/>eg: {'id':'101'}"
                    ,required=true)
            @FormParam("existing_participant_fields") 
            String existing_participant_fields,
            
            @ApiParam(value="added participants json objects.[{'participant_name':'SAP1','fields':{'id':'101','name':'SAP1_ERP101'}}]",required=true)
            @FormParam("participants") String added_participants_json,
            
            @ApiParam(value="sessionid",required=true)
            @FormParam("sessionid") 
            String sessionid, 
            
            MultivaluedMap<String, String> params){
        
        try {
            XRefSchema schema = SmapperSchemaCache.getSchema();
            Relationship relationshipObject = schema.getRelationshipByName(relationship_name);

            if(relationshipObject==null){
                return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationship_name);
            }

            // An unknown participant leaves this null, which yields the same 404 as missing
            // fields.
            Participant existinge_participant = schema.getParticipantByName(existing_participant_name);


            MapEntry current_mapentry = null;
            // An exception from generateOneMapEntry is swallowed and leaves current_mapentry null.
            // Null or empty fields skip the build and lead to the same 404.
            if(existinge_participant !=null && existing_participant_fields !=null && !"".equals(existing_participant_fields)){
                try {
                    current_mapentry = SmapperResourceUtil.generateOneMapEntry(relationshipObject,existinge_participant,existing_participant_fields);
                } catch (Exception e) {
                    //ok
                }
            }
            if(current_mapentry==null){
                String errorcode = "404";
                String errormessage = XRefBuiI18nUtil.format("Existing_participant_name_and_field_required");
        
                return SmapperResponseUtil.getErrorResponse(errorcode,errormessage);
            }


            // An identity instance can only be extended if the existing object is already stored.
            // A lookup that throws counts as not found.
            if(relationshipObject.isIdentityRealtionship()){
                //must exist sample record
                LookupResult lookupResult = null;
                try {
                    lookupResult = SmapperSchemaCache.getXRefStore().lookup(current_mapentry, existinge_participant);
                } catch (Exception e) {
                    
                }
            
                if(lookupResult==null){
                    String errorcode = "404";
                    String errormessage = XRefBuiI18nUtil.format("Participant_and_fields_not_found",
                            existing_participant_name,
                            existing_participant_fields);

                    return SmapperResponseUtil.getErrorResponse(errorcode,errormessage);
                }
                // participants_existing is read from the raw form map, because it is not a
                // declared parameter.
                return addOneEntryToMapping(relationship_name,
                        existing_participant_name,
                        existing_participant_fields,
                        added_participants_json,
                        params.getFirst("participants_existing"),
                        sessionid);
            }else{
                //for association
                MapEntryResponseBean bean =   this.doCreateMapping(current_mapentry,
                        relationship_name,
                            added_participants_json,
                            params
                            .getFirst("participants_existing"),sessionid);
                            
                // doCreateMapping has created a new association between the added participant and
                // the existing object. This call renders that result, or returns the bean's error.
                return this.do_createAssociationMapping(bean, 
                        relationshipObject,
                        existing_participant_name,
                        existing_participant_fields,
                        sessionid);
            }
        } catch (Exception e) {
            SmapperResponseUtil.println(e);
            return SmapperResponseUtil.getErrorResponse(e);
        }
    }
 

    // Deletes one identity entry, or one association between the existing object and the input
    // object. The count caches are adjusted after the store delete succeeds.
    @DELETE
    @Produces({ "application/json", "application/xml" })
    @Path("/{relationship_name}")
    @ApiOperation(value = "Delete Mapping Instances From Entire Mapping", 
                          notes = "Used to delete one identity|association mapping"
                                   +" instance From one entire relationship instance.<br/>"
                                   +"<b>input_participant_name</b> and <b>input_participant_fields</b> is <b>required</b>"
                                   +" when delete association relationship instance.")
    public Response deleteMapping(
            @ApiParam(value="relationship name",required=true)
            @PathParam("relationship_name") 
            String relationship_name,
            
            @ApiParam(value="deleting participant name",required=true)
            @QueryParam("existing_participant_name") 
            String existing_participant_name,
            
            @ApiParam(value="deleting participant existing key fields and values.<br/>eg: {'id':'123'}"
                    ,required=true)
            @QueryParam("existing_participant_fields") 
            String existing_participant_fields,
            
            @ApiParam(value="sessionid",required=true)
            @QueryParam("sessionid") 
            String sessionid,
            

            @ApiParam(value="<b>used in Association.</b> the another participant name")
            @QueryParam("input_participant_name") 
            String input_participant_name,

            @ApiParam(value="<b>used in Association.</b> deleting participant existing key"
                    + " fields and values.<br/>eg: {'key_id':'abc_123'}")
            @QueryParam("input_participant_fields")
            String input_participant_fields
            ){
        XRefSchema schema = SmapperSchemaCache.getSchema();
        Relationship relationshipObject = schema.getRelationshipByName(relationship_name);

        if(relationshipObject==null){
            return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationship_name);
        }
        
        // The participant is checked before its fields are parsed. A parse failure later falls to
        // the outer catch.
        Participant participant = schema.getParticipantByName(existing_participant_name);
        if(participant==null){
            return SmapperResponseUtil.getErrorResponseParticipantIsNull(existing_participant_name);
        }
        
        try {
            // The object is built from the existing participant's fields, and its entry names the
            // target of the delete.
            XRefObject xref = SmapperResourceUtil.generateOneXrefObject(participant,existing_participant_fields);
            MapEntry mapentry = new MapEntry(relationshipObject,xref);

            
            //delete identity relationship instance
            if(relationshipObject.isIdentityRealtionship()){
                // The same object is passed both as the entry array and as the mapped object
                // array.
                XRefObject otherXref = null;
                XRefObject[] mapped_xrefs = new XRefObject[] {xref};
                MapEntry[] mapentrys =new MapEntry[]{mapentry};
                try {
                    SmapperResourceUtil.initCountNumber(relationship_name,null);
                    //real deleting
                    WebUIXRefServiceFactory.getWebUIXRefService().
                         deleteMappingThenEntityNotOneTransaction(mapentrys, mapped_xrefs);
                    
                    // After the delete, the participant count is decreased from the deleted
                    // entries. The relationship count is left unchanged on this branch.
                    ParticipantCountCache.getInstance().decrease(
                            mapentry.getRelationship().getName(),
                            mapentrys);
                } catch (XRefException e) {
                    SmapperResponseUtil.println(e);
                    
                    // Every XRefException from the delete becomes a 404, with a message built from
                    // the exception and the existing fields.
                    String errorcode = "404";
    
                    String errormessage = SmapperResponseUtil.getErrorStringWhenDeleteMapping(
                                        e,
                                        existing_participant_fields);
                    return SmapperResponseUtil.getErrorResponse(errorcode,errormessage);
                }
            }else{
                //for association. only accept two parameters 
                XRefObject otherXref = null;
                MapEntry otherMapEntry = null;
                // The second side is needed: an unknown or missing input participant leaves
                // otherMapEntry null, which returns the two-parameter error.
                Participant otherPartipant = schema.getParticipantByName(input_participant_name);
                if(otherPartipant !=null){
                    otherXref =SmapperResourceUtil.generateOneXrefObject(
                            otherPartipant,input_participant_fields);
                    otherMapEntry = new MapEntry(relationshipObject,otherXref);
                }                
                
                
                if(otherMapEntry==null){
                    return SmapperResponseUtil.getErrorResponseOnlyAcceptTwoParameters();
                }

                
                // Both sides are passed, so the association between them is the one deleted.
                MapEntry[] mapentrys =new MapEntry[]{mapentry,otherMapEntry};
                try {
                    SmapperResourceUtil.initCountNumber(relationship_name,null);

                    //real deleting
                    WebUIXRefServiceFactory.getWebUIXRefService().
                            deleteMappings_webui(mapentrys);
                    
                    // Each deleted association takes one off the relationship's count, and only
                    // after the delete succeeds.
                    RelationshipCountCache.getInstance().
                        decrease(relationship_name);
                } catch (XRefException e) {
                    SmapperResponseUtil.println(e);
                    
                    String errorcode = "404";

                    String errormessage = SmapperResponseUtil.getErrorStringWhenDeleteMapping(e,existing_participant_fields);
                    return SmapperResponseUtil.getErrorResponse(errorcode,errormessage);
                }
                
                // If the other object no longer maps to the existing participant, one mapping is
                // taken off the other participant's count. For example, after deleting A1-B1, B's
                // count drops by one only when B1 has no A mapping left. A lookup that throws
                // leaves the counts unchanged.
                try {
                    LookupResult lookupResult = WebUIXRefServiceFactory.getWebUIXRefService().
                        lookup(otherMapEntry, mapentry.getObject().getParticipant());
                    if(lookupResult==null){
                        ParticipantCountCache.getInstance().
                            decrease(relationship_name,otherMapEntry.getObject().getParticipant().getName(),1);
                    }
                } catch (Exception e) {
                }
                // The same check runs the other way round: if the existing object has no mapping
                // left to the other participant, its own count drops by one.
                try {
                    LookupResult lookupResult = WebUIXRefServiceFactory.getWebUIXRefService().
                            lookup(mapentry,otherMapEntry.getObject().getParticipant());
                    if(lookupResult==null){
                        ParticipantCountCache.getInstance().
                            decrease(relationship_name,mapentry.getObject().getParticipant().getName(),1);
                    }
                } catch (Exception e) {
                }

                
            }
        } catch (Exception e) {
            SmapperResponseUtil.println(e);
            return SmapperResponseUtil.getErrorResponse(e);
        }
        
        // Success is returned only when no branch above returned an error.
        return SmapperResponseUtil.getSuccessResponse();
    }

    @GET
    @Produces({ "application/json", "application/xml" })
    @Path("/{relationship_name}")
    @ApiOperation(value = "Lookup Mapping Instances", 
    notes = "")
    public Response lookupMapping(@ApiParam(value="relationship name",required=true)
                                       @PathParam("relationship_name") 
                                        String relationship_name,
                                       
                                       
                                       
                                       @ApiParam(value="search participant name",required=true)
                                       @QueryParam("input_participant_name") 
                                        String input_participant_name,
                                       
                                       
                                       @ApiParam(value="search participant key field and value. Only support one field and value.<br/>eg: {'id':'101'}"
                                               ,required=true)
                                       @QueryParam("input_participant_fields") 
                                       String input_participant_fields,
                                        
                                       
                                       
                                       @ApiParam(value="sessionid",required=true)
                                       @QueryParam("sessionid") 
                                        String sessionid,
                                      
                                       
                                        @ApiParam(value="output_participant_name")
                                        @QueryParam("output_participant_name") 
                                         String output_participant_name
                                      ){
        // Looks up what the input object maps to, and falls back to the object's own stored
        // records when it has no mappings. The response lists those objects with the input
        // object's stored form.
        try {
            XRefSchema schema = SmapperSchemaCache.getSchema();
            Relationship relationshipObject = schema.getRelationshipByName(relationship_name);
            if(relationshipObject==null){
                return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relationship_name);
            }
            Participant input_participant = schema.getParticipantByName(input_participant_name);
            if (input_participant == null) {
                return SmapperResponseUtil.getErrorResponseParticipantIsNull(input_participant_name);
            }
            
            //may be null
            Participant output_participant = null;
            // The output participant is optional. When it is missing or empty, null is passed to
            // the one-to-many lookup.
            if(output_participant_name!=null && !"".equals(output_participant_name)){
                output_participant = schema.getParticipantByName(output_participant_name);
            }
            
            XRefObject current_xref = SmapperResourceUtil.generateOneXrefObject(input_participant,input_participant_fields);
            MapEntry current_mapentry = new MapEntry(relationshipObject,current_xref);

            // The lookup starts from the input object's entry and is restricted to the output
            // participant when one is given.
            LookupResult[] results =WebUIXRefServiceFactory.getWebUIXRefService().lookupOneToManyUsingSet(current_mapentry, output_participant);
            //if there are no mappings, lookup the list without checking the mappings
            if(results==null){
                // A null result, meaning no mappings, falls back to looking up the input object
                // itself.
                results = SmapperSchemaCache.getXRefStore().lookupObject( current_xref );
            }
            // Only when both lookups return null is a 404 returned, naming the participant, its
            // fields and the relationship.
            if(results==null){
                
                String errorcode = "404";
                String errormessage = XRefBuiI18nUtil.format("Rel_Participant_and_fields_not_found"
                        ,input_participant_name ,input_participant_fields,relationship_name);
                
                return SmapperResponseUtil.getErrorResponse(errorcode,errormessage);
            }
            
            // The results are flattened into their objects, in the order the lookup returned them.
            List<XRefObject> list = new ArrayList<XRefObject>();
            if(results!=null){
                for(int i =0; i< results.length ;i++){
                    list.add(i, results[i].getMapEntry().getObject());
                }
            }
            
            // The first stored record for the input object is passed to the adapter as its last
            // argument, or null when there is none.
            LookupResult[] mapping_results = SmapperSchemaCache.getXRefStore().lookupObject( current_mapentry.getObject() );

            
            
            Map<String,String> map = new HashMap<String,String>();
            // includesavebtn and the save URL flag go into the context that the adapter renders
            // with.
            map.put("includesavebtn", "true");
            PartRelContext partrel = new PartRelContext(input_participant,relationshipObject,map);
            partrel.add("mapping_participant_include_save_url", "true");
            
            return Response.ok(new EntryMappingJsonBeanAdapter(
                                        partrel,
                                        UserRolePermissionFactory.getUserInfo(sessionid),
                                        list,
                                        input_participant_name,
                                        input_participant_fields,
                                        (mapping_results==null || mapping_results.length==0)?null:mapping_results[0].getMapEntry().getObject())).build();
        } catch (Exception e) {
            SmapperResponseUtil.println(e);
            return SmapperResponseUtil.getErrorResponse(e);
        }
    }
    
    // Holds one participant's pending increments: entity counts new entity records and mapping
    // counts new mappings. toString prints entity then mapping, for example "1-2".
    static class TwoInteger {
        Integer entity ;
        Integer mapping;
        TwoInteger(){
            // Both counters start at zero, so a participant that has just been added can be read
            // without null checks.
            entity = new Integer(0);
            mapping= new Integer(0);
        }
        @Override
        public String toString(){
            return (entity.intValue())+"-"+(mapping.intValue());
        }
    }
    // Collects the result of parsing and validating participant JSON for one request. It is
    // created per request and not shared, and a non-null response means the caller must stop and
    // return it.
    static class MapEntryResponseBean {
        /**
         * Holds entries in the order they were parsed: new participants first, then existing ones.
         */
        private List<MapEntry> mapEntries;
        
        private Response response;
        
        /**
         * Maps each participant name to its pending counters. These are applied to
         * ParticipantCountCache only after a successful write.
         */
        private Map<String,TwoInteger> count;
        
        //participants which will be created/deleted. newly or deleted
        private List<String> createOrDeleteParts;
        
        /**
         * All collections start empty, so the getters never return null unless setMapEntries is
         * passed null.
         */
        public MapEntryResponseBean(){
            mapEntries = new ArrayList<MapEntry>();
            count = new HashMap<String,TwoInteger>();
            createOrDeleteParts = new ArrayList<String>();
        }

        public List<MapEntry> getMapEntries() {
            return mapEntries;
        }
        
        public void add(MapEntry mapEntry) {
            this.mapEntries.add(mapEntry);
        }

        /**
         * Replaces the list reference, and does not copy from the given list.
         */
        public void setMapEntries(List<MapEntry> mapEntries) {
            this.mapEntries = mapEntries;
        }

        public Response getResponse() {
            return response;
        }

        public void setResponse(Response response) {
            this.response = response;
        }
        
        /**
         * Creates zeroed counters the first time a participant name is seen, and returns the same
         * instance on later calls.
         */
        private TwoInteger getTwoInteger(String key){
            if(!count.containsKey(key)) {
                count.put(key, new TwoInteger());
            }
            return count.get(key);
        }
        
        /**
         * Replaces the boxed value with one higher, for example 0 becomes 1 and then 2 for a
         * participant added twice.
         */
        public void addMapping(String key){
            TwoInteger twoInt = this.getTwoInteger(key);
            Integer oldinteger = twoInt.mapping;
            twoInt.mapping = new Integer(twoInt.mapping.intValue()+1);
        }
        public void addEntity(String key){
            TwoInteger twoInt = this.getTwoInteger(key);
            Integer oldinteger = twoInt.entity;
            twoInt.entity = new Integer(twoInt.entity.intValue()+1);
        }
        
        /**
         * Duplicates are kept, so a participant listed twice gets initCountNumber called twice by
         * the callers.
         */
        public void addModifiedParticipants(String key){
            this.createOrDeleteParts.add(key);
        }
        public List<String> getModifiedParticipants(){
            return this.createOrDeleteParts;
        }
    }
    
    // Parses the new-participants array and then the existing-participants array, in that order,
    // so new entries come first in the bean. It stops at the first error set in the bean, and
    // returns a 404 when neither array yields an entry. Malformed JSON throws JSONException to the
    // caller.
    void getMapEntry(MapEntryResponseBean bean,
            MapEntry currentMapEntry,
            XRefSchema schema,
            Relationship relationshipObject,
            String participantJsonArray,
            String existingParticipantJsonArray,UserInfo user) throws XRefException, JSONException{
        
        
        // A null or empty array string is skipped without error. The bean is only rejected when
        // both arrays give no entries.
        if(participantJsonArray!=null && !"".equals(participantJsonArray) ){
            JSONArray jsonArray = new JSONArray(participantJsonArray);
            generateMapEntry(bean,currentMapEntry,jsonArray,
                    schema,relationshipObject,true,user);
            if(bean.getResponse()!=null){
                return;
            }
        }
        if(existingParticipantJsonArray!=null && !"".equals(existingParticipantJsonArray) ){
            JSONArray jsonArray = new JSONArray(existingParticipantJsonArray);
            generateMapEntry(bean,currentMapEntry,jsonArray,
                    schema,relationshipObject,false,user);
            if(bean.getResponse()!=null){
                return;
            }
        }
        
        // The list is empty when both arrays were missing, or when every parsed entry equalled
        // currentMapEntry.
        if(bean.getMapEntries().size()==0){
            String errorcode = "404";
            String errormessage = XRefBuiI18nUtil.format("participant_and_existing_required");
            bean.setResponse(SmapperResponseUtil.getErrorResponse(errorcode,errormessage));
            return ;
        }
        
    }
    
    // Turns each JSON object into a MapEntry, checks it, and records its counters in the bean.
    // isNew picks between two sets of rules. For a new participant, the key must not exist yet and
    // write permission is needed. For an existing participant, the key must already exist and the
    // participant permission check must pass. The first failure sets the bean's response and
    // returns.
    private void generateMapEntry(
            MapEntryResponseBean bean,
            MapEntry currentMapEntry,
            JSONArray array,XRefSchema schema,
            Relationship relationshipObject,
            boolean isNew,
            UserInfo user
            )
    throws JSONException, XRefException{
        Participant participant ;
        for(int i =0 ;i < array.length() ;i++){
            JSONObject object = array.getJSONObject(i);
            // An unknown participant name stops the whole array at this object.
            participant = schema.getParticipantByName(object.optString("participant_name"));
            if (participant == null) {
                bean.setResponse(SmapperResponseUtil.getErrorResponseParticipantIsNull(object.optString("participant_name")));
                return ;
            }
            String fields = object.optString("fields");
            // The entry uses all given fields, while the key-only object below is used for the
            // existence checks.
            MapEntry entry = SmapperResourceUtil.generateOneMapEntry(relationshipObject, participant, fields);
            
            
            if(isNew){
                // A new record requires write permission on its participant, or the call fails
                // with code 1002.
                if(!UserRolePermissionCache.getInstance().canWrite(user, participant)){
                        //TODO I18N
                        bean.setResponse(SmapperResponseUtil.getResponse(
                                   StatusBeanErrorJson.getNoPermissionBean().setCode("1002")));
                        return;
                }
                XRefObject xref = SmapperResourceUtil.generateOneXrefObjectOnlyKeyFields(participant, fields);
                
                // With no key fields, the existence check is skipped and the participant is
                // counted as new.
                if(xref.getKeyValues().size() !=0){
                    //lookup if exist keyfields, then return error.
                    LookupResult[] result = WebUIXRefServiceFactory.getWebUIXRefService().
                            lookupObject_bui_getInteger_validMessage( xref);
                    //exist then should report exit
                    if(result!=null && result.length>0){
                        String errorcode = "404";
                        // Builds the key list for the message as name=value pairs joined by
                        // commas, dropping the trailing comma. For example, id=101 and name=A give
                        // "id=101,name=A".
                        StringBuilder sb = new StringBuilder();
                        for(Iterator<KeyValue> iter = xref.getKeyValues().iterator();iter.hasNext();){
                            KeyValue keyvalue = iter.next();
                            sb.append(keyvalue.getName()).append("=").append(keyvalue.getValue()).append(",");
                        }
                        if(sb.length()>0){
                            sb.deleteCharAt(sb.length() -1);
                        }
                        String errormessage = XRefBuiI18nUtil.format("Participant_and_fields_already_exists",
                                object.optString("participant_name"),
                                //TODO need I18N
                                sb.toString());
                        bean.setResponse(SmapperResponseUtil.getErrorResponse(errorcode,errormessage));
                        return ;
                    }
                }
                // A new participant is recorded for initCountNumber and counted once as a mapping
                // and once as an entity.
                bean.addModifiedParticipants(participant.getName());
                bean.addMapping(participant.getName());
                bean.addEntity(participant.getName());
            }else{
                // An existing record needs the participant permission check to pass, which is a
                // different check from the write check for new records.
                if(!UserRolePermissionCache.getInstance().hasPermission(user, participant)){
                        //TODO I18N
                        bean.setResponse(SmapperResponseUtil.getResponse(
                                   StatusBeanErrorJson.getNoPermissionBean().setCode("1002")));
                        return;
                }

                XRefObject xref = SmapperResourceUtil.generateOneXrefObjectOnlyKeyFields(participant, fields);
                
                // An existing record must be found by its key fields, or a 404 names the
                // participant and its keys.
                if(xref.getKeyValues().size() !=0){
                    LookupResult[] result = WebUIXRefServiceFactory.getWebUIXRefService().
                            lookupObject_bui_getInteger_validMessage(xref);
                    //not exist then should report not exist
                    if(result==null || result.length==0){
                        String errorcode = "404";
                        StringBuilder sb = new StringBuilder();
                        for(Iterator<KeyValue> iter = xref.getKeyValues().iterator();iter.hasNext();){
                            KeyValue keyvalue = iter.next();
                            sb.append(keyvalue.getName()).append("=").append(keyvalue.getValue()).append(",");
                        }
                        if(sb.length()>0){
                            sb.deleteCharAt(sb.length() -1);
                        }                        
                        String errormessage = XRefBuiI18nUtil.format("Participant_and_fields_not_found",
                                object.optString("participant_name"),
                                //TODO need I18N
                                sb.toString());
                        bean.setResponse(SmapperResponseUtil.getErrorResponse(errorcode,errormessage));
                        return ;
                    }
                }
             
                // In an identity relationship, an existing object always adds one mapping. In an
                // association, it adds one only when the store has no mapping for it yet in this
                // relationship. A lookup that throws adds nothing.
                if(relationshipObject.isIdentityRealtionship()){
                    bean.addMapping(participant.getName());
                }else{
                    try {
                        LookupResult result = WebUIXRefServiceFactory.getWebUIXRefService().
                                lookup(new MapEntry(relationshipObject, xref), participant);
                        if(result==null){
                            bean.addMapping(participant.getName());
                        }
                    } catch (XRefException e) {
                        //ignored; the mapping count is left unchanged
                    }                    
                }
            }
            // Null entries are dropped, and so is an entry equal to currentMapEntry, so that the
            // caller's existing object is not added twice.
            if(entry!=null) {
                if(currentMapEntry==null || !entry.equals(currentMapEntry)){
                    bean.add(entry);
                }
            }
        }
    }
    
}
