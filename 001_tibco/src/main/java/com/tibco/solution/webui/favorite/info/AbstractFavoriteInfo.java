/*
 * Holds the name, timestamp and meta key shared by favorite entries, with the favorite value
 * inherited from FavoriteInfo. Entries can be read back from the name, favorite and timestamp
 * attributes of an XML element.
 */
package com.tibco.solution.webui.favorite.info;

import com.tibco.solution.webui.permission.info.ElementInterface;
import com.tibco.solution.webui.permission.info.MetaKey;
import com.tibco.solution.webui.permission.info.RecycleInterface;

import org.dom4j.Element;

public abstract class AbstractFavoriteInfo extends FavoriteInfo implements ElementInterface, RecycleInterface {
	protected String name;
	/**
	 * -1 marks a timestamp that was never set or could not be parsed.
	 */
	protected long timestamp = -1;  
	protected MetaKey metakey;
	
	public AbstractFavoriteInfo(){
		super();
		timestamp=-1;
	}
	
	/**
	 * metakey is not set here; subclasses derive it from the name.
	 */
	public AbstractFavoriteInfo(Element e) {
		super();

		this.name = e.attributeValue("name");
		this.favorite = e.attributeValue("favorite");
		try{
			timestamp=Long.parseLong(e.attributeValue("timestamp"));
		}catch(Exception ex){
			// keeps the default timestamp when missing or invalid
		}
	}

	/**
	 * Writes the timestamp as decimal text, so an unset one appears as -1.
	 */
	protected void addTimeStampToElement(Element e){
		e.addAttribute("timestamp", getTimestamp()+"");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public MetaKey getMetakey() {
		return metakey;
	}

	public void setMetakey(MetaKey metakey) {
		this.metakey = metakey;
	}
	
}
