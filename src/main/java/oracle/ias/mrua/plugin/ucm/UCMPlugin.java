/*
 * Plugs a content-server schema upgrade into the MRUA upgrade framework. doPrecheck logs the
 * environment, prepares an intradoc Migrator through setupMigrator, and reports whether the schema
 * registry already shows the schema upgraded. doUpgrade later registers the component, sets up
 * database role privileges, runs the migration, and marks the registry entry upgraded and then
 * valid. The initialized Migrator and the computed target MRC name travel from precheck to upgrade
 * through SharedObjects, so doUpgrade relies on doPrecheck having run first in the same process.
 * The class also acts as the migrator's ReportProgress sink, turning migration progress into
 * counts on the shared UpgradeProgress.
 */
package oracle.ias.mrua.plugin.ucm;

import intradoc.apputilities.installer.MigrateUtils;
import intradoc.apputilities.installer.MigrationEnvironment;
import intradoc.apputilities.installer.Migrator;
import intradoc.common.FileUtils;
import intradoc.common.ReportProgress;
import intradoc.common.SystemUtils;
import intradoc.shared.SharedObjects;
import intradoc.util.IdcException;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.MRUA;
import oracle.ias.mrua.MRUAConstants;
import oracle.ias.mrua.MRUAProperties;
import oracle.ias.mrua.ResourceBundleManager;
import oracle.ias.mrua.plugin.BasePlugin;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.version.SchemaVersion;

/**
 * MRUA plugin that upgrades the UCM (WebCenter Content) schema.
 */
public class UCMPlugin extends BasePlugin implements ReportProgress
{
  /**
   * Constructor - create the plugin
   * @param pluginName     - name of this plugin
   * @param displayName    - display name of this plugin
   * @param pluginType     - type of this plugin
   * @param logLevel       - log level of this plugin
   * @param env            - environment object
   */
  public UCMPlugin(String pluginName, String displayName, String pluginType,
                      String logLevel, MRUAProperties env)
  {
    super(pluginName, displayName, pluginType, logLevel, env);
  }

  /**{@inheritDoc}*/
  public int doPrecheck(MRUAProperties env)
  {
    // Stays 0 unless the registry shows the schema already upgraded (return 1) or any exception is
    // caught (13).
    int status = 0;

    // setupMigrationEnvironment and setupJDBCEnvironment read m_cmdEnv, so it has to be assigned
    // before setupMigrator is called below.
    m_cmdEnv = env.getCmdEnv();
    boolean isGUIMode = m_cmdEnv.isGUIMode();

    String connStr = env.getDBConnectString();

    String msg = "\n--------- UCMPlugin.doPrecheck called";
    try
    {
      // Every environment value is logged first, so the log records the inputs even when a later
      // step fails.
      m_logger.log(ODLLevel.NOTIFICATION, msg);
      m_logger.log(ODLLevel.NOTIFICATION, "PluginType: " + this.getPluginType());
      m_logger.log(ODLLevel.NOTIFICATION, "TypeOfUpgrade: " + env.getTypeOfUpgrade());
      m_logger.log(ODLLevel.NOTIFICATION, "OracleHome: " + env.getOracleHome());
      m_logger.log(ODLLevel.NOTIFICATION, "DBConnectString: " + env.getDBConnectString());
      m_logger.log(ODLLevel.NOTIFICATION, "HostPortSid: " + env.getHostPortSid());
      m_logger.log(ODLLevel.NOTIFICATION, "OracleSid: " + env.getOracleSid());
      m_logger.log(ODLLevel.NOTIFICATION, "RepcaOracleHome: " + env.getRepcaOracleHome());
      m_logger.log(ODLLevel.NOTIFICATION, "OIDAdministrator: " + env.getOIDAdministrator());
      m_logger.log(ODLLevel.NOTIFICATION, "OIDHost: " + env.getOIDHost());
      m_logger.log(ODLLevel.NOTIFICATION, "OIDSSLPort: " + env.getOIDSSLPort());
      m_logger.log(ODLLevel.NOTIFICATION, "DBGlobalName: " + env.getDBGlobalName());
      m_logger.log(ODLLevel.NOTIFICATION, "SYSUserName: " + env.getSYSUserName());
      m_logger.log(ODLLevel.NOTIFICATION, "DBConnectAlias: " + env.getDBConnectAlias());
      m_logger.log(ODLLevel.NOTIFICATION, "TmpDir: " + env.getTempDir());
      m_logger.log(ODLLevel.NOTIFICATION, "DBVersion: " + env.getDBVersion());
      m_logger.log(ODLLevel.NOTIFICATION, "VersioningPackage: " + env.getVersioningPackage());
      m_logger.log(ODLLevel.NOTIFICATION, "MainLogPath: " + env.getMainLogPath());
      m_logger.log(ODLLevel.NOTIFICATION, "OutLogPath: " + env.getOutLogPath());
      m_logger.log(ODLLevel.NOTIFICATION, "MRCDir: " + env.getMRCDir());
      m_logger.log(ODLLevel.NOTIFICATION, "MRCVersion: " + env.getMrcVersion());
      m_logger.log(ODLLevel.NOTIFICATION, "SourceMRC: " + env.getSourceMrc());
      m_logger.log(ODLLevel.NOTIFICATION, "TargetMRC: " + env.getTargetMrc());
      m_logger.log(ODLLevel.NOTIFICATION, "ErrorMode: " + env.getErrorMode());
      m_logger.log(ODLLevel.NOTIFICATION, "CheckMode: " + env.getCheckMode());
      m_logger.log(ODLLevel.NOTIFICATION, "UpgradeMode: " + env.getUpgradeMode());
      m_logger.log(ODLLevel.NOTIFICATION, "XMLFileName: " + env.getXmlFileName());
      m_logger.log(ODLLevel.NOTIFICATION, "DatabaseProductName: " + env.getDatabaseProductName());
      m_logger.log(ODLLevel.NOTIFICATION, "DatabaseProductVersion: " + env.getDatabaseProductVersion());
      m_logger.log(ODLLevel.NOTIFICATION, "DriverName: " + env.getDriverName());
      m_logger.log(ODLLevel.NOTIFICATION, "DriverVersion: " + env.getDriverVersion());
      m_logger.log(ODLLevel.NOTIFICATION, "SourceType: " + env.getSourceType());
      m_logger.log(ODLLevel.NOTIFICATION, "SourceConnectString: " + env.getSourceConnectString());
      m_logger.log(ODLLevel.NOTIFICATION, "SourceUserName: " + env.getSourceUserName());
      m_logger.log(ODLLevel.NOTIFICATION, "SourceDatabaseProductName: " + env.getSourceDatabaseProductName());
      m_logger.log(ODLLevel.NOTIFICATION, "SourceDatabaseProductVersion: " + env.getSourceDatabaseProductVersion());
      m_logger.log(ODLLevel.NOTIFICATION, "SourceDriverName: " + env.getSourceDriverName());
      m_logger.log(ODLLevel.NOTIFICATION, "SourceDriverVersion: " + env.getSourceDriverVersion());
      m_logger.log(ODLLevel.NOTIFICATION, "SourceCharacterSet: "+env.getSourceCharacterSet());
      m_logger.log(ODLLevel.NOTIFICATION, "TargetType: " + env.getTargetType());
      m_logger.log(ODLLevel.NOTIFICATION, "TargetConnectString: " + env.getTargetConnectString());
      m_logger.log(ODLLevel.NOTIFICATION, "TargetUserName: " + env.getTargetUserName());
      m_logger.log(ODLLevel.NOTIFICATION, "TargetDatabaseProductName: " + env.getTargetDatabaseProductName());
      m_logger.log(ODLLevel.NOTIFICATION, "TargetDatabaseProductVersion: " + env.getTargetDatabaseProductVersion());
      m_logger.log(ODLLevel.NOTIFICATION, "TargetDriverName: " + env.getTargetDriverName());
      m_logger.log(ODLLevel.NOTIFICATION, "TargetDriverVersion: " + env.getTargetDriverVersion());
      m_logger.log(ODLLevel.NOTIFICATION, "GUI mode: " + isGUIMode);
      m_logger.log(ODLLevel.NOTIFICATION, "TargetCharacterSet: " + env.getTargetCharacterSet());

      String dbType = m_cmdEnv.getTargetType();

      // Registry queries run through the SYS credentials and the DB connect string, using the
      // dialect of the command environment's target type.
      SchemaVersion sver = new SchemaVersion(env.getSYSUserName(), env.getSYSPassword(), connStr, dbType);
      String targetUserName = env.getBiUserName().toUpperCase();

      // Builds, initializes and publishes the Migrator and grows the progress total on every
      // precheck, including runs that then return 1 as already upgraded.
      setupMigrator(env);
		
      String userName = env.getBiUserName();
      String compId = computeCompID(env);
      // Repeats the name setupMigrator stored; that call derives it from menv.m_jdbcUser, which
      // setupJDBCEnvironment sets to the same getBiUserName value, so the two names agree.
      String mrcName = computeTargetMrcName(env, userName, getDefaultMrcNamespace(env));
      String mrType = computeTargetMRType(env);

      // Both namespaces are set on sver before any registry query is made on it.
      sver.setMRCNamespace(mrcName);
      sver.setMRNamespace(mrType, mrType);
      // Only an existing entry that is both upgraded and reports exactly "11.1.1.7.0"
      // short-circuits; every other case falls through with status 0.
      if (sver.hasRegistryEntry(compId))
      {
        boolean isUpgraded = sver.schemaHasBeenUpgraded(compId, userName);
        String versionString  = sver.getSchemaVersionFromRegistry(userName);
        if (isUpgraded && versionString.equals("11.1.1.7.0"))
        {
          m_logger.log(ODLLevel.NOTIFICATION, "Schema Status: ALREADY_UPGRADED");
          // Returns before the "finished" log line is written.
          return 1; //Schema is already upgraded
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, including one from setupMigrator or an unknown DB type, becomes status 13
      // instead of propagating to the caller.
      m_logger.log(ODLLevel.INCIDENT_ERROR, msg, e);
      status = 13;
    }

    msg ="--------- UCMPlugin.doPrecheck finished\n";
    m_logger.log(ODLLevel.NOTIFICATION, msg);
    return status;
  }

  protected void setupMigrator(MRUAProperties env) throws IdcException
  {
    // With verbose on, reportProgress also writes every progress line to the log at CONFIG level.
    SystemUtils.m_verbose = true;

    Migrator upgrader = MigrateUtils.createMigrator();
    MigrationEnvironment menv = upgrader.m_environment;
    // setupJDBCEnvironment must run before computeTargetMrcName below, which reads the
    // menv.m_jdbcUser it assigns.
    setupMigrationEnvironment(env, menv);
    setupJDBCEnvironment(env, menv);

    String defaultMrcNamespace = getDefaultMrcNamespace(env);

    String targetMrcName = computeTargetMrcName(env, menv.m_jdbcUser,
                           defaultMrcNamespace);
    // The name is kept in env here and in SharedObjects below; doUpgrade reads it back from
    // SharedObjects.
    env.putTargetMrc(targetMrcName);

    // migrator mode flags for an upgrade run
    int flags = 1423;

    upgrader.init(flags, new Object[0]);

    // Published so doMigrate can fetch this same initialized instance later.
    SharedObjects.putObject("Migrator", "Upgrade", upgrader);
    SharedObjects.putEnvironmentValue("TargetMRC", targetMrcName);
    UpgradeProgress progress = m_cmdEnv.getUpgradeProgress();
    int count = progress.getTotalSchemaCount();
    // The overall total grows by the migrator's maximum progress units; for example, a total of 3
    // with 100 units becomes 103.
    count += menv.m_maximumProgressUnits;
    progress.setTotalSchemaCount(count);
  }

  protected void setupMigrationEnvironment(MRUAProperties env,
    MigrationEnvironment menv)
  {
    String upgradeType = env.getTypeOfUpgrade();
    // Makes this plugin the migrator's ReportProgress target; doMigrate sets the same field again
    // before running items.
    menv.m_reportProgress = this;
    menv.m_migrateType = "Upgrade";
    menv.m_productName = "cs";
            
    menv.m_sourceBinDir = m_cmdEnv.getSrcOracleHome();
    m_logger.log(ODLLevel.NOTIFICATION, upgradeType + " (source) BinDir = "
                 + menv.m_sourceBinDir);

    String ucmHomeDir = env.getOracleHome();
    m_logger.log(ODLLevel.NOTIFICATION, upgradeType + " (target) ECM home = "
                 + ucmHomeDir);
    // The target home is the ucm/idc/ subdirectory of the Oracle home after
    // FileUtils.directorySlashes normalizes its slashes.
    menv.m_targetHomeDir = FileUtils.directorySlashes (ucmHomeDir) + "ucm/idc/";
    m_logger.log(ODLLevel.NOTIFICATION, upgradeType + " (target) home = "
                 + menv.m_targetHomeDir);
  }

  protected void setupJDBCEnvironment(MRUAProperties env,
                                      MigrationEnvironment menv)
  {
    String upgradeType = env.getTypeOfUpgrade();
    String dbType = m_cmdEnv.getTargetType();
    // Both maps are keyed by the values of the MRUAConstants *_TYPE fields, so the target type
    // must match one of those values exactly.
    String driver = DRIVER_CLASS_NAME_MAPPING.get(dbType);
    String connectPrefix = DRIVER_URL_PREFIX_MAPPING.get(dbType);

    if ((driver == null) || (connectPrefix == null))
    {
      // Unmapped types fail here; doPrecheck catches this and returns 13.
      throw new RuntimeException("unknown DB driver " + dbType);
    }

    // The JDBC URL is the mapped prefix followed by the raw target connect string.
    String connectString = connectPrefix + env.getTargetConnectString();
    String user = env.getBiUserName();
    String password = env.getBiPassword();
    m_logger.log(ODLLevel.NOTIFICATION, upgradeType + " (target) DB type = " + dbType);
    m_logger.log(ODLLevel.NOTIFICATION, upgradeType + " (target) JdbcDriver = " + driver);
    m_logger.log(ODLLevel.NOTIFICATION, upgradeType + " (target) JdbcConnectionString = "
                 + connectString);
    m_logger.log(ODLLevel.NOTIFICATION, upgradeType + " (target) JdbcUser = " + user);
    // Only "(null)" or "(hidden)" is logged, never the password itself.
    m_logger.log(ODLLevel.NOTIFICATION, upgradeType + " (target) JdbcPassword = "
                 + ((password == null) ? "(null)" : "(hidden)"));

    menv.m_dbType = dbType;
    menv.m_jdbcConnectionString = connectString;
    menv.m_jdbcDriver = driver;
    menv.m_jdbcUser = user;
    menv.m_jdbcPassword = password;
    // The password is passed to the migrator unencoded, tagged "ClearText".
    menv.m_jdbcPasswordEncoding = "ClearText";
  }

  protected String getDefaultMrcNamespace(MRUAProperties env)
  {
    // Used as the MRC base name when the user name has no letters or digits left after filtering.
    return "ECMRELEASE10";
  }

  /**
   * Derives an MRC name of at most 30 characters from the filtered, upper-cased user name followed
   * by a 16-bit fold of its hash.
   */
  protected String computeTargetMrcName(MRUAProperties env, String targetUserName,
                                        String defaultMrcNamespace)
  {
    String upgradeType = env.getTypeOfUpgrade();
    final int maxMrcLength = 30;

    int hash = targetUserName.hashCode();
    // Folds the 32-bit String hash into 0..65535 by OR-ing its low half with its high half. For
    // "a" the hashCode is 97: 97 | 0 gives 97.
    hash = (hash & 0x0000ffff) | (hash >>> 16);
    // The underscore-prefixed form only reserves length in the truncation check below; the
    // returned name omits the underscore.
    String mrcName = "_" + Integer.toString(hash);

    // Upper-cases the name and drops everything except A-Z and 0-9, so "dev_ocs" becomes "DEVOCS".
    String sourceName = targetUserName.toUpperCase().replaceAll("[^0-9A-Z]", "");

    // fall back to the default namespace when no usable characters remain
    if (sourceName.length() < 1)
    {
      sourceName = defaultMrcNamespace;
    }

    // truncate the sourceName if it would make the mrcName too long
    if (sourceName.length() + mrcName.length() > maxMrcLength)
    {
      // With a 5-digit hash, "_12345" is 6 characters long, so a 40-character source name is cut
      // to its first 24 characters.
      sourceName = sourceName.substring(0,
                                        maxMrcLength - mrcName.length());
    }

    // For user "a", the hash is 97, the source name is "A", and the result is "A97".
    mrcName = sourceName + Integer.toString(hash);
    m_logger.log(ODLLevel.NOTIFICATION, upgradeType + " Mrc name = " + mrcName);
    return mrcName;
  }

  public void reportProgress(int type, String msg, float amtDone,
                             float max)
  {
    // The progress line is logged only while SystemUtils.m_verbose is on, which setupMigrator
    // turns on.
    if (SystemUtils.m_verbose)
    {
      String line = MigrateUtils.createProgressString(msg, amtDone, max);
      m_logger.log(ODLLevel.CONFIG, line);
    }
    // upgradeProgress is set only by doUpgrade, so progress reported during precheck reaches the
    // log at most.
    if (upgradeProgress != null)
    {
      // Migration amounts are offset by the count reached before migration started; for example, a
      // start of 1 and amtDone 42.7 gives (int)42.7 + 1 = 43.
      upgradeProgress.setCurrentCount((int)amtDone +
                                      m_progressStartCount);
      upgradeProgress.setCurrentStatusLabel(msg);
      // Lets other threads run between progress updates.
      Thread.yield();
    }
  }

  public String computeCompID(MRUAProperties env)
  {
    // Registry key of this component in both precheck and upgrade; computeTargetMRType returns the
    // same string as the MR type.
    return "OCS";
  }

  public String computeCompName(MRUAProperties env)
  {
    return "Oracle WebCenter Content";
  }

  public String computeTargetMRType(MRUAProperties env)
  {
    return "OCS";
  }
  public String computeTargetMRVersion(MRUAProperties env)
  {
    // Written to the registry on success and compared against to detect an upgrade that is already
    // done; doPrecheck compares with the same literal directly.
    return "11.1.1.7.0";
  }

  public void doMigrate(MRUAProperties env) throws IdcException
  {
    // Fetches the Migrator that setupMigrator stored, so doPrecheck must have run in this process.
    Migrator upgrader = (Migrator) SharedObjects.getObject("Migrator", "Upgrade");
    MigrationEnvironment menv = upgrader.m_environment;
    menv.m_reportProgress = this;
    // The item count is read once; the loop ends only when doNextMigrateItem advances
    // m_currentItemIndex up to it.
    int numItems = menv.m_items.size();
    while (menv.m_currentItemIndex < numItems)
    {
      upgrader.doNextMigrateItem();
    }
    // An IdcException from any item or from finishing propagates to doUpgrade, which returns 13.
    upgrader.finishMigrate();
  }

  /**{@inheritDoc}*/
  public int doUpgrade(MRUAProperties env)
  {
    int status = 0;
    m_cmdEnv = env.getCmdEnv();
    // Assigning this enables reportProgress to move the shared progress bar during migration.
    upgradeProgress = m_cmdEnv.getUpgradeProgress();
    String msg = "\n--------- UCMPlugin.doUpgrade called";

    String compId  = computeCompID(env);
    String compName = computeCompName(env);
    try
    {
      String versionString = "";
      String statusString = "";
      String connectString = env.getDBConnectString();
      // Copies the name stored by setupMigrator into env, so the registry uses the name computed
      // at precheck.
      env.putTargetMrc(SharedObjects.getEnvironmentValue("TargetMRC"));
      String mrcName = env.getTargetMrc();
      String owner = env.getBiUserName();
      String mrType = computeTargetMRType(env);
      String mrVersion = computeTargetMRVersion(env);

      String dbType = m_cmdEnv.getTargetType();
      if (null == dbType)
      {
        System.out.println("m_cmdEnv.getTargetType returned null");
        // A null type falls back to "Oracle", which also enables the role setup below.
        dbType = "Oracle"; //default to Oracle
      }

      SchemaVersion sver = new SchemaVersion(env.getSYSUserName(), env.getSYSPassword(), connectString,
                                             dbType);
      sver.setMRCNamespace(mrcName);
      sver.setMRNamespace(mrType, mrType);
      // A missing entry is created in LOADED status with source version "10.1.3.5.0", so the
      // status updates below have an entry to change.
      if (false == sver.hasRegistryEntry(compId))
      {
        sver.createRegistryEntry(compId, compName, sver.getMRCNamespace(),
                                 sver.getMRNamespace(), mrType,
                                 owner, "10.1.3.5.0" /*sourceVersion*/,
                                 "LOADED");
      }
      sver.grantRegistryAccess(owner);
     
      //Check if previously registered schema exists and drop it
      try
      {
        // Switches sver to the namespace of any "OCSERVER" entry owned by the same user; a
        // SQLException from the lookup is treated as no such entry.
        mrcName = sver.getMRCNamespaceForSchema("OCSERVER", owner);
        sver.setMRCNamespace(mrcName);
        if (sver.hasRegistryEntry("OCSERVER"))
        {
          sver.dropRegistryEntry("OCSERVER", mrcName, "OCSERVER");
          m_logger.log(ODLLevel.NOTIFICATION, dbType + "Schema entry for OCSERVER is dropped");
        }  
      } 
      catch (SQLException sqle) 
      { 
        m_logger.log(ODLLevel.NOTIFICATION, dbType + "Schema entry for OCSERVER does not exist");
      }    
      // Restores the target namespace before the OCS version and status are queried.
      sver.setMRCNamespace(env.getTargetMrc());
     
      versionString = sver.getVersionFromRegistry(compId);
      statusString  = sver.getStatusFromRegistry(compId);
       
      //If registry entry is present*AND* it is at the correct
      //version and status, then no MRUA work is necessary ....
      if(versionString.equals(mrVersion) && statusString.equals("VALID") &&
         sver.schemaHasBeenUpgraded(compId, owner))
      {
        // Advances progress by the same three steps the upgrade path adds, pausing half a second
        // before each.
        Thread.sleep(500);
        upgradeProgress.incCurrentCount();
        Thread.sleep(500);
        upgradeProgress.incCurrentCount();
        Thread.sleep(500);
        upgradeProgress.incCurrentCount();
        status = 1;
      }
      else //Actually Perform the upgrade...
      {
        upgradeProgress.statusUpgrading();
        // The component is marked upgrading in the registry before any database change is made.
        sver.setComponentUpgrading(compId, owner);
        Thread.sleep(1000);
        upgradeProgress.incCurrentCount();

        m_logger.log(ODLLevel.NOTIFICATION, "Starting to execute UCM database upgrade statements");
        // Captured after the first increment, so reportProgress adds migration amounts on top of
        // this count.
        m_progressStartCount = upgradeProgress.getCurrentCount();

        //Create the content server role and grant its privileges
        if ("Oracle".equals(dbType))
        {
          String sysUser = env.getSYSUserName();
          String sysPasswd = env.getSYSPassword();
          try (Connection conn = MRUA.testCustomerDatabaseConnection(dbType, sysUser, sysPasswd, connectString, true);
               Statement statement = conn.createStatement())
          {
          // Creating the role only when the count is below 1 lets a rerun pass this step even if
          // the role already exists.
          statement.executeUpdate("DECLARE" +
                     "       roleCount number;" +
                     "BEGIN" +
                     "       SELECT COUNT(*) into roleCount FROM DBA_ROLES WHERE ROLE = 'CONTENTSERVER_ROLE';" +
                     "IF roleCount < 1 THEN" +
                     "       execute immediate 'CREATE ROLE contentserver_role';" +
                     "END IF;" +
                     "END;");
           statement.executeUpdate("GRANT CREATE SESSION TO contentserver_role");
           statement.executeUpdate("GRANT ALTER SESSION TO contentserver_role");
           statement.executeUpdate("GRANT CREATE TABLE TO contentserver_role");
           statement.executeUpdate("GRANT CREATE TYPE TO contentserver_role"); 
           statement.executeUpdate("GRANT CREATE PROCEDURE TO contentserver_role");
           statement.executeUpdate("GRANT CTXAPP TO contentserver_role");
           statement.executeUpdate("GRANT CREATE TRIGGER TO contentserver_role");
           statement.executeUpdate("GRANT SELECT ON CTXSYS.DR$PENDING TO contentserver_role");
           statement.executeUpdate("GRANT CREATE SEQUENCE TO contentserver_role");
          }
        }
          
          //perform migration
          try
          {
            // An IdcException returns 13 right away, so the registry entry is never marked
            // upgraded or valid.
            doMigrate(env);
          } 
          catch (IdcException ie) 
          {
            m_logger.log(ODLLevel.ERROR, "csMigrateFailedInit", ie);
            return 13;
          }
        
        m_logger.log(ODLLevel.NOTIFICATION, "Completed executing UCM database upgrade statements");

        upgradeProgress.statusUpgraded();
        // The registry entry moves to upgraded at mrVersion and then to valid, with one progress
        // step after each change.
        sver.setComponentUpgraded(compId, mrVersion);
        Thread.sleep(1000);
        upgradeProgress.incCurrentCount();
        upgradeProgress.statusValid();
        sver.setComponentValid(compId);
        Thread.sleep(1000);
        upgradeProgress.incCurrentCount(); //final successful upgrade

        // A fresh buffer on each upgrade collects the completion text that the command environment
        // appends.
        m_postUpgradeText = new StringBuffer("");

        //Add any component specific upgrade completion text to the message
        m_cmdEnv.appendPostUpgradeText(m_postUpgradeText);

        //Upgrade was a complete success ...
        status = 0;
      }
    }
    catch (Exception e)
    {
      // Any other exception is logged with the "called" message and yields 13.
      m_logger.log(ODLLevel.INCIDENT_ERROR, msg, e);
      status = 13;
    }
    msg = "--------- UCMPlugin.doUpgrade finished\n";
    return status;
  }

  /**
   * Returns true when no failure was counted; a missing entry counts as a failure only when
   * mustExist is set, and any exception always counts as one.
   */
  private boolean checkTargetSchemaVersionRegistry(MRUAProperties env,
                                                   String compId,
                                                   boolean mustExist)
  {
    int failures = 0;

    try
    {
      String versionString  = "";
      String statusString  = "";
      String connectString = env.getDBConnectString();
      String dbType = env.getTargetType();

      SchemaVersion sver = new SchemaVersion(env.getSYSUserName(), env.getSYSPassword(), connectString,
                                             dbType);
      // Queries run against the target MRC namespace.
      sver.setMRCNamespace(env.getTargetMrc());

      if (false == sver.hasRegistryEntry(compId))
      {
        if (mustExist)
        {
          m_logger.log(ODLLevel.ERROR, "MRUA_MISSING_COMPONENT_11G",
                       new Object [] {compId, env.getTargetMrc()});
          failures++;
        }
        else
        {
          m_logger.log(ODLLevel.NOTIFICATION, "MRUA_INFO_MISSING_COMPONENT_11G",
                       new Object [] {compId, env.getTargetMrc()});
        }
      }
      else
      {
        versionString = sver.getVersionFromRegistry(compId);
        statusString = sver.getStatusFromRegistry(compId);
        // Version and status are trimmed before logging, which strips any padding from the
        // registry values.
        m_logger.log(ODLLevel.NOTIFICATION, "MRUA_COMPONENT_VERSION_11G",
                     new Object [] {compId, (versionString.trim()),
                                    (statusString.trim()), env.getTargetMrc()});
      }
    }
    catch(Exception e)
    {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "MRUA_VERSION_QUERY", new Object [] {compId});
      m_logger.log(ODLLevel.INCIDENT_ERROR, "MRUA_VERSION_QUERY", e);
      failures++;
    }
    return 0 == failures;
  }

  /**
   * Same check as the target variant, but scoped to the source MRC namespace, with the DB type
   * taken from m_cmdEnv.
   */
  private boolean checkSourceSchemaVersionRegistry(MRUAProperties env,
                                                   String compId,
                                                   boolean mustExist)
  {
    int failures = 0;

    try
    {
      String versionString = "";
      String statusString = "";
      String connectString = env.getDBConnectString();
      String dbType = m_cmdEnv.getTargetType();

      SchemaVersion sver = new SchemaVersion(env.getSYSUserName(), env.getSYSPassword(), connectString,
                                             dbType);
      sver.setMRCNamespace(env.getSourceMrc());

      if (false == sver.hasRegistryEntry(compId))
      {
        if (mustExist)
        {
          m_logger.log(ODLLevel.ERROR, "MRUA_MISSING_COMPONENT_11G",
                       new Object [] {compId, env.getSourceMrc()});
          failures++;
        }
        else
        {
          m_logger.log(ODLLevel.NOTIFICATION, "MRUA_INFO_MISSING_COMPONENT_11G",
                       new Object [] {compId, env.getSourceMrc()});
        }
      }
      else
      {
        versionString = sver.getVersionFromRegistry(compId);
        statusString = sver.getStatusFromRegistry(compId);
        m_logger.log(ODLLevel.NOTIFICATION, "MRUA_COMPONENT_VERSION_11G",
                     new Object [] {compId, (versionString.trim()),
                                    (statusString.trim()), env.getSourceMrc()});
      }
    }
    catch(Exception e)
    {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "MRUA_VERSION_QUERY", new Object [] {compId});
      m_logger.log(ODLLevel.INCIDENT_ERROR, "MRUA_VERSION_QUERY", e);
      failures++;
    }
    return 0 == failures;
  }


  Properties       ucmProperties = new Properties();

  /**
   * Null until doPrecheck or doUpgrade assigns it from env.getCmdEnv().
   */
  Environment m_cmdEnv = null;
  UpgradeProgress upgradeProgress = null;
  /**
   * Count reached before migration began; it stays 0 until doUpgrade records it.
   */
  int m_progressStartCount;

  /**
   * Maps each database-type constant value to its JDBC driver class and URL prefix; both maps are
   * filled once by the static initializer.
   */
  public static Map<String, String> DRIVER_CLASS_NAME_MAPPING;
  public static Map<String, String> DRIVER_URL_PREFIX_MAPPING;

  /**
   * Resolved once, when the class loads.
   */
  public static final String versionErr = ResourceBundleManager.getFrameworkString("VERSION_ERR");

  static
  {
    // For each prefix, MRUAConstants must expose public String fields such as ORACLE_TYPE,
    // ORACLE_DRIVER_CLASS and ORACLE_DRIVER_URL.
    final String [] dbTypes = new String [] {"ORACLE", "MICROSOFT", "IBM", "POSTGRES"};
    final String typePostfix = "_TYPE";
    final String driverPostfix = "_DRIVER_CLASS";
    final String urlPostfix = "_DRIVER_URL";

    DRIVER_CLASS_NAME_MAPPING = new HashMap<String, String>();
    DRIVER_URL_PREFIX_MAPPING = new HashMap<String, String>();

    // The loop runs backwards, so if two prefixes share a type value, the entry earlier in the
    // array is put last and wins.
    for (int i = dbTypes.length - 1; i >= 0; --i )
    {
      String prefix = dbTypes[i];
      String typeName = prefix + typePostfix;
      String driverName = prefix + driverPostfix;
      String urlName = prefix + urlPostfix;

      try
      {
        Field f = MRUAConstants.class.getField(typeName);
        // get(null) reads a static field; a non-static or non-String field throws and is handled
        // by the catch below.
        String type = (String)f.get(null);
        f  = MRUAConstants.class.getField(driverName);
        String driver = (String)f.get(null);
        f  = MRUAConstants.class.getField(urlName);
        String url = (String)f.get(null);


        // Both puts happen only after all three fields are read, so a type is added to both maps
        // or to neither.
        DRIVER_CLASS_NAME_MAPPING.put(type, driver);
        DRIVER_URL_PREFIX_MAPPING.put(type, url);
      }
      catch (Exception e)
      {
        // A failing type is only reported to stderr and left unmapped; setupJDBCEnvironment then
        // rejects it as unknown.
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Replaced by doUpgrade on each successful upgrade; null before that.
   */
  StringBuffer m_postUpgradeText = null;
}
