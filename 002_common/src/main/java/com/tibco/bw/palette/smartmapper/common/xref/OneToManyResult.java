/*
 * Carries one source MapEntry, its link id and entry id, and the array of LookupResults found for
 * it. The array is stored and returned as given, not copied.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

public class OneToManyResult
{
   private long linkId;
   private long entryId;
   private MapEntry entry;
   private LookupResult[] results;

   public OneToManyResult(long linkId, MapEntry entry, LookupResult[] results)
   {
      // Uses -1 as the entry id.
      this(linkId, entry, results, -1);
   }

   public OneToManyResult(long linkId, MapEntry entry, LookupResult[] results, long entryId)
   {
      this.linkId = linkId;
      this.entry = entry;
      this.results = results;
      this.entryId = entryId;
   }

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

   public LookupResult[] getLookupResults()
   {
      return this.results;
   }
}
