/*
 * Holds one participant's record as named values, and defines equality and ordering by the
 * participant id and the key-flagged values. Values sit in a TreeMap keyed by name, so iteration,
 * hashing and comparison follow name order, and a repeated name keeps the last value. hashCode,
 * compareTo and equals skip the creation_date and modified_date entries and every non-key value,
 * so two records that differ only there count as equal; isSameAs instead compares every entry. The
 * static helpers rebuild records from the participant's key-part list.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public class XRefObject implements Comparable {

    private Participant participant;
    private TreeMap keyValues = new TreeMap();

    /**
     * -1 marks an entry id that has not been assigned yet; the id plays no part in hashing or
     * comparison.
     */
    private long entryId = -1;
    
    /**
     * Cached hash, where -1 means not yet computed; addKeyValue and setEntryId reset it. A hash
     * that really computes to -1 is simply recomputed on every call.
     */
    private int hashCode = -1;
    
    public XRefObject(Participant participant, KeyValue[] keyValues) {
        this(participant, keyValues, -1);
    }

    public XRefObject(Participant participant, KeyValue[] keyValues, long entryId) {
        // A null array yields an object with no values; if two entries share a name, the later one
        // wins.
        if (keyValues != null) {
            for (int i=0; i<keyValues.length; i++) {
                this.keyValues.put(keyValues[i].getName(), keyValues[i]);
            }
        }
        this.participant = participant;
        this.entryId = entryId;
    }
    
    public long getEntryId() {
        return entryId;
    }
    
    public void setEntryId(long entryId) {
    	this.entryId = entryId;
    	this.hashCode = -1;
    }
    
    public boolean isObjectToBeUpdated() {
        // Returns true as soon as any non-key value is present; an object that holds only key
        // values yields false.
        for (Iterator iter =  keyValues.values().iterator(); iter.hasNext(); ) {
            KeyValue key = (KeyValue) iter.next();
            if (!key.isKey()) {
                return true;
            }
        }
        return false;
    }
    
    public Participant getParticipant() {
        return participant;
    }

    public void addKeyValue(String name, String value, boolean isKey, boolean isRequired) {
        keyValues.put(name, new KeyValue(name, value, isKey, isRequired));
        hashCode = -1;
    }

    public void addKeyValue(String name, String value, boolean isKey, boolean isRequired, boolean setAsNull) {
        keyValues.put(name, new KeyValue(name, value, isKey, isRequired, setAsNull));
        hashCode = -1;
    }

    public void addKeyValue(String name, String value) {
        keyValues.put(name, new KeyValue(name, value));
        hashCode = -1;
    }

    public String getKeyValue(String name) {
        KeyValue key = (KeyValue) keyValues.get(name);
        if (key == null)
            return null;
        else
            return key.getValue();
    }
    
    public Collection getKeyValues() {
        return keyValues.values();
    }
    
    public int hashCode() {
    	if(hashCode != -1){
    		return hashCode;
    	}    

    	// Seeds with 17 and folds in 37 times the running hash for the participant id, then for
    	// each counted key in name order. These are the same fields compareTo uses, so equal
    	// objects hash alike. The participant id must be non-null.
    	String partId = participant.getId();
        this.hashCode = 17;
        this.hashCode = 37 * this.hashCode + partId.hashCode();
        
        for (Iterator iter = this.getKeyValues().iterator(); iter.hasNext();) {
        	KeyValue keyValue = (KeyValue) iter.next();
  
        	if (keyValue.isKey() && !keyValue.getName().equals("creation_date") && !keyValue.getName().equals("modified_date")) {
        		hashCode = 37 * hashCode + keyValue.hashCode();
        	}
        }
        
    	return hashCode;
    }
    
    public boolean equals(Object obj){
        // Equality is defined by compareTo, so obj must be an XRefObject.
        if(compareTo(obj) == 0){
        	return true;
        }
        
        return false;
    }
    
    public int compareTo(Object obj) {
        // obj must be a non-null XRefObject. Ordering compares the participant id, then the number
        // of counted keys, then each counted key of this object against the same-named value of
        // the other, in name order. Example: for the same participant, keys {a=1} against {a=1,
        // b=2} return 1 - 2 = -1.
        XRefObject other = (XRefObject) obj;

        // Compare participants.
        String partId = participant.getId();
        Participant otherPart = other.participant;
        int retVal = partId.compareTo(otherPart.getId());
        if (retVal != 0) {
            return retVal;
        }

        // Compare number of keys.
        int partKeyCount = 0;
        for (Iterator iter = keyValues.values().iterator(); iter.hasNext(); ) {
            KeyValue key = (KeyValue) iter.next();
            if (key.getName().equals("creation_date") || key.getName().equals("modified_date"))
                continue;
            if (key.isKey())
                partKeyCount++;
        }
        int otherPartKeyCount = 0;
        for (Iterator iter = other.keyValues.values().iterator(); iter.hasNext(); ) {
            KeyValue key = (KeyValue) iter.next();
            if (key.getName().equals("creation_date") || key.getName().equals("modified_date"))
                continue;
            if (key.isKey())
                otherPartKeyCount++;
        }
        retVal = partKeyCount - otherPartKeyCount;
        if (retVal != 0) {
            return retVal;
        }

        // Compare key values.
        for (Iterator iter = keyValues.values().iterator(); iter.hasNext(); ) {
            KeyValue key = (KeyValue) iter.next();
            if (key.getName().equals("creation_date") || key.getName().equals("modified_date"))
                continue;
            if (key.isKey()) {
                // The other object may lack this name; get then returns null, and that null is
                // passed to KeyValue.compareTo.
                KeyValue otherKey = (KeyValue) other.keyValues.get(key.getName());
                retVal = key.compareTo(otherKey);
                if (retVal != 0) {
                    return retVal;
                }
            }
        }

        // They are equal.
        return 0;
    }
    
    public boolean isSameAs(Object obj) {
        XRefObject other = (XRefObject) obj;

        // Compare participants.
        String partId = participant.getId();
        Participant otherPart = other.participant;
        int retVal = partId.compareTo(otherPart.getId());
        if (retVal != 0) {
            return false;
        }

        // Compare number of keys.
        retVal = keyValues.values().size() - other.keyValues.size();
        if (retVal != 0) {
            return false;
        }

        // Compare key values.
        for (Iterator iter = keyValues.values().iterator(); iter.hasNext(); ) {
            KeyValue key = (KeyValue) iter.next();
            KeyValue otherKey = (KeyValue) other.keyValues.get(key.getName());
            // KeyValue.isSameAs returns an int, where 0 means the two match.
            retVal = key.isSameAs(otherKey);
            if (retVal != 0) {
                return false;
            }
        }

        // They are the same.
        return true;
    }
    
    /**
     * Removes the entries that are set as null.
     */
    public void removeNullNonKeys() {
        Iterator iter = keyValues.values().iterator();
        // Names are gathered first and removed afterwards, because removing from the TreeMap while
        // iterating its values view would throw ConcurrentModificationException. Every entry
        // flagged setAsNull is removed, whether it is a key or not.
        ArrayList nullKeys = new ArrayList();
        while (iter.hasNext()) {
            KeyValue key = (KeyValue) iter.next();
            if (key.isSetAsNull()) {
                nullKeys.add(key.getName());
            }
        }
        for (int i=0; i<nullKeys.size(); i++) {
            keyValues.remove(nullKeys.get(i));
        }
    }
    
    /**
     * Creates a new object for the same participant holding only the
     * values of obj that belong to the participant's key fields.
     * @param obj
     * @return
     */
    public static XRefObject createObjectWithKeysOnly(XRefObject obj){
        XRefObject retVal = new XRefObject(obj.getParticipant(), null);

        // obj must hold a value for every key part marked Y; a missing one makes get return null,
        // and the next line then throws NullPointerException.
        for (Iterator iter = obj.getParticipant().getKeyParts().iterator(); iter.hasNext(); ) {
            KeyPart key = (KeyPart) iter.next();
            // Parts are matched on the exact string Y; any other value, including a lowercase y,
            // counts as non-key.
            if (key.getIsKey().equals("Y")) {

                KeyValue keyVal = (KeyValue) obj.keyValues.get(key.getName());
                retVal.addKeyValue(keyVal.getName(), keyVal.getValue(), keyVal.isKey(), keyVal.isRequired(), keyVal.isSetAsNull());
            }
        }
        return retVal;
    }
    
    /**
     * Builds a new object whose key fields come from existingObj and whose
     * non-key fields come from newObj, falling back to existingObj when
     * newObj has no value for a field.
     * @param existingObj
     * @param newObj
     * @return
     */
    public static XRefObject copyNonKeyFields(XRefObject existingObj, XRefObject newObj){
        XRefObject retVal = new XRefObject(existingObj.getParticipant(), null);

        // Parts come from newObj's participant, while the result takes existingObj's participant.
        // Flags travel with each copied value, and a non-key part found in neither object is left
        // out.
        for (Iterator iter = newObj.getParticipant().getKeyParts().iterator(); iter.hasNext(); ) {
            KeyPart key = (KeyPart) iter.next();

            if (key.getIsKey().equals("Y")) {
                // existingObj must hold every part marked Y, or this lookup returns null.
                KeyValue keyVal = (KeyValue) existingObj.keyValues.get(key.getName());
                retVal.addKeyValue(keyVal.getName(), keyVal.getValue(), keyVal.isKey(), keyVal.isRequired(), keyVal.isSetAsNull());
            } else if(newObj.keyValues.containsKey(key.getName())) {
                KeyValue keyVal = (KeyValue) newObj.keyValues.get(key.getName());
                retVal.addKeyValue(keyVal.getName(), keyVal.getValue(), keyVal.isKey(), keyVal.isRequired(), keyVal.isSetAsNull());
            } else if(existingObj.keyValues.containsKey(key.getName())) {
                KeyValue keyVal = (KeyValue) existingObj.keyValues.get(key.getName());
                retVal.addKeyValue(keyVal.getName(), keyVal.getValue(), keyVal.isKey(), keyVal.isRequired(), keyVal.isSetAsNull());
            }
            
        }
        return retVal;
    }
    
    public boolean isAutomatic() {
        // Only a participant flagged automatic with no values at all counts; adding any value, key
        // or not, makes this false.
        if (participant.isAutomatic() && keyValues.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(" part=" + participant);
        for (Iterator iter = keyValues.values().iterator(); iter.hasNext(); ) {
            buf.append(" " + iter.next());
        }
        return buf.toString();
    }
    
}
