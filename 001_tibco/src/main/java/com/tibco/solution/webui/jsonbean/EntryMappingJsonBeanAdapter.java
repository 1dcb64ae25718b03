/*
 * Builds the mapping view of a relationship: the cross-reference objects are grouped into one
 * bucket per participant, and each bucket becomes a ParticipantMappingFieldValueJson. For an
 * association relationship, the current participant gets no bucket and is shown only through
 * association_entity built from the object being merged. For other relationships, the anchor
 * participant is moved to the front and the rest are sorted by display name. add_operation carries
 * the URL and the existing participant name and fields that a client sends back to add a mapping.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.filter.WebuiPostReplaceFilter;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntryMappingJsonBeanAdapter extends StatusBeanAdapter<List<XRefObject>>{
	protected UrlOperation add_operation;
	protected ParticipantMappingFieldValueJson[] entities;
	protected ParticipantMappingFieldValueJson association_entity;
	/**
	 * True only for a non-null context whose relationship exists and is not an identity
	 * relationship.
	 */
	protected boolean isAssociation(PartRelContext context){
		return context!=null && context.getR()!=null && !context.getR().isIdentityRealtionship();
	}
	public EntryMappingJsonBeanAdapter(){}
	public EntryMappingJsonBeanAdapter(PartRelContext context, UserInfo userInfo, List<XRefObject> _tmp, String existingParticipantName, String existingParticipantFields, XRefObject obj_to_merge) throws XRefException {
		super(userInfo, _tmp);
		List<XRefObject> temp = super.getTemp();
		// Participant is the HashMap key, so grouping relies on that type's equals and hashCode,
		// and the keys come back in hash order.
		Map<Participant,List<XRefObject>> map = new HashMap<Participant, List<XRefObject>>();
		for(Relationship.ParticipantEntry e : (Collection<Relationship.ParticipantEntry>) (Collection) context.getR().getParticipantEntries()){
			Participant p = e.getParticipant();
			//if current entry is association, ignore current association participant.
			if(this.isAssociation(context) && p.getName().equals(context.getP().getName())){
				continue;
			}
			map.put(p, new ArrayList<XRefObject>());
		}
		for(int i=0;i<temp.size();i++){
			// Objects whose participant has no bucket, such as the skipped association
			// participant, are dropped.
			if(map.get(temp.get(i).getParticipant())!=null)
			map.get(temp.get(i).getParticipant()).add(temp.get(i));
		}
		// association_entity stays null unless a merge object is given and the relationship is an
		// association.
		if(obj_to_merge!=null && isAssociation(context)){
			association_entity = new ParticipantMappingFieldValueJson(context, userInfo, context.getP(),Arrays.asList(obj_to_merge),null,null);
		}
		this.entities = new ParticipantMappingFieldValueJson[map.size()];
		int i=0;
		Iterator<Participant> it = map.keySet().iterator();
		// The default participant of the relationship serves as the anchor; if no participant has
		// that name, anchor_index stays 0 and the first participant in hash order stays in front.
		String anchorName=UserRoleFactory.getDefaultParticipant(context.getRelationshipName());
		int anchor_index=0;
		while(it.hasNext()){
			Participant part = it.next();
			if(part.getName().equals(anchorName)){
				anchor_index = i;
			}
			this.entities[i++] = new ParticipantMappingFieldValueJson(context, userInfo, part,map.get(part),existingParticipantName,existingParticipantFields);
		}
		if(!isAssociation(context)){
		//put the anchor participant into first element
		if(anchor_index!=0){
			ParticipantMappingFieldValueJson tmp = this.entities[0];
			this.entities[0] = this.entities[anchor_index];
			this.entities[anchor_index] = tmp;
		}
		// Sorting starts at index 1 so the anchor placed at index 0 stays first; with the anchor
		// at 0 and the rest "Zeta", "Alpha", the result is the anchor, "Alpha", "Zeta".
		Arrays.sort(this.entities,1,this.entities.length, new Comparator<ParticipantMappingFieldValueJson>() {
			@Override
			public int compare(ParticipantMappingFieldValueJson arg0,
					ParticipantMappingFieldValueJson arg1) {
				return arg0.getDisplay_name().compareTo(arg1.getDisplay_name());
			}
		});
		}
		
		// For relationship "Customer" this gives "/api/data/mappings/Customer?" followed by the
		// WebuiPostReplaceFilter._METHOD name and "=PUT", while the operation itself is sent as
		// POST.
		String url = LinkBean.MappingPrefix+context.getR().getName()+"?" + WebuiPostReplaceFilter._METHOD+"=PUT";
		UrlOperationParam obj = new UrlOperationParam();
		obj.setExisting_participant_name(existingParticipantName);
		obj.setExisting_participant_fields(existingParticipantFields);
		add_operation = new UrlOperation("POST",url,obj);
	}
	@Override
	public List<XRefObject> filter(UserInfo userInfo, List<XRefObject> temp) {
		return temp;
	}
	public ParticipantMappingFieldValueJson[] getEntities() {
		return entities;
	}
	public void setEntities(ParticipantMappingFieldValueJson[] entities) {
		this.entities = entities;
	}
	public UrlOperation getAdd_operation() {
		return add_operation;
	}
	public void setAdd_operation(UrlOperation add_operation) {
		this.add_operation = add_operation;
	}
	public ParticipantMappingFieldValueJson getAssociation_entity() {
		return association_entity;
	}
	public void setAssociation_entity(
			ParticipantMappingFieldValueJson association_entity) {
		this.association_entity = association_entity;
	}
}
