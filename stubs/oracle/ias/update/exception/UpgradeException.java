// Stand-in for the update host's checked exception.
package oracle.ias.update.exception;

public class UpgradeException extends Exception
{
  public UpgradeException(String message)
  {
    super(message);
  }
}
