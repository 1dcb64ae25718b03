/*
 * Groups the MapEntry objects of one link id by participant, using a HashMap from participant id
 * to a TreeSet. Each participant's entries therefore stay sorted by MapEntry.compareTo, and
 * entries that compare equal are stored once. Every method that touches the map synchronizes on
 * the Mapping. The readers return new lists or arrays, not the internal sets.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Mapping
{
   //-----------------------------------
   // Private data
   //-----------------------------------

   private long linkId;
   private HashMap entries;

   //-----------------------------------
   // Constructor
   //-----------------------------------

   public Mapping(long linkId)
   {
      this.linkId = linkId;
      this.entries = new HashMap();
   }

   //-----------------------------------
   // Public functions
   //-----------------------------------

   public synchronized void addEntry(MapEntry entry)
   {
      Set mapEntries;
      Object key = entry.getObject().getParticipant().getId();
      if (entries.containsKey(key))
         mapEntries = (Set)entries.get(key);
      else
      {
         // A TreeSet needs MapEntry to be Comparable. add ignores an entry whose compareTo gives 0
         // against one already present.
         mapEntries = new TreeSet();
         entries.put(key, mapEntries);
      }
      mapEntries.add(entry);
   }

   public synchronized MapEntry[] getEntries(Participant part)
   {
      List mapEntryList = new ArrayList();
      // A null participant gathers the entries of every participant, in HashMap iteration order.
      if (part == null)
      {
         Iterator itr = this.entries.keySet().iterator();
         while(itr.hasNext())
         {
            Object key = itr.next();
            mapEntryList .addAll((Collection)entries.get(key));
         }
      }
      else {
         Collection retEntries = (Collection)entries.get(part.getId());
         if(retEntries != null)
         {
            mapEntryList.addAll(retEntries);
         }
      }

      // Returns null, not an empty array, when nothing matches, so callers must check for null.
      if (mapEntryList.size() == 0)
         return null;

      return (MapEntry[]) mapEntryList.toArray(new MapEntry[mapEntryList.size()]);
   }

   public synchronized void removeEntries(Participant part)
   {
      entries.remove(part.getId());
   }

   public synchronized Collection getEntries()
   {
      Iterator itr = entries.values().iterator();
      List allEntries = new ArrayList();
      while(itr.hasNext()){
         Set mapEntries = (Set)itr.next();
         allEntries.addAll(mapEntries);
      }
      return allEntries;
   }

   public long getLinkId()
   {
      return this.linkId;
   }

  
   public synchronized void removeEntry(MapEntry entry) {
       Object participantID = entry.getObject().getParticipant().getId();
       Set mapEntries = (Set)entries.get(participantID);
       if (mapEntries != null) {
            mapEntries.remove(entry);
            // Removing the emptied set makes getEntries(part) return null for a participant with
            // no entries left.
            if (mapEntries.isEmpty()) 
               entries.remove(participantID);	   	
        }
   }
}
