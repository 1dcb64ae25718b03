/*
 * Guards user-administration resources with the JSESSIONID session cookie. Admins pass; any other
 * user may only GET or PUT "users/<name>" when that record belongs to them. Every other case, and
 * any exception, becomes a WebApplicationException. The response filter then fills an empty error
 * response with a bad-request or no-admin-permission body and sets status 200.
 */
package com.tibco.solution.webui.filter;

import com.sun.jersey.api.NotFoundException;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;

import javax.ws.rs.WebApplicationException;

/**
 * checks the session cookie belongs to a known user; admins are let through,
 * other users may only read or update their own user record
 */

public class UserRoleIsAdminResourceFilter implements ResourceFilter, ContainerRequestFilter, ContainerResponseFilter {
    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    public ContainerResponseFilter getResponseFilter() {
        return this;
    }

    public ContainerRequest filter(ContainerRequest containerRequest) {
        try {
            UserInfo userInfo = UserRoleFactory.getUserInfo(containerRequest.getCookieNameValueMap().getFirst("JSESSIONID"));

            if (userInfo==null) {
                throw new WebApplicationException();
            }

            String path = containerRequest.getPath();
            String method = containerRequest.getMethod();

            if (userInfo.isAdmin()) {
                return containerRequest;
            }

            if (("PUT".equals(method) || "GET".equals(method)) && path.startsWith("users/")) {
                // The path remainder is the user key, for example "u1" from "users/u1". The
                // looked-up user's name must equal the caller's name ignoring case; an unknown
                // user is refused.
                UserInfo userToUpdate = UserRoleFactory.lookupUserInfo(path.substring("users/".length()));
                if (userToUpdate!=null && userInfo.getUser_name().equalsIgnoreCase(userToUpdate.getUser_name())) {
                    return containerRequest;
                }
            }

            //otherwise will not get in
            throw new WebApplicationException();
        } catch (Exception e) {
            throw new WebApplicationException();
        }
    }

    /**
     * Sets status 200 on every response, so errors show only in the JSON body.
     */
    public ContainerResponse filter(ContainerRequest request, ContainerResponse response) {
        if (response.getMappedThrowable()!=null && response.getEntity()==null) {
            if (response.getMappedThrowable() instanceof NotFoundException) {
                response.setEntity(StatusBeanErrorJson.getBadRequest());
            } else {
                response.setEntity(StatusBeanErrorJson.getNoAdminPermissionBean());
            }
        }
        response.setStatus(200);
        
        return response;
    }
}
