// Stand-in for the migration engine's checked exception.
package intradoc.util;

public class IdcException extends Exception
{
  public IdcException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
