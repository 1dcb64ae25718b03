/*
 * Returns a new id for the named entity from AutoIdGeneratorUtil, wrapped as a success message.
 */
package com.tibco.solution.webui.resource;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.solution.webui.util.AutoIdGeneratorUtil;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import javax.ws.rs.PathParam;

public class GenerateKeyResource {

	
	/**
	 * Generate a new id for the given entity.
	 * 
	 * @param entityName
	 * @return
	 */
	public String generateKey(@PathParam("entity_name")String entityName) throws XRefException {
		String guid = AutoIdGeneratorUtil.generateId(entityName);
		// The id is placed between quotes, giving a payload such as ['guid':'<id>'].
		return SmapperResponseUtil.getSuccessMessage("['guid':'" + guid + "']");
	}

	
}
