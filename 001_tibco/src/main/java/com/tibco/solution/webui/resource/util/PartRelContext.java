/*
 * Carries a participant, a relationship and a map of string options through the code that builds
 * resource output. Boolean options are looked up by the key constants below. An option reads as
 * true only when its stored string is exactly "true"; any other value, such as "TRUE", or a
 * missing key gives false. Options can also be added after construction through add or put, which
 * both write into the same map.
 */
package com.tibco.solution.webui.resource.util;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.util.HashMap;
import java.util.Map;

public class PartRelContext{
	
	public static final String ONLYTWOFIELD = "onlytwofield";
	
	public static final String INCLUDESAVEBTN = "includesavebtn";
	
	public static final String INCLUDEKEYPARTS = "includeKeyParts";
	
	public static final String INCLUDEALLFILEDS = "includefileds";
	
	public static final String RELATIONSHIP_INCLUDE_PARTLINK = "relationship_include_partlink";
	
	public static final String RELATIONSHIP_PART_INCLUDE_URL = "relationship_part_include_link";
	
	public static final String PARTICIPANT_INCLUDE_COUNT = "participant_include_count";
	
	public static final String MAPPING_PARTICIPENT_INCLUDE_SAVE_URL = "mapping_participant_include_save_url";
	
	public static final String MAPPING_INCLUDE_EXPAND_URL = "mapping_include_expand_url";
	
	public static final String DEFAULT_TRUE = "true";
	
	public static final String DEFAULT_FALSE = "false";
	
	public static final String RELATIONSHIP_TYPE = "relationship_type";
	
	/**
	 * Returns null when no relationship_type option was given.
	 */
	public String getRelationship_type() {
		return params.get(RELATIONSHIP_TYPE);
	}
	
	public boolean isOnlyTwoField(){
		return PartRelContext.DEFAULT_TRUE.equals(params.get(PartRelContext.ONLYTWOFIELD));
	}
	/**
	 * 保存ボタンを含めるか
	 * @deprecated
	 */
	@Deprecated
	public boolean isIncludeSaveBtn(){
		return PartRelContext.DEFAULT_TRUE.equals(params.get(PartRelContext.INCLUDESAVEBTN));
	}
	
	public boolean isIncludeKeyParts(){
		return PartRelContext.DEFAULT_TRUE.equals(params.get(INCLUDEKEYPARTS));
	}
	
	public boolean isIncludePartLinkInRel(){
		return PartRelContext.DEFAULT_TRUE.equals(params.get(RELATIONSHIP_INCLUDE_PARTLINK));
	}
	
	public boolean isIncludePartLinkInPart(){
		return PartRelContext.DEFAULT_TRUE.equals(params.get(RELATIONSHIP_PART_INCLUDE_URL));
	}
	
	public boolean isIncludeExpandUrlInMapping(){
		return PartRelContext.DEFAULT_TRUE.equals(params.get(MAPPING_INCLUDE_EXPAND_URL));
	}
	
	public boolean isIncludeSaveUrlInMapping(){
		return PartRelContext.DEFAULT_TRUE.equals(params.get(MAPPING_PARTICIPENT_INCLUDE_SAVE_URL));
	}
	
	public boolean isIncludeCountInParticipant(){
		return PartRelContext.DEFAULT_TRUE.equals(params.get(PARTICIPANT_INCLUDE_COUNT));
	}
	
	public boolean isIncludeFields(){
		return PartRelContext.DEFAULT_TRUE.equals(params.get(INCLUDEALLFILEDS));
	}
	
	/**
	 * Replaces any earlier value for the key. The constructor always sets a map, so the null check
	 * matters only if params has been set to null elsewhere.
	 */
	public void add(String key,String value){
		if(params==null) {
			this.params = new HashMap<>();
		}
		this.params.put(key,value);
	}
	
	public void put(String key,String value){
		add(key,value);
	}
	
	/**
	 * A null params map becomes an empty HashMap; a non-null one is kept by reference, so later
	 * add or put calls also change the caller's map.
	 */
	public PartRelContext(Participant p,Relationship r,Map<String,String> params){
		this.p=p;
		this.r=r;
		this.params = (params==null)?new HashMap<>():params;
	}
	
	protected Participant p=null;
	protected Relationship r=null;

	public Participant getP() {
		return p;
	}
	public void setP(Participant p) {
		this.p = p;
	}
	public Relationship getR() {
		return r;
	}
	public void setR(Relationship r) {
		this.r = r;
	}
	
	/**
	 * Returns null instead of throwing when no participant is set; getRelationshipName does the
	 * same for the relationship.
	 */
	public String getParticipantName(){
		if(p==null){
			return null;
		}
		return p.getName();
	}
	public String getRelationshipName(){
		if(r==null){
			return null;
		}
		return r.getName();
	}
	
	protected Map<String,String> params;
	
	/**
	 * A key that was never added gives null.
	 */
	public String getParam(String key){
		return params.get(key);
	}
	
	/**
	 * Compares value against the stored option, so a missing key gives false, while a null value
	 * throws NullPointerException.
	 */
	public boolean equalsParams(String key,String value){
		return value.equals(getParam(key));
	}
}
