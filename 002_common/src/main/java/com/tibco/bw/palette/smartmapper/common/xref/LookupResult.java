/*
 * Records one hit of a lookup: the link id, the matching MapEntry, an entry id, and the kind of
 * operation that produced it. Results order by link id and then by MapEntry order, and equals
 * holds exactly when compareTo gives 0.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

public class LookupResult implements Comparable
{
	public static final int LOOKUPOBJECT_OPERATION = 1;
	public static final int DYNAMEICDELETE_OPERATION = 2;
	public static final int OTHER_OPERATION = 3;
	
   //-----------------------------------
   // Private data
   //-----------------------------------

   private long linkId;
   private long entryId;
   private MapEntry entry;

   /** The kind of operation that produced this result; one of the *_OPERATION constants. */
   private int operationType;

   //-----------------------------------
   // Constructor
   //-----------------------------------
   
   public LookupResult(long linkId, MapEntry entry)
   {
      // Stores -1 as the entry id and OTHER_OPERATION as the operation type.
      this(linkId, entry, -1);
      operationType = OTHER_OPERATION;
      
   }

   public LookupResult(long linkId, MapEntry entry, long entryId)
   {
      this.linkId = linkId;
      this.entry = entry;
      this.entryId = entryId;
      operationType = OTHER_OPERATION;
   }
   
   /**
    * The only constructor that takes a caller-chosen operation type; the other two constructors
    * set OTHER_OPERATION.
    */
   public LookupResult(long linkId, long entryId, MapEntry entry, int operationType) {
	   this.linkId = linkId;
	   this.entryId = entryId;
	   this.entry = entry;
	   this.operationType = operationType;
   }

   //-----------------------------------
   // Public functions
   //-----------------------------------

   public long getLinkId()
   {
      return this.linkId;
   }
   
   public long getEntryId()
   {
      return this.entryId;
   }

   public MapEntry getMapEntry()
   {
      return this.entry;
   }

   public int getOperationType(){
	   return this.operationType;
   }
   
   public void setOperationType(int operationType) {
	   this.operationType = operationType;
   }
   
   public int compareTo(Object obj)
   {
      // A non-LookupResult returns -2, which makes equals false. hashCode uses linkId only,
      // so equal objects hash alike.
      if (obj instanceof LookupResult) {
         LookupResult other = (LookupResult)obj;
         if (this.linkId != other.linkId)
            return (this.linkId > other.linkId) ? 1 : -1;
         else
            return this.entry.compareTo(other.entry);
      }
      return -2;
   }

   public boolean equals(Object obj)
   {
	  if (compareTo(obj) == 0)
		  return true;
	  else
		  return false;
   }

   public int hashCode()
   {
      // Folds the 64-bit link id into an int by XOR-ing its two halves. linkId 5 hashes to 5, and
      // linkId 4294967296 (2^32) hashes to 1, so results with the same link id share a hash.
      return (int)(this.linkId ^ (this.linkId >>> 32));
   }
}
