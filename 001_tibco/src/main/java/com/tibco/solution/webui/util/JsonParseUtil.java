/*
 * Serializes objects to JSON with one shared Jackson ObjectMapper.
 */
package com.tibco.solution.webui.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonParseUtil {
	
	static ObjectMapper objectMapper = new ObjectMapper();
	
	private JsonParseUtil() {}
	
	/**
	 * Returns null both for null input and for any serialization error; the error is discarded
	 * without logging.
	 */
	public static String writeValueAsString(Object value) {
		if (value == null) {
			return null;
		}
		try {
			return objectMapper.writeValueAsString(value);
		} catch (JsonGenerationException e) {
		} catch (JsonMappingException e) {
		} catch (IOException e) {
		}
		return null;
	}
}
