/*
 * Authorizes each Jersey request by its session cookie before it reaches a resource. The request
 * filter looks up the caller's UserInfo from JSESSIONID and lets admins through. For everyone else
 * it picks a check by path prefix: entity, reverse relationship or relationship. Each check reads
 * names from the form, the query or the path, then asks the schema cache for the object and the
 * permission cache for view or write rights. Any refusal or exception becomes a plain
 * WebApplicationException. The response filter, on the same instance, then fills an empty error
 * response with a JSON body and sets status 200.
 */
package com.tibco.solution.webui.filter;

import com.sun.jersey.api.NotFoundException;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson;
import com.tibco.solution.webui.permission.cache.UserRolePermissionCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import javax.ws.rs.WebApplicationException;

/**
 * Uses the following rules to enforce permission on entity, relationship based on user role.
 *   Admins are always allowed.
 *   If GET:
 *       the entity or relationship (from param or path) needs view permission
 *   If POST, PUT or DELETE:
 *       the entity or relationship needs write permission; a DELETE on an entity with
 *       param "relationship_name" needs write permission on that relationship instead
 */

public class UserPermissionCheckResourceFilter extends CookieCheckRequestFilter implements ResourceFilter, ContainerRequestFilter, ContainerResponseFilter {
    /**
     * Every branch either returns the request unchanged or throws, so a request only continues
     * when some check approved it.
     */
    public ContainerRequest filter(ContainerRequest containerRequest) {
        try {
            //does not apply filter for dev page
            filterDevEnv(containerRequest);

            // The session id comes from the JSESSIONID cookie; an unknown or missing session gives
            // a null UserInfo and is refused.
            UserInfo userInfo = UserRoleFactory.getUserInfo(containerRequest.getCookieNameValueMap().getFirst("JSESSIONID"));

            if (userInfo==null) {
                throw new WebApplicationException();
            } else if (userInfo.isAdmin()) {
                return containerRequest;
            }

            String path = containerRequest.getPath();

            // Any "data/entities/" path containing "reverse" anywhere, such as
            // "data/entities/Link/reverse", is treated as a relationship lookup instead of an
            // entity one.
            if (path.startsWith("data/entities/")) {
                if (path.indexOf("reverse")>-1) {
                    return checkReverse(containerRequest, userInfo);
                } else {
                    return checkEntity(containerRequest, "data/entities/", userInfo);
                }
            } else if (path.startsWith("data/entities/") && path.indexOf("reverse")==-1) {
                return checkEntity(containerRequest, "data/entities/", userInfo);
            } else if (path.startsWith("data/mappings/")) {
                return checkRelationship(containerRequest, "data/mappings/", userInfo);
            } else if (path.startsWith("permissions/")) {
                // Under "permissions/", only the relationship and entity subpaths are checked;
                // other subpaths fall through to the refusal below.
                if (path.startsWith("permissions/relationship/")) {
                    return checkRelationship(containerRequest, "permissions/relationship/", userInfo);
                } else if (path.startsWith("permissions/entity/")) {
                    return checkEntity(containerRequest, "permissions/entity/", userInfo);
                } 
            }

            // Paths matching none of the prefixes are refused by default.
            throw new WebApplicationException();
        } catch (Exception e) {
            SmapperResponseUtil.println(e);
            throw new WebApplicationException();

        }
    }

    /**
     * Resolves entity_name from form parameters first, then from query parameters, with no path
     * fallback. View permission on that entity is required; a blank name or unknown entity is
     * refused.
     */
    private void checkSearchEntity(ContainerRequest containerRequest, UserInfo userInfo) throws XRefException {
        String entityName = containerRequest.getFormParameters().getFirst("entity_name");
        if (entityName==null || "".equals(entityName)) {
            entityName = containerRequest.getQueryParameters().getFirst("entity_name");
        }

        if (entityName==null || "".equals(entityName)) {
            throw new WebApplicationException();
        }   

        Participant participant = SmapperSchemaCache.getSchema().getParticipantByName(entityName);
        if (participant!=null && UserRolePermissionCache.getInstance().hasPermission(userInfo, participant)) {
            return;
        } else {
            throw new WebApplicationException();
        }
    }

    /**
     * The entity name is taken from form entity_name, then query entity_name, then the path text
     * after urlPrefix. The method then decides whether view or write rights are needed.
     */
    private ContainerRequest checkEntity(ContainerRequest containerRequest, String urlPrefix, UserInfo userInfo) throws XRefException {

        String pathName = containerRequest.getPath().substring(urlPrefix.length());
        String entityName = containerRequest.getFormParameters().getFirst("entity_name");
        if (entityName==null || "".equals(entityName)) {
            entityName = containerRequest.getQueryParameters().getFirst("entity_name");
        }
        if (entityName==null || "".equals(entityName)) {
            entityName = pathName;
        }

        if (entityName==null || "".equals(entityName)) {
            throw new WebApplicationException();
        }   

        Participant participant = SmapperSchemaCache.getSchema().getParticipantByName(entityName);
        Participant pathParticipant = null;
        // The first path segment names a second entity. For example, path "data/entities/Customer"
        // with form entity_name "Order" needs rights on both Order and Customer.
        String pathEntity = pathName.indexOf('/')>-1 ? pathName.substring(0, pathName.indexOf('/')) : pathName;
        // The second lookup is skipped when the path segment is empty or equals the resolved name,
        // so pathParticipant stays null and imposes no extra check.
        if (!"".equals(pathEntity) && !pathEntity.equals(entityName)) {
            pathParticipant = SmapperSchemaCache.getSchema().getParticipantByName(pathEntity);
        }

        String method = containerRequest.getMethod();
        // relationship_name is read only from form parameters. Its mere presence, even blank,
        // takes DELETE out of the first branch; a blank value then matches no branch and is
        // refused.
        String relationshipName = containerRequest.getFormParameters().getFirst("relationship_name");

        if (relationshipName!=null) {
            relationshipName = relationshipName.trim();
        }

        // POST, PUT and a plain DELETE need write rights on the entity and on any differing path
        // entity. An unknown entity name yields a null participant and is refused.
        if ("POST".equals(method) || "PUT".equals(method) || ("DELETE".equals(method) && relationshipName==null)) {
            if (participant!=null && UserRolePermissionCache.getInstance().canWrite(userInfo, participant)
                    && (pathParticipant==null || UserRolePermissionCache.getInstance().canWrite(userInfo, pathParticipant))) {
                return containerRequest;
            } else {
                throw new WebApplicationException();
            }
        } else if ("GET".equals(method)) {
            if (participant!=null && UserRolePermissionCache.getInstance().hasPermission(userInfo, participant)
                    && (pathParticipant==null || UserRolePermissionCache.getInstance().hasPermission(userInfo, pathParticipant))) {
                return containerRequest;
            } else {
                throw new WebApplicationException();
            }
        } else if ("DELETE".equals(method) && relationshipName!=null && !"".equals(relationshipName)) {
            Relationship relationship = SmapperSchemaCache.getSchema().getRelationshipByName(relationshipName);
            if (relationship!=null && UserRolePermissionCache.getInstance().canWrite(userInfo, relationship)) {
                return containerRequest;
            } else {
                throw new WebApplicationException();
            }
        } 
        // Methods other than GET, POST, PUT and DELETE are refused.
        throw new WebApplicationException();
    }

    /**
     * Takes the text between "data/entities/" and the last "/reverse" as a relationship name, for
     * example "Link" from "data/entities/Link/reverse". View permission is required for every
     * method. If "/reverse" does not follow the prefix, substring throws, and the caller turns
     * that into a refusal.
     */
    private ContainerRequest checkReverse(ContainerRequest containerRequest, UserInfo userInfo) throws XRefException {
        String path = containerRequest.getPath();
        String relationshipName = path.substring("data/entities/".length(), path.lastIndexOf("/reverse"));
        if (relationshipName!=null && !"".equals(relationshipName)) {
            Relationship relationship = SmapperSchemaCache.getSchema().getRelationshipByName(relationshipName);
            if (relationship!=null && UserRolePermissionCache.getInstance().hasPermission(userInfo, relationship)) {
                return containerRequest;
            }
        }
        throw new WebApplicationException();
    }

    /**
     * Works like checkEntity for relationships: name from form, query, then path, plus a second
     * check on the first path segment when it differs. Every write method, DELETE included, needs
     * write rights.
     */
    private ContainerRequest checkRelationship(ContainerRequest containerRequest, String urlPrefix, UserInfo userInfo) throws XRefException {
        String pathName = containerRequest.getPath().substring(urlPrefix.length());
        String relationshipName = containerRequest.getFormParameters().getFirst("relationship_name");
        
        if (relationshipName==null || "".equals(relationshipName)) {
            relationshipName = containerRequest.getQueryParameters().getFirst("relationship_name");
        }
        if (relationshipName==null || "".equals(relationshipName)) {
            relationshipName = pathName;
        }
        if (relationshipName==null || "".equals(relationshipName)) {
            throw new WebApplicationException();
        }   
        
        Relationship relationship = SmapperSchemaCache.getSchema().getRelationshipByName(relationshipName);
        Relationship pathRelationship = null;
        String pathRelationshipName = pathName.indexOf('/')>-1 ? pathName.substring(0, pathName.indexOf('/')) : pathName;
        if (!"".equals(pathRelationshipName) && !pathRelationshipName.equals(relationshipName)) {
            pathRelationship = SmapperSchemaCache.getSchema().getRelationshipByName(pathRelationshipName);
        }
        
        String method = containerRequest.getMethod();

        if ("POST".equals(method) || "PUT".equals(method) || "DELETE".equals(method)) {
            if (relationship!=null && UserRolePermissionCache.getInstance().canWrite(userInfo, relationship)
                    && (pathRelationship==null || UserRolePermissionCache.getInstance().canWrite(userInfo, pathRelationship))) {
                return containerRequest;
            } else {
                throw new WebApplicationException();
            }
        } else if ("GET".equals(method)) {
            if (relationship!=null && UserRolePermissionCache.getInstance().hasPermission(userInfo, relationship)
                    && (pathRelationship==null || UserRolePermissionCache.getInstance().hasPermission(userInfo, pathRelationship))) {
                return containerRequest;
            } else {
                throw new WebApplicationException();
            }
        }
        throw new WebApplicationException();
    }

    /**
     * A body is filled in only when a throwable was mapped and no entity was set. A
     * NotFoundException gets the bad-request body and anything else the no-permission body. Status
     * is set to 200 on every response, so clients read the outcome from the JSON body.
     */
    public ContainerResponse filter(ContainerRequest request, ContainerResponse response) {
        if (response.getMappedThrowable()!=null && response.getEntity()==null) {
            if (response.getMappedThrowable() instanceof NotFoundException) {
                response.setEntity(StatusBeanErrorJson.getBadRequest());
            } else {
                response.setEntity(StatusBeanErrorJson.getNoPermissionBean());
            }
        }
        response.setStatus(200);
        
        return response;
    }

    /**
     * Both accessors return this, so one instance serves as both the request and the response
     * filter for the resource.
     */
    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    public ContainerResponseFilter getResponseFilter() {
        return this;
    }
}
