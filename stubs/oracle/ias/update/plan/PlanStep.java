// Stand-in for the update host's plan entry, read from a properties file: ComponentName,
// ComponentOracleHome and, for each schema tag, <tag>.ConnectString, <tag>.DatabaseType,
// <tag>.DBAName, <tag>.DBAPassword, <tag>.SchemaName and <tag>.SchemaPassword.
package oracle.ias.update.plan;

import java.util.Properties;

public class PlanStep
{
  private Properties m_properties;

  public PlanStep(Properties properties)
  {
    m_properties = properties;
  }

  public String getValue(String key)
  {
    return m_properties.getProperty(key);
  }
}
