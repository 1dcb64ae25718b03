package com.tibco.bw.palette.smartmapper.common.xref.schema;

/**
 * An application of the XRef schema, owner of participants. Two applications are equal when
 * their ids are equal.
 */
public class Application {
	private String id;

	private String name;

	public Application(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return true if the other application, taken as the newer version of this one, has
	 *         another name
	 */
	public boolean checkChanged(Application app) {
		// Null on either side is handled: a null new name counts as a change only when this name
		// is set.
		return app.getName() == null ? name != null : !app.getName().equals(name);
	}

	public boolean equals(Object obj) {
		// Equality and hash use only the id. Two applications with the same id but different names
		// are equal, and a rename keeps them equal.
		return obj instanceof Application && id != null && id.equals(((Application) obj).id);
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public String toString() {
		return name;
	}
}
