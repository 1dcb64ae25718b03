/*
 * Unchecked exception with the four usual RuntimeException constructors, so methods can throw it
 * without declaring it in a throws clause.
 */
package com.tibco.solution.xref.tools.migrate.exception;

public class MigrateNoteSameException
  extends RuntimeException
{
  public MigrateNoteSameException() {}
  
  public MigrateNoteSameException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public MigrateNoteSameException(String message)
  {
    super(message);
  }
  
  public MigrateNoteSameException(Throwable cause)
  {
    super(cause);
  }
}
