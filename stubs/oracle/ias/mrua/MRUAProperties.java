// Stand-in for the upgrade host's settings: a properties file, read through one getter for each
// setting that the plug-ins ask for, under the key that doPrecheck logs for it.
package oracle.ias.mrua;

import java.util.Properties;

import oracle.ias.upgrade.Environment;

public class MRUAProperties
{
  private Properties m_properties;
  private Environment m_cmdEnv;

  public MRUAProperties(Properties properties)
  {
    m_properties = properties;
    m_cmdEnv = new Environment(properties);
  }

  public Environment getCmdEnv()
  {
    return m_cmdEnv;
  }

  public void putTargetMrc(String targetMrc)
  {
    m_properties.setProperty("TargetMRC", targetMrc);
  }

  public String getTypeOfUpgrade()
  {
    return m_properties.getProperty("TypeOfUpgrade");
  }

  public String getOracleHome()
  {
    return m_properties.getProperty("OracleHome");
  }

  public String getDBConnectString()
  {
    return m_properties.getProperty("DBConnectString");
  }

  public String getHostPortSid()
  {
    return m_properties.getProperty("HostPortSid");
  }

  public String getOracleSid()
  {
    return m_properties.getProperty("OracleSid");
  }

  public String getRepcaOracleHome()
  {
    return m_properties.getProperty("RepcaOracleHome");
  }

  public String getOIDAdministrator()
  {
    return m_properties.getProperty("OIDAdministrator");
  }

  public String getOIDHost()
  {
    return m_properties.getProperty("OIDHost");
  }

  public String getOIDSSLPort()
  {
    return m_properties.getProperty("OIDSSLPort");
  }

  public String getDBGlobalName()
  {
    return m_properties.getProperty("DBGlobalName");
  }

  public String getSYSUserName()
  {
    return m_properties.getProperty("SYSUserName");
  }

  public String getDBConnectAlias()
  {
    return m_properties.getProperty("DBConnectAlias");
  }

  public String getTempDir()
  {
    return m_properties.getProperty("TmpDir");
  }

  public String getDBVersion()
  {
    return m_properties.getProperty("DBVersion");
  }

  public String getVersioningPackage()
  {
    return m_properties.getProperty("VersioningPackage");
  }

  public String getMainLogPath()
  {
    return m_properties.getProperty("MainLogPath");
  }

  public String getOutLogPath()
  {
    return m_properties.getProperty("OutLogPath");
  }

  public String getMRCDir()
  {
    return m_properties.getProperty("MRCDir");
  }

  public String getMrcVersion()
  {
    return m_properties.getProperty("MRCVersion");
  }

  public String getSourceMrc()
  {
    return m_properties.getProperty("SourceMRC");
  }

  public String getTargetMrc()
  {
    return m_properties.getProperty("TargetMRC");
  }

  public String getErrorMode()
  {
    return m_properties.getProperty("ErrorMode");
  }

  public String getCheckMode()
  {
    return m_properties.getProperty("CheckMode");
  }

  public String getUpgradeMode()
  {
    return m_properties.getProperty("UpgradeMode");
  }

  public String getXmlFileName()
  {
    return m_properties.getProperty("XMLFileName");
  }

  public String getDatabaseProductName()
  {
    return m_properties.getProperty("DatabaseProductName");
  }

  public String getDatabaseProductVersion()
  {
    return m_properties.getProperty("DatabaseProductVersion");
  }

  public String getDriverName()
  {
    return m_properties.getProperty("DriverName");
  }

  public String getDriverVersion()
  {
    return m_properties.getProperty("DriverVersion");
  }

  public String getSourceType()
  {
    return m_properties.getProperty("SourceType");
  }

  public String getSourceConnectString()
  {
    return m_properties.getProperty("SourceConnectString");
  }

  public String getSourceUserName()
  {
    return m_properties.getProperty("SourceUserName");
  }

  public String getSourceDatabaseProductName()
  {
    return m_properties.getProperty("SourceDatabaseProductName");
  }

  public String getSourceDatabaseProductVersion()
  {
    return m_properties.getProperty("SourceDatabaseProductVersion");
  }

  public String getSourceDriverName()
  {
    return m_properties.getProperty("SourceDriverName");
  }

  public String getSourceDriverVersion()
  {
    return m_properties.getProperty("SourceDriverVersion");
  }

  public String getSourceCharacterSet()
  {
    return m_properties.getProperty("SourceCharacterSet");
  }

  public String getTargetType()
  {
    return m_properties.getProperty("TargetType");
  }

  public String getTargetConnectString()
  {
    return m_properties.getProperty("TargetConnectString");
  }

  public String getTargetUserName()
  {
    return m_properties.getProperty("TargetUserName");
  }

  public String getTargetDatabaseProductName()
  {
    return m_properties.getProperty("TargetDatabaseProductName");
  }

  public String getTargetDatabaseProductVersion()
  {
    return m_properties.getProperty("TargetDatabaseProductVersion");
  }

  public String getTargetDriverName()
  {
    return m_properties.getProperty("TargetDriverName");
  }

  public String getTargetDriverVersion()
  {
    return m_properties.getProperty("TargetDriverVersion");
  }

  public String getTargetCharacterSet()
  {
    return m_properties.getProperty("TargetCharacterSet");
  }

  public String getSYSPassword()
  {
    return m_properties.getProperty("SYSPassword");
  }

  public String getBiUserName()
  {
    return m_properties.getProperty("BiUserName");
  }

  public String getBiPassword()
  {
    return m_properties.getProperty("BiPassword");
  }
}
