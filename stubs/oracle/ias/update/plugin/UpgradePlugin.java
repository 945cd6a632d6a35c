// Stand-in for the update host's plug-in base class, with a start that loads the plug-in that a
// plan file names the way the host does.
package oracle.ias.update.plugin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import oracle.ias.update.exception.UpgradeException;
import oracle.ias.update.plan.PlanFile;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plan.PlanValue;
import oracle.ias.version.SchemaVersion;

public abstract class UpgradePlugin
{
  public enum PluginStatus
  {
    SUCCESS, FAILURE, ALREADY_UPGRADED
  }

  /** Logs the keys of the plug-in's message bundle, <plug-in class>Bundle, as their text. */
  protected Logger m_logger;
  private PlanStep m_step;
  private ResourceBundle m_bundle;

  public UpgradePlugin(PlanStep step)
  {
    m_step = step;
    m_bundle = ResourceBundle.getBundle(getClass().getName() + "Bundle", Locale.getDefault(),
                                        getClass().getClassLoader());
    m_logger = Logger.getLogger(getClass().getName());
    m_logger.setResourceBundle(m_bundle);
  }

  public abstract PluginStatus examine();

  public abstract PluginStatus upgrade();

  public void validate(PlanValue value) throws UpgradeException
  {
  }

  public String getComponentName()
  {
    return m_step.getValue("ComponentName");
  }

  public String getComponentOracleHome()
  {
    return m_step.getValue("ComponentOracleHome");
  }

  public String getConnectionString(String tag) throws UpgradeException
  {
    return getSchemaValue(tag, "ConnectString");
  }

  public String getDatabaseType(String tag) throws UpgradeException
  {
    return getSchemaValue(tag, "DatabaseType");
  }

  public String getDBAName(String tag) throws UpgradeException
  {
    return getSchemaValue(tag, "DBAName");
  }

  public String getSchemaName(String tag) throws UpgradeException
  {
    return getSchemaValue(tag, "SchemaName");
  }

  public String getSchemaPassword(String tag) throws UpgradeException
  {
    return getSchemaValue(tag, "SchemaPassword");
  }

  /** A connection as the DBA; only the Oracle type puts "@" after the URL prefix. */
  public Connection getDBAConnection(String tag) throws UpgradeException, SQLException
  {
    String dbType = getDatabaseType(tag);
    String[][] types = {{SchemaVersion.ORACLE_DATABASE_TYPE, SchemaVersion.ORACLE_DRIVER_URL + "@"},
                        {SchemaVersion.MICROSOFT_DATABASE_TYPE, SchemaVersion.MICROSOFT_DRIVER_URL},
                        {SchemaVersion.IBM_DATABASE_TYPE, SchemaVersion.IBM_DRIVER_URL},
                        {SchemaVersion.POSTGRES_DATABASE_TYPE, SchemaVersion.POSTGRES_DRIVER_URL}};
    for (String[] type : types)
    {
      if (type[0].equals(dbType))
      {
        return DriverManager.getConnection(type[1] + getConnectionString(tag), getDBAName(tag),
                                           getSchemaValue(tag, "DBAPassword"));
      }
    }
    throw new UpgradeException("Unknown database type " + dbType + " for " + tag);
  }

  public void setProgressPercent(int percent)
  {
    System.out.println("Progress " + percent + "%");
  }

  public void setProgressText(String text)
  {
    System.out.println("Progress: " + text);
  }

  public String getPluginsString(String key, Object[] args)
  {
    return MessageFormat.format(m_bundle.getString(key), args);
  }

  private String getSchemaValue(String tag, String name) throws UpgradeException
  {
    String value = m_step.getValue(tag + "." + name);
    if (value == null)
    {
      throw new UpgradeException("The plan has no " + tag + "." + name);
    }
    return value;
  }

  /**
   * Usage: UpgradePlugin plan.properties. Builds the plug-in class that PluginClass names, then
   * runs validate on DomainDir, examine and, when examine says SUCCESS, upgrade.
   */
  public static void main(String[] args) throws Exception
  {
    System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(args[0]))
    {
      properties.load(in);
    }
    UpgradePlugin plugin = (UpgradePlugin)Class.forName(properties.getProperty("PluginClass"))
      .getConstructor(PlanStep.class).newInstance(new PlanStep(properties));
    try
    {
      plugin.validate(new PlanFile(properties.getProperty("DomainDir")));
    }
    catch (UpgradeException e)
    {
      System.out.println("validate failed: " + e.getMessage());
      System.exit(1);
    }
    System.out.println("validate passed");
    PluginStatus status = plugin.examine();
    System.out.println("examine returned " + status);
    if (status == PluginStatus.SUCCESS)
    {
      status = plugin.upgrade();
      System.out.println("upgrade returned " + status);
    }
    System.exit((status == PluginStatus.FAILURE) ? 1 : 0);
  }
}
