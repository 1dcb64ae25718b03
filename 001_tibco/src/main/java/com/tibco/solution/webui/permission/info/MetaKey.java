/*
 * A value key that combines a kind code with a name. The private constructor forces creation
 * through the three factory methods, so the kind is always one of the three codes.
 */
package com.tibco.solution.webui.permission.info;

/**
 * Map key for metadata: its kind (application, entity or relationship) and its name.
 */
public class MetaKey
{
	private static final int APPLICATION = 0;
	private static final int ENTITY = 1;
	private static final int RELATIONSHIP = 2;

	private final int type;
	private final String name;

	private MetaKey(final int type, final String name)
	{
		this.type = type;
		this.name = name;
	}

	public static MetaKey getApplicationKey(final String name)
	{
		return new MetaKey(APPLICATION, name);
	}

	public static MetaKey getEntityKey(final String name)
	{
		return new MetaKey(ENTITY, name);
	}

	public static MetaKey getRelationshipKey(final String name)
	{
		return new MetaKey(RELATIONSHIP, name);
	}

	public String getName()
	{
		return name;
	}

	public boolean isApplication()
	{
		return type == APPLICATION;
	}

	public boolean isEntity()
	{
		return type == ENTITY;
	}

	public boolean isRelationship()
	{
		return type == RELATIONSHIP;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof MetaKey))
			return false;
		final MetaKey k = (MetaKey) o;
		// Both kind and name must match, and two null names count as equal, so entity "A" and
		// relationship "A" are different keys.
		return type == k.type && (name == null ? k.name == null : name.equals(k.name));
	}

	@Override
	public int hashCode()
	{
		// This agrees with equals, because equal keys share the same type and name.
		return 31 * type + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString()
	{
		// Any code that is neither application nor entity prints as relationship.
		return (isApplication() ? "application:" : isEntity() ? "entity:" : "relationship:") + name;
	}
}
