/*
 * Holds one named string value plus three flags: key part, required, and set-as-null. Ordering and
 * hashing use only the name and the value, so the flags affect neither. toString leaves out
 * setAsNull.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

public class KeyValue implements Comparable
{
   //-----------------------------------
   // Private data
   //-----------------------------------

   private String name;
   private String value;
   private boolean isRequired, isKey, setAsNull;
   private int hashCode = -1;

   //-----------------------------------
   // Constructor
   //-----------------------------------

   public KeyValue(String name, String value)
   {
      // The two-argument form marks the pair as a required key, with setAsNull false.
      this(name, value, true, true, false);
   }

   public KeyValue(String name, String value, boolean isKey,  boolean isRequired)
   {
   	  this(name, value, isKey, isRequired, false);
   }

   public KeyValue(String name, String value, boolean isKey,  boolean isRequired, boolean setAsNull)
   {
      this.name = name;
      this.value = value;
      this.isKey = isKey;
      this.isRequired = isRequired;
      this.setAsNull = setAsNull;
   }

   //-----------------------------------
   // Public functions
   //-----------------------------------

   public String getName()
   {
      return name;
   }

   public String getValue()
   {
      return value;
   }

   public boolean isKey()
   {
      return isKey;
   }

   public boolean isRequired()
   {
      return isRequired;
   }

   public boolean isSetAsNull()
   {
      return setAsNull;
   }

   // Note that this method is not really a versatile
   // compareTo method. If it is to be used for
   // for equality comparisons, the compare should have been
   // done via equals method.
   public int compareTo(Object o)
   {
      KeyValue other = (KeyValue) o;
      int retVal = name.compareTo(other.name);
      if (retVal != 0)
         return retVal;
      // Null values sort first. A null value against a non-null one gives -1, and two null values
      // under the same name give 0.
      if (value == null)
         return other.value == null ? 0 : -1;
      if (other.value == null)
         return 1;
      return value.compareTo(other.value);
   }

   /**
    * Matches compareTo, except that a non-null value compared with a null one gives -1 rather than
    * 1.
    */
   public int isSameAs(Object o)
   {
      KeyValue other = (KeyValue) o;
      int retVal = name.compareTo(other.name);
      if (retVal != 0)
         return retVal;
      
      if (value == null) {
    	  if (other.value == null)
    		  return 0;
    	  else
    	      return -1;
      }
      else {
    	  if (other.value == null)
    		  return -1;
    	  else
    	      return value.compareTo(other.value);
      }
   }

   public String toString()
   {
      return name + "=" + value +
                ",isKey=" + (isKey ? "Yes" : "No") +
                ",isRequired=" + (isRequired ? "Yes" : "No");
   }

   public String prettyPrint()
   {
      return name + " = " + value;
   }

   public int hashCode()
   {
      // The hash is cached, with -1 meaning not yet computed. No setter changes the name or the
      // value, so the cached hash stays valid.
      if (this.hashCode != -1)
      {
         return this.hashCode;
      }

      // For name a and a null value: 37*17 + 97 = 726.
      this.hashCode = 17;
      if (this.name != null)
      {
         this.hashCode = 37 * this.hashCode + this.name.hashCode();
      }
      if (this.value != null)
      {
         this.hashCode = 37 * this.hashCode + this.value.hashCode();
      }

      return this.hashCode;
   }
}
