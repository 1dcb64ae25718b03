package com.tibco.solution.webui.permission.info;

/**
 * A permission on one named piece of metadata (application, entity or relationship).
 */
public class AbstractMetadataInfo extends PermissionInfo
{
	/**
	 * Protected so subclasses read the name directly.
	 */
	protected String name;

	public AbstractMetadataInfo()
	{
		super();
	}

	/**
	 * Note the order: permission first, then the metadata name.
	 */
	public AbstractMetadataInfo(final String permission, final String name)
	{
		super(permission);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	/**
	 * Subclasses tell whether their name is missing from the ER model; a bare entry never is.
	 */
	protected boolean isNotInErModel()
	{
		// Subclasses override this to check their name against the ER model.
		return false;
	}
}
