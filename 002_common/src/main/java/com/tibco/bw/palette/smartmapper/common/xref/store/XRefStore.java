/*
 * Keeps the current cross-reference schema and an id generator, brings stored structures in line
 * with a new schema, and checks entity key values before they are stored. reconcile diffs the old
 * and new schemas and calls the abstract insert, delete and update hooks that a concrete store
 * implements, in a fixed order: removals, then additions, then changes. Along the way it copies
 * table names forward from the old schema, so the update hooks see names the new schema left
 * unset. The validate methods walk a participant's key parts and reject empty, overlong or
 * non-integer values.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefErrorCode;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.XRefUnsupportedOperationException;
import com.tibco.bw.palette.smartmapper.common.xref.autoid.AutoIdGenerator;
import com.tibco.bw.palette.smartmapper.common.xref.autoid.DefaultAutoIdGenerator;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchemaDiff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class XRefStore implements XRefService, XRefErrorCode
{
	/**
	 * Current schema; reconcile replaces it with the schema it builds, so later calls see the
	 * reconciled state.
	 */
	protected XRefSchema schema;
	/**
	 * Source of ids for generateAutoId; a DefaultAutoIdGenerator until setAutoIdGenerator swaps
	 * it.
	 */
	protected AutoIdGenerator guidGen = new DefaultAutoIdGenerator();

	public XRefStore()
	{

	}

	public void setSchema( XRefSchema schema )
	{
		this.schema = schema;
	}

	public XRefSchema getSchema()
	{
		return schema;
	}

	public void setAutoIdGenerator( AutoIdGenerator idGen )
	{
		guidGen = idGen;
	}

	abstract public XRefSchema loadSchema() throws XRefException;

	abstract protected void insertApplication( Application app )
			throws XRefException;

	abstract protected void insertRelationship( Relationship rel, XRefSchema schema )
			throws XRefException;

	abstract protected void insertParticipant( Participant part )
			throws XRefException;

	abstract protected void deleteParticipant( Participant part )
			throws XRefException;

	abstract protected void deleteApplication( Application app )
			throws XRefException;

	abstract protected void deleteRelationship( Relationship rel )
			throws XRefException;

	abstract protected void updateParticipant( Participant newPart,
			Participant oldPart, boolean audit ) throws XRefException;

	abstract protected void updateApplication( Application app )
			throws XRefException;

	abstract protected void updateRelationship( Relationship rel, Relationship old )
			throws XRefException;

	/**
	 * Applies the difference between oldSchema and newSchema to storage and returns the merged
	 * schema, which also becomes this store's schema. Edits go to a clone of oldSchema, while
	 * oldSchema itself stays available for looking up the previous participants, relationships and
	 * applications by id. Added and changed participants and relationships get their audit flag
	 * set from audit before their hook runs.
	 */
	public XRefSchema reconcile( XRefSchema oldSchema, XRefSchema newSchema,
			boolean audit ) throws XRefException
	{
		XRefSchema resultSchema = (XRefSchema) oldSchema.clone();
		XRefSchemaDiff diff = new XRefSchemaDiff( oldSchema, newSchema );
		Iterator iter = null;

		/* Delete removed participants, relationships and applications */
		iter = (diff.getRemovedParticipants()).iterator();
		while ( iter.hasNext() )
		{
			Participant part = ( Participant ) iter.next();
			deleteParticipant( part );
			resultSchema.removeParticipant( part );
		}

		iter = (diff.getRemovedRelationships()).iterator();
		while ( iter.hasNext() )
		{
			Relationship rel = ( Relationship ) iter.next();
			deleteRelationship( rel );
			resultSchema.removeRelationship( rel );
		}

		iter = (diff.getRemovedApplications()).iterator();
		while ( iter.hasNext() )
		{
			Application app = ( Application ) iter.next();
			deleteApplication( app );
			resultSchema.removeApplication( app );
		}

		/* Create added applications, participants and relationships */
		iter = (diff.getAddedApplications()).iterator();
		while ( iter.hasNext() )
		{
			Application app = ( Application ) iter.next();
			insertApplication( app );
			resultSchema.addApplication( app );
		}

		iter = (diff.getAddedParticipants()).iterator();
		while ( iter.hasNext() )
		{
			Participant part = ( Participant ) iter.next();
			part.setAudit_enabled(audit);
			insertParticipant( part );
			resultSchema.addParticipant( part );
		}

		iter = (diff.getAddedRelationships()).iterator();
		while ( iter.hasNext() )
		{
			Relationship rel = ( Relationship ) iter.next();
			rel.setAudit_enabled(audit);
			// resultSchema already holds the applications and participants added above, so the
			// hook can see participants added in this same pass.
			insertRelationship( rel, resultSchema );
			resultSchema.addRelationship( rel );
		}

		/*
		 * If the table name has not been set for a participant of an added
		 * relationship, take it from the old schema.
		 */

		iter = (diff.getAddedRelationships()).iterator();
		// Runs after every insert hook: a participant of an added relationship with no table name
		// takes the name of the same-id participant in oldSchema, and one that oldSchema lacks
		// keeps a null name.
		while ( iter.hasNext() )
		{
			Relationship rel = ( Relationship ) iter.next();
			Iterator particpantEntryIter = rel.getParticipantEntries().iterator();
			while ( particpantEntryIter.hasNext() )
			{
				Relationship.ParticipantEntry entry = (Relationship.ParticipantEntry) particpantEntryIter.next();
				Participant p = entry.getParticipant();
				if (p.getTableName() == null)
				{
					Participant oldParticipant = oldSchema.getParticipant(p.getId());
					if (oldParticipant != null)
						p.setTableName(oldParticipant.getTableName());
				}
			}
		}

		//Handle the changed relationships
		iter = (diff.getChangedRelationships()).iterator();
		// Fills gaps in changed relationships before their update hook runs further down.
		// Participant table names come from resultSchema, which now includes added participants,
		// and a missing mapping table name comes from the old relationship. oldRel is used without
		// a null check, so a changed relationship must exist in oldSchema.
		while (iter.hasNext())
		{
			Relationship newRel = (Relationship)iter.next();
			Relationship oldRel = oldSchema.getRelationship(newRel.getId());
			Iterator particpantEntryIter = newRel.getParticipantEntries().iterator();
			while (particpantEntryIter.hasNext())
			{
				Relationship.ParticipantEntry entry = (Relationship.ParticipantEntry) particpantEntryIter.next();
				Participant p = entry.getParticipant();
				if (p.getTableName() == null)
				{
					Participant oldParticipant = resultSchema.getParticipant(p.getId());
					if (oldParticipant != null)
						p.setTableName(oldParticipant.getTableName());
				}
			}
			if (newRel.getMappingTableName() == null)
			{
				String mapTableName = oldRel.getMappingTableName();
				newRel.setMappingTableName(mapTableName);
			}
		}

		/* Update applications, participant, and relationships, if necessary */
		iter = (diff.getChangedApplications()).iterator();
		while ( iter.hasNext() )
		{
			Application app = ( Application ) iter.next();
			updateApplication( app );
			// The old instance is found by id in oldSchema and replaced in the result by the new
			// one.
			Application oldApp = oldSchema.getApplication( app.getId() );
			resultSchema.removeApplication( oldApp );
			resultSchema.addApplication( app );
		}

		iter = (diff.getChangedParticipants()).iterator();
		while ( iter.hasNext() )
		{
			Participant part = ( Participant ) iter.next();
			part.setAudit_enabled(audit);
			Participant oldPart = oldSchema.getParticipant( part.getId() );
			// A changed participant without a table name keeps its old one before
			// updateParticipant sees it; oldPart must be present in oldSchema.
			if (part.getTableName() == null)
				part.setTableName(oldPart.getTableName());
			updateParticipant( part, oldPart, audit );
			resultSchema.removeParticipant( oldPart );
			resultSchema.addParticipant( part );
		}

		iter = (diff.getChangedRelationships()).iterator();
		while ( iter.hasNext() )
		{
			Relationship newRel = ( Relationship ) iter.next();
			newRel.setAudit_enabled(audit);
			Relationship oldRel = oldSchema.getRelationship( newRel.getId() );
			updateRelationship( newRel, oldRel );
			resultSchema.removeRelationship( oldRel );
			resultSchema.addRelationship( newRel );
		}
		//save metadata
		setSchema(resultSchema);
		return resultSchema;
	}

	public void close()
	{
	}

	/**
	 * Returns a new list of the results whose map entry equals none of entries. For each entry
	 * only one match is removed, the last one, because the inner scan runs backwards and stops at
	 * the first hit. Example: results [A, B, A2], where A and A2 both match entry e, and entries
	 * [e]: A2 is removed and [A, B] is returned.
	 */
	protected List removeEntriesFromResults( MapEntry[] entries,
			LookupResult[] results )
	{
		ArrayList resultSet = new ArrayList();

		for ( int i = 0; i < results.length; i++ )
		{
			resultSet.add( results[i] );
		}

		for ( int i = entries.length - 1; i >= 0; i-- )
		{
			for ( int j = resultSet.size() - 1; j >= 0; j-- )
			{
				LookupResult result = ( LookupResult ) resultSet.get( j );
				if ( result.getMapEntry().equals( entries[i] ) )
				{
					resultSet.remove( j );
					break;
				}
			}
		}

		return resultSet;
	}

	/**
	 * Delegates to whichever generator is current, passing the participant name.
	 */
	public String generateAutoId( String partName ) throws XRefException
	{
		return guidGen.generateId( partName );
	}

	/**
	 * Rejects an object with no participant, and automatic objects skip the key checks. For the
	 * others, every key part must pass validateAttribute, and the XML file store refuses
	 * participants that have non-key attributes.
	 */
	public void validate( XRefObject obj ) throws XRefException
	{
		if ( obj.getParticipant() == null )
			throw new XRefException( "ERR_INVALID_ENTITY",
					"Invalid Entity, participant is null. Perhaps this schema has not been synchronized. "
							+ obj );
		if ( obj.isAutomatic() )
			return;

		Participant part = obj.getParticipant();
		// The XML file store does not support participants with non-key attributes
		if ( this instanceof XRefStoreXmlFile && part.hasNonKeys() )
			throw new XRefUnsupportedOperationException( part.getName() );

		Iterator iter = part.getKeyParts().iterator();
		while ( iter.hasNext() )
		{
			KeyPart keyPart = ( KeyPart ) iter.next();
			validateAttribute( obj, keyPart );
		}
	}

	/**
	 * A key value must be non-null and non-empty. Type "S" values may not exceed the key part's
	 * length, and any other type must parse as a Java int, so "12" passes while "1.5" or
	 * "3000000000" fails.
	 */
	protected void validateAttribute( XRefObject obj, KeyPart keyPart )
			throws XRefException
	{
		String val = obj.getKeyValue( keyPart.getName() );

		if ( val == null || val.length() == 0 )
			throw new XRefException( "ERR_INVALID_ENTITY",
					"Invalid key value, " + keyPart.getName()
							+ " not present. " + obj );
		else if ( "S".equals( keyPart.getType() )
				&& val.length() > keyPart.getLength() )
			throw new XRefException( "ERR_INVALID_ENTITY",
					"Invalid key value, " + keyPart.getName()
							+ " exceeds maximum length. " + obj );
		else if ( !"S".equals( keyPart.getType() ) )
			try
			{
				Integer.parseInt( val );
			}
			catch ( NumberFormatException nfe )
			{
				throw new XRefException( "ERR_INVALID_ENTITY",
						"Invalid key value, " + keyPart.getName()
								+ " is not a valid integer. " + obj );
			}
	}

	public void validate( MapEntry entry ) throws XRefException
	{
		validate( entry.getObject() );
	}

	public void validate( XRefObject objs[] ) throws XRefException
	{
		for ( int i = 0; i < objs.length; i++ )
			validate( objs[i] );
	}

	public void validate( MapEntry entries[] ) throws XRefException
	{
		for ( int i = 0; i < entries.length; i++ )
			validate( entries[i].getObject() );
	}

	public void validatePermitNonkey( MapEntry entry ) throws XRefException
	{
		XRefObject obj = entry.getObject();
		validatePermitNonKey( obj );
	}

	/**
	 * Same as validate except that the XML file store check is skipped and missing key values are
	 * allowed; values that are present must still meet the length and integer rules.
	 */
	public void validatePermitNonKey( XRefObject obj ) throws XRefException
	{
		if ( obj.getParticipant() == null )
			throw new XRefException( "ERR_INVALID_ENTITY",
					"Invalid Entity, participant is null. Perhaps this schema has not been synchronized. "
							+ obj );
		if ( obj.isAutomatic() )
			return;

		Participant part = obj.getParticipant();
		Iterator iter = part.getKeyParts().iterator();
		while ( iter.hasNext() )
		{
			KeyPart keyPart = ( KeyPart ) iter.next();
			validateAttributePermitNonkey( obj, keyPart );
		}

	}

	protected void validateAttributePermitNonkey( XRefObject obj,
			KeyPart keyPart ) throws XRefException
	{
		String val = obj.getKeyValue( keyPart.getName() );

		// Unlike validateAttribute, a null or empty value passes.
		if ( val == null || val.length() == 0 )
		{
			// nonkey is allowed in this case

		}
		else if ( "S".equals( keyPart.getType() )
				&& val.length() > keyPart.getLength() )
			throw new XRefException( "ERR_INVALID_ENTITY",
					"Invalid key value, " + keyPart.getName()
							+ " exceeds maximum length. " + obj );
		else if ( !"S".equals( keyPart.getType() ) )
			try
			{
				Integer.parseInt( val );
			}
			catch ( NumberFormatException nfe )
			{
				throw new XRefException( "ERR_INVALID_ENTITY",
						"Invalid key value, " + keyPart.getName()
								+ " is not a valid integer. " + obj );
			}
	}

	/**
	 * Requires the entry to have a relationship, then applies the object check.
	 */
	protected boolean isKeyProvided( MapEntry entry ) throws XRefException
	{
		if ( entry.getRelationship() == null )
			throw new XRefException( "ERR_INVALID_ENTITY",
					"Invalid Entity, relationship is null. Perhaps this schema has not been synchronized. " );

		XRefObject obj = entry.getObject();
		return isKeyProvided( obj );
	}

	/**
	 * True when every key part whose getIsKey is "Y" has a non-empty value; other key parts are
	 * ignored, and a participant with no key parts gives true.
	 */
	protected boolean isKeyProvided( XRefObject obj )
	{
		Participant part = obj.getParticipant();
		Iterator iter = part.getKeyParts().iterator();
		while ( iter.hasNext() )
		{
			KeyPart keyPart = (KeyPart) iter.next();
			if (keyPart.getIsKey().equals("Y"))
			{
				String val = obj.getKeyValue( keyPart.getName() );
				if (val == null || val.length() == 0)
					return false;
			}
		}
		return true;
	}
}
