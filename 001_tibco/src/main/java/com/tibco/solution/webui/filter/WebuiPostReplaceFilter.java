/*
 * Lets a client send POST but have it handled as another method, named in the
 * X-HTTP-Method-Override header or the _method query parameter. The class keeps its own config
 * bitmask, and each source is read only when its flag is set. The header wins when both are
 * present, and differing values return 400 with a plain-text message. When the override is GET or
 * DELETE and the body is form-urlencoded, the form parameters are copied into the request URI's
 * query string, so code reading query parameters sees them.
 */
package com.tibco.solution.webui.filter;

import com.sun.jersey.api.container.filter.PostReplaceFilter;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.core.header.MediaTypes;
import com.sun.jersey.spi.container.ContainerRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

/**
 * POST method override filter; when a form POST is overridden to GET or DELETE,
 * its form parameters are moved into the query string.
 */
public class WebuiPostReplaceFilter extends PostReplaceFilter {
    /**
     * This is the query parameter name checked for the override method.
     */
    public static String _METHOD = "_method";

    /**
     * Holds the bitwise OR of the enabled flags' bits; getParamValue tests it through
     * ConfigFlag.isPresentIn.
     */
    private final int config;

    /**
     * Create the method override filter.
     *
     * @param rc the resource configuration provided by the runtime. The
     *        "com.sun.jersey.api.container.filter.PostReplaceFilterConfig" property
     *        is used to define the filter configuration.
     */
    public WebuiPostReplaceFilter(@Context ResourceConfig rc) {
        // The property is a comma-separated list of flag names. A missing property yields no
        // flags, and so the default.
        this(configStringToConfig((String)
                rc.getProperty("com.sun.jersey.api.container.filter.PostReplaceFilterConfig")));
    }

    /**
     * Create the method override filter.
     *
     * @param config the POST replace filter configuration description.
     * @see ConfigFlag.
     */
    public WebuiPostReplaceFilter(ConfigFlag... config) {
        super();
        // No flags, or only unrecognised names, leave _config at 0, which the fixed default 3
        // replaces.
        int _config = 0;
        for (ConfigFlag flag : config)
            _config |= flag.getFlag();
        // default
        if (_config == 0)
            _config = 3;
        this.config = _config;
    }

    /**
     * Upper-cases and splits on commas, trims each part and skips blanks; unknown names are
     * printed and dropped. For example, "header, query" gives [HEADER, QUERY], while null gives an
     * empty array.
     */
    private static PostReplaceFilter.ConfigFlag[] configStringToConfig(String rcConfig) {
        if (rcConfig == null)
            return new PostReplaceFilter.ConfigFlag[0];

        String[] split = rcConfig.toUpperCase().split(",");
        final List<PostReplaceFilter.ConfigFlag> flags = new ArrayList<PostReplaceFilter.ConfigFlag>(split.length);
        for (String name : split) {
            name = name.trim();
            if (name.length() > 0) {
                try {
                    flags.add(PostReplaceFilter.ConfigFlag.valueOf(name));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        return flags.toArray(new PostReplaceFilter.ConfigFlag[flags.size()]);
    }

    /**
     * Returns null when the flag is disabled or the value is missing or blank. Otherwise it
     * returns the trimmed, upper-cased value, such as " delete " becoming "DELETE".
     */
    private String getParamValue(PostReplaceFilter.ConfigFlag flag,
            MultivaluedMap<String, String> m, String name) {
        String v = (flag.isPresentIn(config) ? m.getFirst(name) : null);
        if (v == null) return null;
        v = v.trim();
        return (v.length() == 0) ? null : v.toUpperCase();
    }

    @Override
    public ContainerRequest filter(ContainerRequest request) {
        // Only POST, matched ignoring case, can be overridden; other methods pass untouched.
        if (!request.getMethod().equalsIgnoreCase("POST"))
            return request;

        final String hv =
                getParamValue(PostReplaceFilter.ConfigFlag.HEADER, request.getRequestHeaders(), "X-HTTP-Method-Override");

        final String qv =
                getParamValue(PostReplaceFilter.ConfigFlag.QUERY, request.getQueryParameters(), _METHOD);

        // Header and query may both be given if they agree after trimming and upper-casing.
        final String value;
        if (hv == null) {
            value = qv;
        } else {
            value = hv;
            if (qv != null && !qv.equals(hv)) {
                throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).
                        type(MediaType.TEXT_PLAIN).entity("Inconsistent POST override.\n"
                        + "X-HTTP-Method-Override: " + hv + "\n"
                        + "_method: " + qv).build());
            }
        }

        if (value == null)
            return request;

        request.setMethod(value);

        // Each form key is appended with all its values. Setting the new URIs keeps the base URI,
        // so only the request URI gains the query parameters.
        if ((value.equals("GET") || value.equals("DELETE")) &&
                MediaTypes.typeEquals(MediaType.APPLICATION_FORM_URLENCODED_TYPE, request.getMediaType())) {
            final UriBuilder b = request.getRequestUriBuilder();
            for (Map.Entry<String, List<String>> e : request.getFormParameters().entrySet()) {
                b.queryParam(e.getKey(), e.getValue().toArray());
            }

            request.setUris(request.getBaseUri(), b.build());
        }
        return request;
    }
}
