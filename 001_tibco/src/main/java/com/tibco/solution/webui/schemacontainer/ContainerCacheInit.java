/*
 * Warms caches at startup from the schema held by SmapperSchemaCache. The count step asks
 * ParticipantCountCache for every participant's count. For each relationship that passes
 * SmapperResourceUtil.isValid, it also asks for each member participant's count and then asks
 * RelationshipCountCache for the relationship's count. The returned numbers are discarded; only
 * the caches' side effects matter. The field-order step stores generated key fields per
 * participant name in ParticipantPrimaryFieldCache.
 */
package com.tibco.solution.webui.schemacontainer;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.solution.webui.ermodel_metadata.MetadataFactory;
import com.tibco.solution.webui.util.SmapperResourceUtil;

import java.util.Collection;

import org.apache.log4j.Logger;

public class ContainerCacheInit {
	
	private static Logger _log=Logger.getLogger(ContainerCacheInit.class);

	/**
	 * Warms the count caches and the participant key field cache.
	 * 
	 * @throws XRefException
	 */
	public static void init() throws XRefException {
		// Count errors are logged inside init_count_cache and do not stop the key-field step, but
		// an XRefException from the key-field step reaches the caller.
		init_count_cache();
		init_participant_fieldorder();
	}
	
	protected static void init_count_cache() {
		try{
			XRefSchema schema = SmapperSchemaCache.getSchema();
			Collection<Participant> ps = schema.getParticipants();
			for (Participant part : ps) {
				ParticipantCountCache.getInstance().getCount(part.getName());
			}
			
			Collection<Relationship> rels = schema.getRelationships();
			for (Relationship ship : rels) {
				if(!SmapperResourceUtil.isValid(ship)){
					continue;
				}
				Collection<Relationship.ParticipantEntry> parts = ship.getParticipantEntries();
				for (Relationship.ParticipantEntry parp : parts) {
					Participant part= parp.getParticipant();
					ParticipantCountCache.getInstance().getCount(ship.getName(), part.getName());
				}
				
				RelationshipCountCache.getInstance().getCount(ship.getName());
			}
			
		}catch(Exception e){
			// Any exception ends the whole warm-up loop at that point, so later participants and
			// relationships are left unwarmed.
			_log.error("",e);
		}
	}
	
	protected static void init_participant_fieldorder() throws XRefException {
	    XRefSchema schema = SmapperSchemaCache.getSchema();
	    Collection<Participant> parts = schema.getParticipants();
	    for (Participant object : parts) {
	        ParticipantPrimaryFieldCache.getInstance().put(object.getName(),MetadataFactory.generateKeyFields(object));
        }
	}

}
