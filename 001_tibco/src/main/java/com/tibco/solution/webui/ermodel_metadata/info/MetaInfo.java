/*
 * An in-memory model of a meta_configuration XML element, built with dom4j. It holds a top-level
 * map of participants and a map of relationships, both keyed by name. Each relationship has its
 * own participant map and an optional default participant. Default identity and association
 * relationships are tracked both as fields and as string flags on each RelationshipInfo, and the
 * setters keep those flags consistent across the map. The Element constructors parse the XML, and
 * toElement writes the same structure back out.
 */
package com.tibco.solution.webui.ermodel_metadata.info;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.solution.webui.permission.info.ElementInterface;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MetaInfo implements ElementInterface{
	private String description;
	/**
	 * Keys are relationship names. The defaults below point at entries in this map, and callers
	 * can hold and change the maps directly through the getters.
	 */
	private Map<String, RelationshipInfo> relationships = new HashMap<String, RelationshipInfo>();
	private Map<String, ParticipantInfo> participants = new HashMap<String, ParticipantInfo>();
	private RelationshipInfo defaultIdentityRelationship;
	private RelationshipInfo defaultAssociationRelationship;
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Map<String, RelationshipInfo> getRelationships() {
		return relationships;
	}

	public void setRelationships(Map<String, RelationshipInfo> relationships) {
		this.relationships = relationships;
	}

	public Map<String, ParticipantInfo> getParticipants() {
		return participants;
	}

	public void setParticipants(Map<String, ParticipantInfo> participants) {
		this.participants = participants;
	}

	/**
	 * Only the exact strings "identity" and "association" are recognised, and any other type
	 * yields null.
	 */
	public RelationshipInfo getDefaultRelationship(String rsType){
		if ("identity".equals(rsType))
			return this.getDefaultIdentityRelationship();
		if ("association".equals(rsType))
			return this.getDefaultAssociationRelationship();
		return null;
	}
	
	public RelationshipInfo getDefaultIdentityRelationship() {
		return defaultIdentityRelationship;
	}

	/**
	 * An unknown relationship type is silently ignored and leaves the defaults unchanged.
	 */
	public void setDefaultRelationship(RelationshipInfo rinfo,String rsType) {
		if ("identity".equals(rsType))
			this.setDefaultIdentityRelationship(rinfo);
		else if ("association".equals(rsType))
			this.setDefaultAssociationRelationship(rinfo);
	}

	/**
	 * Every relationship already in the map has its identity flag cleared first, so at most the
	 * new one is marked "true". The argument is then stored under its own name, replacing any
	 * entry with that name. It must not be null, because its flag and name are used.
	 */
	public void setDefaultIdentityRelationship(RelationshipInfo defaultIdentityRelationship) {
		for (Iterator it = this.relationships.keySet().iterator(); it.hasNext();){
			RelationshipInfo info = this.relationships.get(it.next());
			info.setIs_default_identity("false");
		}
		this.defaultIdentityRelationship = defaultIdentityRelationship;
		this.defaultIdentityRelationship.setIs_default_identity("true");
		this.relationships.put(defaultIdentityRelationship.getName(), this.defaultIdentityRelationship);
	}

	public RelationshipInfo getDefaultAssociationRelationship() {
		return defaultAssociationRelationship;
	}

	/**
	 * Mirrors the identity setter for the association flag: it clears the flag on all entries,
	 * marks the new default, and puts it in the map under its name.
	 */
	public void setDefaultAssociationRelationship(
			RelationshipInfo defaultAssociationRelationship) {
		this.defaultAssociationRelationship = defaultAssociationRelationship;
		for (Iterator it = this.relationships.keySet().iterator(); it.hasNext();){
			RelationshipInfo info = this.relationships.get(it.next());
			info.setIs_default_association("false");
		}
		this.defaultAssociationRelationship = defaultAssociationRelationship;
		this.defaultAssociationRelationship.setIs_default_association("true");
		this.relationships.put(defaultAssociationRelationship.getName(), this.defaultAssociationRelationship);
	}

	/**
	 * A relationship with a name that is already present replaces the earlier entry, and the
	 * default fields are not touched.
	 */
	public void addRelationshipInfo(RelationshipInfo rinfo) {
		this.relationships.put(rinfo.getName(), rinfo);
	}

	public void addParticipantInfo(ParticipantInfo pinfo) {
		this.participants.put(pinfo.getName(), pinfo);
	}
	
	/**
	 * Looks only in the top-level participant map and never inside relationships.
	 */
	public String getParticipantDisplayNameByParticipant_name(String participant_name) {
		ParticipantInfo pinfo = getParticipantBeanByParticipant_name(participant_name);
		return pinfo == null ? null : pinfo.getDisplay_name();
	}
	public ParticipantInfo getParticipantBeanByParticipant_name(
			String participant_name) {
		return this.participants.get(participant_name);
	}

	public String getPartFieldsOrderByParticipant_name(String participant_name) {
		ParticipantInfo pinfo = getParticipantBeanByParticipant_name(participant_name);
		if(pinfo == null) return null;
		PartFieldsOrder pfo = pinfo.getPartFieldsOrder();
		if(pfo == null) return null;
		return pfo.getOrder();
	}
	
	
	/**
	 * Passing a null participant name makes the lookup return that relationship's default
	 * participant.
	 */
	public String getDefaultParticipantByRelationship_name(
			String relationship_name) {
		ParticipantInfo pinfo = getParticipantInfoByRelationship_name(relationship_name,null);
		return pinfo == null? null : pinfo.getName();		
	}
	
	public String getParticipantDisplayNameByRelationship_name(
			String relationship_name,String participant_name) {
		ParticipantInfo pinfo = getParticipantInfoByRelationship_name(relationship_name,participant_name);
		return pinfo == null? null : pinfo.getDisplay_name();
	}
	
	/**
	 * Has two modes. With a relationship name it searches only that relationship, returning null
	 * if the relationship is unknown and its default participant when participant_name is null.
	 * With a null relationship name it falls back to the top-level participant map.
	 */
	public ParticipantInfo getParticipantInfoByRelationship_name(
			String relationship_name,String participant_name) {
		RelationshipInfo rinfo = null;
		ParticipantInfo pinfo = null;
		if(relationship_name!=null){
			rinfo = this.relationships.get(relationship_name);
			if(rinfo == null) return null;
			if(participant_name == null){
				return rinfo.getDefaultParticipant();
			}
			Map<String, ParticipantInfo> pinfos = rinfo.getParticipants();
			pinfo = pinfos.get(participant_name);
		}else{
			pinfo = this.participants.get(participant_name);			
		}
		return pinfo;
	}
	
	/**
	 * Returns null when the participant is unknown or has no partFieldsOrder child, so callers
	 * cannot tell those two cases apart.
	 */
	public String getPartFieldsOrderByrelationship_name(String relationship_name,String participant_name) {
		ParticipantInfo pinfo = getParticipantInfoByRelationship_name(relationship_name,participant_name);
		if(pinfo == null) return null;
		PartFieldsOrder pfo = pinfo.getPartFieldsOrder();
		if(pfo == null) return null;
		return pfo.getOrder();
	}
	
	public MetaInfo() {
	}
	
	/**
	 * A null element leaves the empty maps from the field initializers in place and description
	 * null. When several relationships carry a default flag, the last one in document order wins
	 * the matching field.
	 */
	@SuppressWarnings("unchecked")
	public MetaInfo(Element el) {
		if(el == null) return;
		description = el.attributeValue("description");
		List nodes = el.selectNodes("participants/participant");
		this.participants = new HashMap<String, ParticipantInfo>();
		if(nodes!=null){
			for (int i = 0; i < nodes.size(); i++) {
				ParticipantInfo n = new ParticipantInfo((Element) nodes.get(i));
				this.participants.put(n.getName(), n);
			}
		}
		nodes = el.selectNodes("relationships/relationship");
		this.relationships = new HashMap<String, RelationshipInfo>();
		if(nodes!=null){
			for (int i = 0; i < nodes.size(); i++) {
				RelationshipInfo r = new RelationshipInfo((Element) nodes.get(i));
				if(r.isDefaultIdentity()) {
					this.defaultIdentityRelationship = r;
				}
				if(r.isDefaultAssociation()) {
					this.defaultAssociationRelationship = r;
				}
				this.relationships.put(r.getName(), r);
			}
		}

	}
	
	/**
	 * Both container elements are always written, even when empty, with relationships before
	 * participants. Child order follows HashMap iteration, not the order that was parsed, and a
	 * null description is written as an empty attribute.
	 */
	public Element toElement() {
		Element el = DocumentHelper.createElement("meta_configuration");
		el.add(DocumentHelper.createAttribute(el,"description", this.description==null?"":this.description));
		Element nodes = DocumentHelper.createElement("relationships");
		Element parts = DocumentHelper.createElement("participants");
		el.add(nodes);
		el.add(parts);
		if(this.relationships.size()>0){
			Iterator<RelationshipInfo> it = this.relationships.values().iterator();
			for ( ;it.hasNext();) {
				RelationshipInfo node = it.next();
				nodes.add(node.toElement());
			}
		}
		if(this.participants.size()>0){
			Iterator<ParticipantInfo> it = this.participants.values().iterator();
			for ( ;it.hasNext();) {
				ParticipantInfo node = it.next();
				parts.add(node.toElement());
			}
		}
		return el;
	}
	/**
	 * Compares the two defaults and both maps but not description. Participants inside the maps
	 * compare by name only.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(!(obj instanceof MetaInfo)) return false;
		MetaInfo info = (MetaInfo)obj;
		if(this.defaultAssociationRelationship == null && info.defaultAssociationRelationship != null) return false;
		if(this.defaultAssociationRelationship != null && !this.defaultAssociationRelationship.equals(info.defaultAssociationRelationship)) return false;
		if(this.defaultIdentityRelationship == null && info.defaultIdentityRelationship != null) return false;
		if(this.defaultIdentityRelationship != null && !this.defaultIdentityRelationship.equals(info.defaultIdentityRelationship)) return false;
		if(!this.participants.equals(info.participants)) return false;
		if(!this.relationships.equals(info.relationships)) return false;
		return true;
	}
	
	/**
	 * Holds a comma-separated list of field names for one participant, resolved by name from the
	 * shared schema cache when a name-based constructor is used.
	 */
	public static  class PartFieldsOrder implements ElementInterface{
		private Participant participant;
		private String order;
		
		public PartFieldsOrder(){
			
		}
		
		public PartFieldsOrder(String partname,String order){
			this.participant = SmapperSchemaCache.getSchema().getParticipantByName(partname);
			this.order = order;
		}
		
		/**
		 * Does nothing when either the participant or the order is missing. Otherwise it throws on
		 * the first split token that the participant rejects as a key.
		 */
		public void checkFieldsIsInParticipant() throws XRefException{
			if(this.participant == null || this.order == null){
				return;
			}
			String[] keys = this.order.split(",");
			for(int k=0;k<keys.length;k++){
				if(!this.participant.isValidKey(keys[k])){
					throw new XRefException("bad_field", "");
				}
			}
			return;
		}

		/**
		 * If the order attribute is absent, nothing is resolved and order stays null. If the
		 * participant is not in the schema, the order is kept unfiltered.
		 */
		public PartFieldsOrder(String partname, Element el) {
			this.order = el.attributeValue("order");
			if(this.order != null){
				this.participant = SmapperSchemaCache.getSchema().getParticipantByName(partname); 
				if(this.participant != null){
					// keep only valid keys; fall back to the first key field when none remain
					String order="";
					// Example: "id,bogus,name" with only id and name valid builds "id,name," here,
					// and the trailing comma is trimmed below.
					String[] keys = this.order.split(",");
					for(int k=0;k<keys.length;k++){
						if(this.participant.isValidKey(keys[k])){
							order += keys[k]+",";
						}
					}
					// The fallback takes the first KeyPart whose isKey is "Y", so "bogus" alone
					// might become "id". If there is no such part, order ends up as the empty
					// string.
					if("".equals(order)){
						java.util.List<KeyPart> n_list = this.participant.getKeyParts();
						for(int k=0;k<n_list.size();k++){
							if("Y".equals(n_list.get(k).getIsKey())){
								order += n_list.get(k).getName();
								break;
							}
						}
					}else{
						order = order.substring(0, order.length()-1);
					}
					this.order = order;
				}
			}
		}
		
		public String getOrder() {
			return order;
		}

		public void setOrder(String order) {
			this.order = order;
		}

		/**
		 * A null order is written as an empty attribute. Reading that back gives "", not null.
		 */
		public Element toElement() {
			Element node = DocumentHelper.createElement("partFieldsOrder");
			node.add(DocumentHelper.createAttribute(node, "order", this.order==null ? "" : this.order));
			return node;
		}
		
		/**
		 * Equality depends only on the order string, and the resolved participant is ignored.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj == this) return true;
			if(!(obj instanceof PartFieldsOrder)) return false;
			PartFieldsOrder pfo = (PartFieldsOrder)obj;
			if(this.order == null && pfo.order != null) return false;
			if(this.order != null && !this.order.equals(pfo.order)) return false;
			return true;
		}
	}
	
	/**
	 * is_default holds "true" when this participant is the default within a relationship;
	 * RelationshipInfo writes "false" to it when clearing.
	 */
	public static class ParticipantInfo implements ElementInterface{
		protected String name,display_name,is_default;
		protected PartFieldsOrder partFieldsOrder;
		
		public ParticipantInfo(){
		}

		/**
		 * The display name falls back to the name when the attribute is absent. The
		 * partFieldsOrder child is optional and is filtered against the schema as it is parsed.
		 */
		public ParticipantInfo(Element el) {
			name = el.attributeValue("name");
			display_name = el.attributeValue("display_name");
			if(display_name == null){
				display_name = this.name;
			}
			is_default = el.attributeValue("is_default");
			Element partFieldsOrderEl = el.element("partFieldsOrder");
			if(partFieldsOrderEl!=null){
				partFieldsOrder = new PartFieldsOrder(this.name, partFieldsOrderEl);
			}
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDisplay_name() {
			return display_name;
		}

		public void setDisplay_name(String display_name) {
			this.display_name = display_name;
		}

		public String getIs_default() {
			return is_default;
		}

		public void setIs_default(String is_default) {
			this.is_default = is_default;
		}

		public PartFieldsOrder getPartFieldsOrder() {
			return partFieldsOrder;
		}

		public void setPartFieldsOrder(PartFieldsOrder partFieldsOrder) {
			this.partFieldsOrder = partFieldsOrder;
		}
		
		/**
		 * A null name is written as an empty attribute. is_default is left out entirely when it is
		 * null, so a round trip keeps it null.
		 */
		public Element toElement() {
			Element node = DocumentHelper.createElement("participant");
			node.add(DocumentHelper.createAttribute(node, "name", this.name==null?"":name ));
			node.add(DocumentHelper.createAttribute(node, "display_name", this.display_name==null?name:this.display_name ));
			if(this.is_default != null)
				node.add(DocumentHelper.createAttribute(node, "is_default", this.is_default ));
			if(this.partFieldsOrder!=null)
				node.add(partFieldsOrder.toElement());
			return node;
		}
		
		/**
		 * Participants are equal by name alone, so display name, default flag and field order do
		 * not matter. A participant with a null name equals only itself.
		 */
		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true;
			if(!(obj instanceof ParticipantInfo)) return false;
			ParticipantInfo p = (ParticipantInfo)obj;
			if(this.name != null && this.name.equals(p.name)) return true;
			return false;
		}
	}
	
	public static class RelationshipInfo implements ElementInterface{
		/**
		 * The string that every default flag is compared against. Any other value, including
		 * "TRUE", counts as not default.
		 */
		public static final String ISDEFAULT = "true";
		private String name,display_name,is_default_identity,is_default_association;
		private ParticipantInfo defaultParticipant;
		private Map<String, ParticipantInfo> participants;
		
		public RelationshipInfo(){
			participants = new HashMap<String, ParticipantInfo>();
		}
		
		@SuppressWarnings("unchecked")
		public RelationshipInfo(Element el) {
			name = el.attributeValue("name");
			is_default_identity = el.attributeValue("is_default_identity");
			is_default_association = el.attributeValue("is_default_association");
			display_name = el.attributeValue("display_name");
			if(display_name == null){
				display_name = this.name;
			}
			participants = new HashMap<String, ParticipantInfo>();
			for (Iterator it = el.elementIterator("participant"); it.hasNext();) {
				ParticipantInfo p = new ParticipantInfo((Element)it.next());
				if(ISDEFAULT.equals(p.getIs_default())){
					this.defaultParticipant = p; 
				}
				participants.put(p.getName(), p);
			}
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDisplay_name() {
			return display_name;
		}

		public void setDisplay_name(String display_name) {
			this.display_name = display_name;
		}
		
		/**
		 * Mirrors MetaInfo.setDefaultRelationship, and types other than "identity" and
		 * "association" are ignored.
		 */
		public void setIsDefault(String isDefault,String relationship_type){
			if ("identity".equals(relationship_type))
				setIs_default_identity(isDefault);
			else if ("association".equals(relationship_type))
				setIs_default_association(isDefault);
		}
		
		public String getIs_default_identity() {
			return is_default_identity;
		}

		public void setIs_default_identity(String is_default_identity) {
			this.is_default_identity = is_default_identity;
		}

		public String getIs_default_association() {
			return is_default_association;
		}

		public void setIs_default_association(String is_default_association) {
			this.is_default_association = is_default_association;
		}

		public Map<String, ParticipantInfo> getParticipants() {
			return participants;
		}

		public void setParticipants(Map<String, ParticipantInfo> participants) {
			this.participants = participants;
		}

		public static String getIsdefault() {
			return ISDEFAULT;
		}
		
		public void addParticipantInfo(ParticipantInfo pinfo) {
			this.participants.put(pinfo.getName(),pinfo);
		}
		
		public ParticipantInfo getDefaultParticipant(){
			return defaultParticipant;
		}
		
		/**
		 * A null argument is ignored. Flags are rewritten for each participant already in this
		 * relationship's map, matched by name. The argument itself is not added to the map, and
		 * its flag is only set if the same instance is in the map.
		 */
		public void setDefaultParticipant(ParticipantInfo defaultParticipant){
			if(defaultParticipant == null) return;
			this.defaultParticipant = defaultParticipant;
			for(Iterator<ParticipantInfo> it = participants.values().iterator(); it.hasNext();){
				ParticipantInfo info = it.next();
				if(info.getName().equals(defaultParticipant.getName())){
					info.setIs_default(ISDEFAULT);
				}else{
					info.setIs_default("false");
				}
			}
		}
		
		public boolean isDefaultIdentity(){
			return ISDEFAULT.equals(this.is_default_identity);
		}
		
		public void setDefaultIdentity(){
			this.is_default_identity = ISDEFAULT;
		}

		public boolean isDefaultAssociation() {
			return ISDEFAULT.equals(this.is_default_association);
		}
		
		public void setDefaultAssociation(){
			this.is_default_association = ISDEFAULT;
		}
		
		/**
		 * Both default flags are normalised on output, so null or any other non-"true" value is
		 * written as "false".
		 */
		public Element toElement() {
			Element node = DocumentHelper.createElement("relationship");
			node.add(DocumentHelper.createAttribute(node, "name", this.name==null? "" : name ));
			node.add(DocumentHelper.createAttribute(node, "display_name", this.display_name==null?name:this.display_name ));
			node.add(DocumentHelper.createAttribute(node, "is_default_identity", ISDEFAULT.equals(this.is_default_identity)?"true":"false" ));
			node.add(DocumentHelper.createAttribute(node, "is_default_association",  ISDEFAULT.equals(this.is_default_association) ? "true" : "false"));
			for (Iterator it = participants.values().iterator(); it.hasNext();) {
				ParticipantInfo node2 = (ParticipantInfo) it.next();
				node.add(node2.toElement());
			}
			return node;
		}
		
		/**
		 * Compares every string field, the default participant by name, and the participant maps.
		 */
		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true;
			if(!(obj instanceof RelationshipInfo)) return false;
			RelationshipInfo info = (RelationshipInfo)obj;
			if(this.display_name == null && info.display_name != null) return false;
			if(this.display_name != null && !this.display_name.equals(info.display_name)) return false;
			if(this.is_default_association == null && info.is_default_association != null) return false;
			if(this.is_default_association != null && !this.is_default_association.equals(info.is_default_association)) return false;
			if(this.is_default_identity == null && info.is_default_identity != null) return false;
			if(this.is_default_identity != null && !this.is_default_identity.equals(info.is_default_identity)) return false;
			if(this.name == null && info.name != null) return false;
			if(this.name != null && !this.name.equals(info.name)) return false;
			if(this.defaultParticipant == null && info.defaultParticipant != null) return false;
			if(this.defaultParticipant != null && !this.defaultParticipant.equals(info.defaultParticipant)) return false;
			if(!this.participants.equals(info.participants)) return false;			
			return true;
		}
	}
}
