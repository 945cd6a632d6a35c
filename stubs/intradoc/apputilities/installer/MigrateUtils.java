// Stand-in for the migration engine's factory and progress text.
package intradoc.apputilities.installer;

public class MigrateUtils
{
  public static Migrator createMigrator()
  {
    return new Migrator();
  }

  /** One line such as "msg (3/5)". */
  public static String createProgressString(String msg, float amtDone, float max)
  {
    return msg + " (" + (int)amtDone + "/" + (int)max + ")";
  }
}
