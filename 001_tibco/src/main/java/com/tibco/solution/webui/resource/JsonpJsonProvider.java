/*
 * Customizes the Jackson JAX-RS provider so its mapper leaves out null properties and, in the
 * develop environment, indents output; reading and writing are otherwise left to the parent.
 */
package com.tibco.solution.webui.resource;

import com.tibco.solution.webui.schemacontainer.DataSourceCenter;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.jaxrs.Annotations;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@Provider
public class JsonpJsonProvider extends JacksonJsonProvider {
	@Context
	HttpServletRequest servletRequest;
	@Context
	UriInfo ui;

	public final static Annotations[] DEFAULT_ANNOTATIONS = { Annotations.JACKSON };

	public JsonpJsonProvider() {
		this(null, Annotations.JACKSON);
	}

	public JsonpJsonProvider(Annotations... annotationsToUse) {
		this(null, annotationsToUse);
	}

	public JsonpJsonProvider(ObjectMapper mapper, Annotations[] annotationsToUse) {
		super(mapper, annotationsToUse);
		// With no mapper passed, the parent's default mapper is fetched so the settings below
		// reach the mapper it serializes with.
		if (mapper == null) {
			mapper = _mapperConfig.getDefaultMapper();
		}
		// For example, a bean with a=1 and b=null is written as {"a":1}.
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		// Checked once per provider instance, at construction.
		if (DataSourceCenter.getInstance().isDevelopEnv()) { // is develop env.
			mapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
		}
	}

	@Override
	public long getSize(Object value, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// The raw class is passed in place of the generic type.
		return super.getSize(value, type, type, annotations, mediaType);
	}

	@Override
	public void writeTo(Object value, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException,
			WebApplicationException {
		// Delegates unchanged, so the body is the parent's plain JSON.
		super.writeTo(value, type, genericType, annotations, mediaType, httpHeaders, entityStream);
	}

}
