/*
 * Unchecked, so callers need not declare it. Its four constructors pass a message and a cause
 * straight to RuntimeException.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

/**
 * This exception is thrown when parsing formatted dates.
 */
public class IllegalTimeFormatException extends RuntimeException
{
   public IllegalTimeFormatException()
   {
   }

   public IllegalTimeFormatException(String arg0, Throwable arg1)
   {
      super(arg0, arg1);
   }

   public IllegalTimeFormatException(String arg0)
   {
      super(arg0);
   }

   public IllegalTimeFormatException(Throwable arg0)
   {
      super(arg0);
   }

}
