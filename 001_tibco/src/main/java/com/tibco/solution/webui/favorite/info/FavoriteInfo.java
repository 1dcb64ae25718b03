package com.tibco.solution.webui.favorite.info;

/**
 * Favorite flag as stored in the favorites XML: "Y" marked, "N" not marked.
 */
public class FavoriteInfo {

	protected String favorite = "N";

	public FavoriteInfo() {
		super();
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite() {
		this.favorite = "Y";
	}

	/**
	 * Takes the flag as sent by the client, "Y" or "true" marking it.
	 */
	public void setFavorite(String favorite) {
		// Case-insensitive; null or any other value gives "N". For example "TRUE" gives "Y", "yes"
		// gives "N".
		this.favorite = ("Y".equalsIgnoreCase(favorite) || "true".equalsIgnoreCase(favorite)) ? "Y" : "N";
	}

	public void cancelFavorite() {
		this.favorite = "N";
	}

	public boolean isFavorite() {
		// Reads "true" as marked as well, the same test as setFavorite(String).
		return "Y".equalsIgnoreCase(favorite) || "true".equalsIgnoreCase(favorite);
	}
}
