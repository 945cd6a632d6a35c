// Stand-in for the upgrade host: its database connection and a start that loads UCMPlugin the way
// the host does, with the settings of a properties file.
package oracle.ias.mrua;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.ias.mrua.plugin.ucm.UCMPlugin;

public class MRUA
{
  /** A connection through MRUAConstants' driver and URL for the database type. */
  public static Connection testCustomerDatabaseConnection(String dbType, String user,
                                                          String password, String connectString,
                                                          boolean isSysUser)
    throws SQLException
  {
    String[] prefixes = {"ORACLE_", "MICROSOFT_", "IBM_", "POSTGRES_"};
    for (String prefix : prefixes)
    {
      try
      {
        if (MRUAConstants.class.getField(prefix + "TYPE").get(null).equals(dbType))
        {
          String url = (String)MRUAConstants.class.getField(prefix + "DRIVER_URL").get(null);
          return DriverManager.getConnection(url + connectString, user, password);
        }
      }
      catch (ReflectiveOperationException e)
      {
        throw new SQLException("No constants for " + prefix, e);
      }
    }
    throw new SQLException("Unknown database type " + dbType);
  }

  /**
   * Usage: MRUA settings.properties. Runs the precheck and, when it returns 0, the upgrade, and
   * exits with the last code.
   */
  public static void main(String[] args) throws IOException
  {
    System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(args[0]))
    {
      properties.load(in);
    }
    MRUAProperties env = new MRUAProperties(properties);
    UCMPlugin plugin = new UCMPlugin("UCMPlugin", "UCM", "SCHEMA",
                                     properties.getProperty("LogLevel"), env);
    int status = plugin.doPrecheck(env);
    System.out.println("doPrecheck returned " + status);
    if (status == 0)
    {
      status = plugin.doUpgrade(env);
      System.out.println("doUpgrade returned " + status);
      System.out.println(env.getCmdEnv().getPostUpgradeText());
    }
    System.exit(status);
  }
}
