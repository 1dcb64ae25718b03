/*
 * Builds the metadata view for the client. Applications are taken from the shared
 * EntityApplicationCache in its map order, and each one is wrapped as an ApplicationJsonBean with
 * its participants. Every relationship of the schema is wrapped as a RelationshipJsonBean, and the
 * relationships are sorted by display name. filter passes the schema back unchanged.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.schemacontainer.EntityApplicationCache;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MetadataJsonBeanAdapter extends StatusBeanAdapter<XRefSchema>{
	protected ApplicationJsonBean[] apps;
	protected RelationshipJsonBean[] relationships;
	public MetadataJsonBeanAdapter(){
		
	}
	public MetadataJsonBeanAdapter(PartRelContext context, UserInfo user, XRefSchema temp) throws XRefException {
		super(user, temp);
		XRefSchema schema = super.getTemp();
		
		// The applications come from the cache, not from schema, so the apps array is as long as
		// the cache and is not sorted here.
		Map<String, List<Participant>> cache = EntityApplicationCache.getInstance().getCache();
		Iterator<String> it = cache.keySet().iterator();
		this.apps = new ApplicationJsonBean[cache.size()];
		int m=0;
		while(it.hasNext()){
			String app_name = it.next();
			this.apps[m++]= new ApplicationJsonBean(context, user,app_name,cache.get(app_name));
		}
		int i =0;
		Collection<Relationship> rels = schema.getRelationships();
		relationships = new RelationshipJsonBean[rels.size()];
		for(Relationship r: rels){
			relationships[i++] = new RelationshipJsonBean(context,user,r);
		}
		// Any bean without a display name gets its name copied in during comparison, so sorting
		// also fills missing display names; a bean with a null display name and the name "Order"
		// ends up with the display name "Order".
		Arrays.sort(relationships, new Comparator<RelationshipJsonBean>() {
			@Override
			public int compare(RelationshipJsonBean arg0,
					RelationshipJsonBean arg1) {
				if(arg0.getDisplay_name()==null){
					arg0.setDisplay_name(arg0.getName());
				}
				if(arg1.getDisplay_name()==null){
					arg1.setDisplay_name(arg1.getName());
				}
				return arg0.getDisplay_name().compareTo(arg1.getDisplay_name());
			}
		});
		
	}
	
	
	@Override
	public XRefSchema filter(UserInfo userInfo, XRefSchema temp) {
		return temp;
	}


	public ApplicationJsonBean[] getApps() {
		return apps;
	}


	public void setApps(ApplicationJsonBean[] apps) {
		this.apps = apps;
	}


	public RelationshipJsonBean[] getRelationships() {
		return relationships;
	}


	public void setRelationships(RelationshipJsonBean[] relationships) {
		this.relationships = relationships;
	}
 
}
