/*
 * EntityPermissionInfo variant written as a participant element instead of entity, with isEntity
 * false; validation and storage come from the parent class.
 */
package com.tibco.solution.webui.permission.info;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ParticipantPermissionInfo extends EntityPermissionInfo
{
	public ParticipantPermissionInfo()
	{
		super();
	}

	public ParticipantPermissionInfo(final Element participant, final boolean isRecycle) throws XRefException
	{
		super(participant, isRecycle);
	}

	/**
	 * Like the parent's name and permission constructor, this skips the schema check.
	 */
	public ParticipantPermissionInfo(final String partpant_name,
			final String permission)
	{
		super(partpant_name, permission);
	}

	public Element toElement()
	{
		final Element participant = DocumentHelper
				.createElement("participant");
		participant.addAttribute("name", this.name);
		participant.addAttribute("permission", this.permission);
		return participant;
	}

	public boolean isEntity()
	{
		return false;
	}

	public String toString() {

		return "Participant(" + name + "-" + this.permission + ")";
	}
}
