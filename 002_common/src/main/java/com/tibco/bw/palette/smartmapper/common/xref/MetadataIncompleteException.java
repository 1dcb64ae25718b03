/*
 * An XRefException subtype carrying only a message, so XRefException handlers also catch it.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

public class MetadataIncompleteException extends XRefException
{
   public MetadataIncompleteException(String s)
   {
      super(s);
   }
}
