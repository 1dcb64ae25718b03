/*
 * Base bean carrying one favorite flag, which subclasses set directly through the protected field.
 */
package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FavoriteJsonBean {
	protected boolean favorite;
	

	public FavoriteJsonBean() {
		super();
	}

	
	public boolean isFavorite() {
		return favorite;
	}
	
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	
	
}
