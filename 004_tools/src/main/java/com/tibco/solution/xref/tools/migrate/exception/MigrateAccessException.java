/*
 * Unchecked exception with the four usual RuntimeException constructors, so methods can throw it
 * without declaring it in a throws clause.
 */
package com.tibco.solution.xref.tools.migrate.exception;

public class MigrateAccessException
  extends RuntimeException
{
  public MigrateAccessException() {}
  
  public MigrateAccessException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public MigrateAccessException(String message)
  {
    super(message);
  }
  
  public MigrateAccessException(Throwable cause)
  {
    super(cause);
  }
}
