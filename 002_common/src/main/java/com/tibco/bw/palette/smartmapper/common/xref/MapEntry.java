/*
 * Binds an XRefObject to its Relationship and defines the identity that Mapping relies on when it
 * keeps entries in sorted sets. Entries order by relationship id and then by the object's own
 * compareTo; equals is compareTo returning 0. The cached hash covers the relationship id, the
 * participant id and the key-flagged values, and setObject clears it.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.util.Iterator;

public class MapEntry implements Comparable
{
   //-----------------------------------
   // Private data
   //-----------------------------------

   private XRefObject obj;
   private Relationship relationship;
   private int hashCode = -1;
   private boolean bulkLoadEntry = false;

   //-----------------------------------
   // Constructor
   //-----------------------------------

   public MapEntry(Relationship relationship, XRefObject obj)
   {
      this.relationship = relationship;
      this.obj = obj;
   }

   //-----------------------------------
   // Public functions
   //-----------------------------------
   
   public boolean isBulkLoadEntry() {
	   return this.bulkLoadEntry;
   }
   
   public void setBulkLoadEntry(boolean bulkLoadEntry ) {
	   this.bulkLoadEntry = bulkLoadEntry;
   }

   public XRefObject getObject()
   {
      return obj;
   }

   public void setObject(XRefObject obj)
   {
      this.obj = obj;
      // Resets the cached hash to -1 so the next hashCode call recomputes it from the new object.
      this.hashCode = -1;
   }

   public Relationship getRelationship()
   {
      return relationship;
   }

   public int hashCode()
   {
      if (this.hashCode != -1)
      {
         return this.hashCode;
      }

      String relId = this.relationship.getId();
      String partId = this.obj.getParticipant().getId();

      this.hashCode = 17;
      this.hashCode = 37 * this.hashCode + relId.hashCode();
      this.hashCode = 37 * this.hashCode + partId.hashCode();
      Iterator iter = this.obj.getKeyValues().iterator();
      while(iter.hasNext())
      {
          KeyValue keyValue = (KeyValue) iter.next();
          // Only key parts count. creation_date and modified_date are left out even when flagged
          // as keys, so entries that differ only in those two values hash alike.
          if (keyValue.isKey() && !keyValue.getName().equals("creation_date") && !keyValue.getName().equals("modified_date"))
          {
              this.hashCode = 37 * this.hashCode + keyValue.hashCode();
          }
      }

      return this.hashCode;
   }
   
   public boolean equals(Object o)
   {
	   if (compareTo(o) == 0)
		   return true;
	   else
		   return false;
   }
   
   /**
    * Checks the same relationship id as compareTo but returns a boolean and compares the objects
    * with XRefObject.isSameAs instead.
    */
   public boolean isSameAs(Object o)
   {
      MapEntry other = (MapEntry) o;
      int retVal = relationship.getId().compareTo(other.relationship.getId());
      if (retVal != 0)
         return false;
      return obj.isSameAs(other.getObject());
   }

   public int compareTo(Object o)
   {
      MapEntry other = (MapEntry) o;
      int retVal = relationship.getId().compareTo(other.relationship.getId());
      if (retVal != 0)
         return retVal;
      return obj.compareTo(other.getObject());
   }

   public String toString()
   {
	  StringBuffer buf = new StringBuffer();
	  buf.append(" relationship=" + relationship);
	  buf.append(obj.toString());
	  return buf.toString();
   }
}
