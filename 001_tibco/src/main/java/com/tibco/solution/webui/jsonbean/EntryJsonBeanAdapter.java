/*
 * Turns a list of cross-reference objects into a JSON array whose element class depends on the
 * search type. fuzzyor builds left-panel entries, fuzzyand builds entries checked against a set of
 * ids, and any other type builds plain field-value entries. Only fuzzyor also fills the total
 * record count and the cached instance count for the current relationship and participant. filter
 * hands the list back unchanged.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.solution.webui.resource.util.EntitySearchType;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.schemacontainer.ParticipantCountCache;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntryJsonBeanAdapter extends StatusBeanAdapter<List<XRefObject>>{
	private ParticipantFieldValueJson[] entities;	
	private String count;
	private String entity_instance_count;
	
	public EntryJsonBeanAdapter(){
		
	}
	public EntryJsonBeanAdapter(PartRelContext context, UserInfo userInfo, List<XRefObject> _tmp, EntitySearchType searchtype, Set<Long> set, int totaRecodes_FuzzyQueryMode) throws XRefException {
		super(userInfo, _tmp);
		List<XRefObject> temp = super.getTemp();
		// A null list from getTemp leaves entities, count and entity_instance_count null.
		if(temp==null){
			return;
		}
		// The array is created with the same subtype the loop stores into it, because a Java array
		// rejects elements that are not of its runtime component type.
		if(EntitySearchType.fuzzyor.equals(searchtype)){
			this.entities = new ParticipantFieldValueLeftPanelJson[temp.size()];
		}else if(EntitySearchType.fuzzyand.equals(searchtype)){
			this.entities = new ParticipantFieldValueJson_SelectExist[temp.size()];
		}
		else{
			this.entities = new ParticipantFieldValueJson[temp.size()];
		}
		for(int i=0;i<temp.size();i++){
			if(EntitySearchType.fuzzyor.equals(searchtype)){
				this.entities[i]= new ParticipantFieldValueLeftPanelJson(context, userInfo, temp.get(i));
			}else if(EntitySearchType.fuzzyand.equals(searchtype)){
				this.entities[i]= new ParticipantFieldValueJson_SelectExist(context, userInfo, temp.get(i),set);	
			}
			else{
				this.entities[i]= new ParticipantFieldValueJson(context,userInfo, temp.get(i));
			}
		}
		// Both counts are kept as strings, so totaRecodes_FuzzyQueryMode 20 gives count "20"; for
		// every other search type they stay null.
		if(EntitySearchType.fuzzyor.equals(searchtype)){
			this.count=totaRecodes_FuzzyQueryMode+"";
			this.entity_instance_count = ParticipantCountCache.getInstance().getCount(context.getRelationshipName(), context.getParticipantName())+"";
		}
	}
	
	@Override
	public List<XRefObject> filter(UserInfo userInfo, List<XRefObject> temp) {
		return temp;
	}
	public ParticipantFieldValueJson[] getEntities() {
		return entities;
	}
	public void setEntities(ParticipantFieldValueJson[] entities) {
		this.entities = entities;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getEntity_instance_count() {
		return entity_instance_count;
	}
	public void setEntity_instance_count(String entity_instance_count) {
		this.entity_instance_count = entity_instance_count;
	}
	

}
