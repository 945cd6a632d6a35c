package oracle.ias.update.plugin.ucm;

import intradoc.apputilities.installer.MigrateUtils;
import intradoc.apputilities.installer.MigrationEnvironment;
import intradoc.apputilities.installer.Migrator;
import intradoc.common.FileUtils;
import intradoc.common.ReportProgress;
import intradoc.common.SystemUtils;
import intradoc.shared.SharedObjects;
import intradoc.util.IdcException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.update.exception.UpgradeException;
import oracle.ias.update.plan.PlanFile;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plan.PlanValue;
import oracle.ias.update.plugin.UpgradePlugin;
import oracle.ias.version.SchemaVersion;

/**
 * Implements UCM/Repository upgrade logic.
 * 
 * This class implements a derived class of {@link UpgradePlugin} to provide upgrade
 * functionality for the UCM component.  It implements the two methods defined by
 * {@link UpgradePlugin}, which are {@link #examine } and {@link #upgrade }.
 * 
 * @see UpgradePlugin
 */
public class UCMUpdatePlugin extends UpgradePlugin implements ReportProgress
{
  /**
   * Constructor.
   * 
   * Forwards the provided {@link PlanStep} to the {@link UpgradePlugin} class
   * and sets up the product and schema names from the component name.
   * 
   * @param step 
   *   The {@link PlanStep} that was constructed from the UCM Plan XML entry.
   */
  public UCMUpdatePlugin(PlanStep step)
  {
    super(step);
    m_compName = this.getComponentName();
    // Names starting with UCM map to the cs product, and UCMSEARCH also switches to the
    // OCSSEARCH tag and registry-only mode. Any name other than these and URM leaves m_productName
    // and m_compFullName null and the tag unchanged.
    if(m_compName.startsWith("UCM"))
    {
      m_productName = "cs";
      m_compFullName = "Oracle WebCenter Content Server";
      
      if(m_compName.equals("UCMSEARCH"))
      {
        m_isUpdateRegistoryOnly = true;
        SCHEMA_NAME_TAG = "OCSSEARCH";
        m_productName = "ocssearch";
        m_compFullName = "Oracle WebCenter Content Server Search Only";
      }
    }
    else if(m_compName.equals("URM"))
    {
      SCHEMA_NAME_TAG = "URMSERVER";
      m_productName = "urm";
      m_compFullName = "Oracle WebCenter Content: Records";
    }
  }
  
  
  /**
   * Determine schema version.
   * 
   * This routine performs the following operations in order to determine
   * whether the component needs to be upgraded: <br/>
     (1) Checks that the schema version starts with 11 and is not higher than
         11.1.1.7.0.  If not, an invalid schema version has been encountered,
         an error is reported and PluginStatus.FAILURE is returned.
     (2) Checks that component has already been upgraded.  If yes, then no
         upgrade is necessary and PluginStatus.ALREADY_UPGRADED is returned.
     (3) Otherwise the migrator is set up and PluginStatus.SUCCESS is returned.
   *
   * @return {@link UpgradePlugin.PluginStatus}
   *   PluginStatus.SUCCESS:  Proceed with upgrade.
   *   PluginStatus.ALREADY_UPGRADED:  No upgrade necessary.
   *   PluginStatus.FAILURE:  Invalid schema version encountered.
   *                                    
   */
  @Override
  public PluginStatus examine()
  {
    try
    {
      // Make sure the RCU connect info has been supplied
      getConnectionString(SCHEMA_NAME_TAG);
      getDBAName(SCHEMA_NAME_TAG);
      String schemaName = getSchemaName(SCHEMA_NAME_TAG);
      
      SchemaVersion sver = new SchemaVersion(getDBAConnection(SCHEMA_NAME_TAG));
      
      // Determine registry component ID
      String compID = SCHEMA_NAME_TAG;
      String mrcName = "";
      boolean hasRegistryEntry = true;
      try
      {
        mrcName = sver.getMRCNamespaceForSchema(compID, schemaName);
        sver.setMRCNamespace(mrcName);
      }
      catch(SQLException sqle)
      {
        hasRegistryEntry = false;
      }      
      sver.setMRNamespace(SCHEMA_NAME_TAG, SCHEMA_NAME_TAG);
      
      // compID switches to the old-style component name only when an entry exists under it. If
      // that lookup succeeds but finds no entry, compID stays SCHEMA_NAME_TAG and the checks below
      // run against it.
      if(!hasRegistryEntry || !sver.hasRegistryEntry(compID))
      {
        // See if an old-style registry entry still exist.
        m_logger.log(ODLLevel.NOTIFICATION, "UCM_REGISTRY_NOT_FOUND", compID);
        
        try
        {
          mrcName = sver.getMRCNamespaceForSchema(m_compName, schemaName);
          sver.setMRCNamespace(mrcName);
          if(sver.hasRegistryEntry(m_compName))
          {
            // Found old-style registry id
            compID = m_compName;
          }
        }
        catch(SQLException sqle)
        {
          // No registry entry, cannot upgrade!            
          m_logger.log(ODLLevel.NOTIFICATION, "UCM_REGISTRY_NOT_FOUND", m_compName);
          return PluginStatus.FAILURE;            
        }
      }
      
      boolean isUpgraded = sver.schemaHasBeenUpgraded(compID, schemaName);
      // The version is compared as a string. Anything not starting with "11" fails; otherwise
      // ordering goes character by character, so "11.1.1.6.0" passes and "11.1.1.8.0" is rejected.
      // Only exactly "11.1.1.7.0" with the upgraded flag counts as already upgraded; a lower
      // version is upgraded even if flagged.
      String versionString = sver.getSchemaVersionFromRegistry(schemaName);
    
      // If its schema version is 11.x.x.x up to 11.1.1.7.0, then it is a valid UCM/URM schema to upgrade
      // Any other version is a bad schema and returns a failure
      if((false == versionString.startsWith("11")) ||
         (versionString.compareTo("11.1.1.7.0") > 0))
      {
        // This is a UCM/URM schema that cannot be upgraded to 11g
        m_logger.log(ODLLevel.NOTIFICATION, "UCM_INVALID_SCHEMA_VERSION", versionString);
        return PluginStatus.FAILURE;
      }
      else if(isUpgraded && versionString.equals("11.1.1.7.0"))
      {
          // This is a UCM/URM schema that is already upgraded to 11g
          m_logger.log(ODLLevel.NOTIFICATION, "UCM_ALREADY_UPGRADED", new Object[] { "11.1.1.7.0", compID });
          return PluginStatus.ALREADY_UPGRADED;
      }

      // If its schema version is 11.x.x.x, go ahead and setup the migrator
      if(!m_isUpdateRegistoryOnly)
      {
        // setupMigrator builds paths from m_domainDir, so validate must have set it before examine
        // gets here. Registry-only components never get a migrator.
        setupMigrator();
      }
    }
    catch(SQLException se)
    {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "UCM_UPGRADE_ERROR", se);
      return PluginStatus.FAILURE;
    }
    catch(UpgradeException ue)
    {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "UCM_UPGRADE_ERROR", ue);
      return PluginStatus.FAILURE;
    }
    catch(Exception e)
    {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "UCM_UPGRADE_ERROR", e);
      return PluginStatus.FAILURE;
    }
     
    return PluginStatus.SUCCESS;
  }
  
  /**
   * Validates the domain directory and creates the UCM files when they are missing.
   * 
   * @param value
   *   PlanFile that contains the domain directory.
   * @throws UpgradeException
   */
  @Override
  public void validate(PlanValue value) throws UpgradeException
  {
    // Only a PlanFile value is handled. Any other value, or null, returns without checking
    // anything.
    if(value != null & value instanceof PlanFile)
    {
      PlanFile dir = (PlanFile)value;
      m_domainDir = dir.getPath();
      String sep = File.separator;
      String intradocDir = m_domainDir + sep + "ucm" + sep + m_productName;
      String intradocCfgFile = intradocDir + sep + "bin"+ sep + "intradoc.cfg";
      
      String provisionDir = m_domainDir + sep + "provisioning";

      boolean success = false;
      if(null != m_domainDir)
      {
        // An existing intradoc.cfg means the domain is already set up, and nothing is created.
        // Otherwise files are created only when an autoinstall.cfg exists: the provisioning copy
        // is tried first, and the one under bin only if that attempt did not succeed.
        if(true == FileUtils.checkPathExists(intradocCfgFile) )
        {
          return;
        }
        String provisioningAutoInstallCfgFile = provisionDir + sep + "ucm" + sep + "autoinstall.cfg";
        if(true == FileUtils.checkPathExists(provisioningAutoInstallCfgFile))
        {
          success = createUCMFiles(intradocDir);
        }
        
        String autoInstallCfgFile = intradocDir + sep + "bin" + sep + "autoinstall.cfg";
        if((false == success) &&
           true == FileUtils.checkPathExists(autoInstallCfgFile))
        {
          success = createUCMFiles(intradocDir);
        } 
      }
      // Reached with success false when neither autoinstall.cfg exists or when file creation
      // failed. Both cases throw.
      if(false == success)
      {
        m_logger.log(ODLLevel.INCIDENT_ERROR, "UCM_INVALID_DOMAINDIR", m_domainDir);
        throw new UpgradeException(getPluginsString("UCM_INVALID_DOMAINDIR", new Object[] { m_domainDir }));
      }
    }
  }
  
  
  /**
   * Creates config/config.cfg, config/components.hda and bin/intradoc.cfg.
   * 
   * @return boolean
   *   whether bin/intradoc.cfg was created
   */
  
  public boolean createUCMFiles(String intradocDir)
  {
    boolean success = false;
    String sep = File.separator;
    BufferedWriter out = null;
    try
    {
      // create the bin directory
      File binDir = new File(m_domainDir + sep + "ucm" + sep + m_productName + sep + "bin" +sep);
      if(!binDir.exists())
      {
        binDir.mkdirs();
      }
      
      // create the config directory
      File configDir = new File(intradocDir + sep + "config" +sep);
      if(!configDir.exists())
      {
        configDir.mkdirs();
      }
      
      // create the config.cfg file
      File configCfgFile = new File(intradocDir + sep + "config" +sep + "config.cfg");
      if(!configCfgFile.exists())
      {
        configCfgFile .createNewFile();
      }
      
      // create the components.hda file
      File componentsHdaFile = new File(intradocDir + sep + "config" +sep + "components.hda");
      if(!componentsHdaFile.exists())
      {
        componentsHdaFile.createNewFile();
      }
      
      String tempCfgPath = intradocDir + sep + "bin" + sep + "tempUCM.cfg";
      String intradocCfgPath = intradocDir + sep + "bin" + sep + "intradoc.cfg";
      
      File tempCfgFile = new File(tempCfgPath );
      boolean noTempFile = true;
      
      // A leftover temp file from an earlier run is removed first. If it cannot be deleted,
      // nothing is written and the method returns false.
      if(tempCfgFile.exists())
      {
        noTempFile = tempCfgFile.delete();
      }
      
      if(noTempFile)
      {
        // write bin/intradoc.cfg through a temporary file
        out = new BufferedWriter(new FileWriter(tempCfgFile));
        out.write("IntradocDir=" + intradocDir);
        out.close();
        success = tempCfgFile.renameTo (new File(intradocCfgPath));
      }
      
    }
    catch (IOException ioe)
    {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "UCM_UPGRADE_ERROR", ioe);
    }
    finally
    {
      try
      {
        // This close has no effect on a writer already closed in the try block. It matters only
        // when write threw first.
        if(out != null)
        {
          out.close();
        }
      }
      catch (IOException ioe)
      {
        m_logger.log(ODLLevel.INCIDENT_ERROR, "UCM_UPGRADE_ERROR", ioe);
      }
    }
    return success;
  }
  
  
  /**
   * Upgrade the UCM/URM schema to the 11g schema
   * 
   *   Operation executed:
   *     (1) Move an old-style registry entry to the new component ID and
   *         drop the OCSERVER entry.
   *     (2) Check the version, status and owner of the entry.
   *     (3) Upgrade the schema by running migrator.
   *     (4) Mark the schemas as upgraded/valid.
   * 
   * @see UpgradePlugin
   * 
   * @return {@link UpgradePlugin.PluginStatus}
   *   Status of the upgrade (Success if no exception encountered).
   */
  @Override
  public PluginStatus upgrade()
  {
    String compID = SCHEMA_NAME_TAG;
    String compName = "Oracle Content Server Repository";
    
    try
    {
      String dbType = getDatabaseType(SCHEMA_NAME_TAG);
      if(null == dbType)
      {
        dbType = "Oracle";
      }
      SchemaVersion sver = new SchemaVersion(getDBAConnection(SCHEMA_NAME_TAG));
      
      String schemaName = getSchemaName(SCHEMA_NAME_TAG);
      String mrcName = "";
      boolean hasRegistryEntry = true;
      try
      {
        mrcName = sver.getMRCNamespaceForSchema(compID, schemaName);
        sver.setMRCNamespace(mrcName);
      }
      catch(SQLException sqle)
      {
        hasRegistryEntry = false;
      }      
      sver.setMRNamespace(SCHEMA_NAME_TAG, SCHEMA_NAME_TAG);
      setProgressPercent(10);
      
      if(!hasRegistryEntry || !sver.hasRegistryEntry(compID))
      {
        // See if an old-style registry entry still exist.
        m_logger.log(ODLLevel.NOTIFICATION, "UCM_REGISTRY_NOT_FOUND", compID);
        
        try
        {
          mrcName = sver.getMRCNamespaceForSchema(m_compName, schemaName);
          sver.setMRCNamespace(mrcName);
          if(sver.hasRegistryEntry(m_compName))
          {
            // Found old-style registry id, move it to the new one
            String version = sver.getVersionFromRegistry(m_compName);
            // The new entry takes the old-style entry's version and starts as VALID. The upgraded
            // and valid flags are carried over only when the old entry had them. The old entry is
            // dropped only after this copy, so an exception in between leaves both entries in
            // place.
            sver.createRegistryEntry(compID, m_compFullName, mrcName, compID, compID, schemaName, version, "VALID");
            if(sver.schemaHasBeenUpgraded(m_compName, schemaName))
            {
              // If previously marked as upgraded and valid in old naming style, copy to new style
              sver.setComponentUpgraded(compID, version);
              sver.setComponentValid(compID, version);
            }
            sver.dropRegistryEntry(m_compName, mrcName, null);
            String cleanupCompId = "OCSERVER";
            
            try
            {
              // A missing OCSERVER entry is not an error: the exception is only logged and the
              // upgrade continues.
              mrcName = sver.getMRCNamespaceForSchema(cleanupCompId, schemaName);
              sver.setMRCNamespace(mrcName);
              if(sver.hasRegistryEntry(cleanupCompId))
              {
                sver.dropRegistryEntry(cleanupCompId, mrcName, cleanupCompId);
              }
            }
            catch(SQLException sqle)
            {
              m_logger.log(ODLLevel.NOTIFICATION, "UCM_REGISTRY_NOT_FOUND", cleanupCompId);
            }
          }
        }
        catch(SQLException sqle)
        {
          // No registry entry, cannot upgrade!            
          setProgressPercent(100);
          setProgressText(m_compName + " upgrade failed.");
          m_logger.log(ODLLevel.NOTIFICATION, "UCM_REGISTRY_NOT_FOUND", m_compName);
          return PluginStatus.FAILURE;            
        }
      }
      // From here on the MRC namespace is resolved from the schema name alone, whichever component
      // ID was found above.
      sver.grantRegistryAccess(schemaName);
      
      mrcName = sver.getMRCNamespaceForSchema(schemaName);
      sver.setMRCNamespace(mrcName);
      
      String versionString = sver.getSchemaVersionFromRegistry(schemaName);
      m_logger.log(ODLLevel.NOTIFICATION, "UCM_SCHEMA_VERSION", new Object[] { versionString, SCHEMA_NAME_TAG });
      
      String statusString = sver.getStatusFromRegistry(compID);
      m_logger.log(ODLLevel.NOTIFICATION, "UCM_SCHEMA_STATUS", new Object[] { statusString, SCHEMA_NAME_TAG });
      
      // Get Schema Owner
      String ownerString = sver.getOwnerFromRegistry(compID);
      m_logger.log(ODLLevel.NOTIFICATION, "UCM_SCHEMA_OWNER", new Object[] { ownerString, SCHEMA_NAME_TAG });
      // The upgraded flag is looked up for the registry owner, whereas examine uses the configured
      // schema name.
      boolean isUpgraded = sver.schemaHasBeenUpgraded(compID, ownerString);
      m_logger.log(ODLLevel.NOTIFICATION, "UCM_SCHEMA_STATE", new Object[] { isUpgraded ? "Y" : "N", SCHEMA_NAME_TAG });
      
      setProgressPercent(40);
      
      // Re-check for valid schema to upgrade
      if((false == versionString.startsWith("11")) ||
         (versionString.compareTo("11.1.1.7.0") > 0))
      {
        // This is a UCM/URM schema that cannot be upgraded to 11g
        setProgressPercent(100);
        setProgressText(m_compName + " upgrade failed.");
        m_logger.log(ODLLevel.NOTIFICATION, "UCM_INVALID_SCHEMA_VERSION", versionString);
        // A schema outside the accepted range is marked invalid in the registry. examine makes the
        // same check without touching the registry.
        sver.setComponentInvalid(compID);
        return PluginStatus.FAILURE;
      }
      else if(isUpgraded && versionString.equals("11.1.1.7.0"))
      {
        // This is a UCM/URM schema that is already upgraded to 11g
        setProgressPercent(100);
        setProgressText(m_compName + " is already upgraded.");        
        m_logger.log(ODLLevel.NOTIFICATION, "UCM_ALREADY_UPGRADED", new Object[] { "11.1.1.7.0", SCHEMA_NAME_TAG });
        return PluginStatus.ALREADY_UPGRADED;
      }

      // Mark the registry record as UPGRADING
      sver.setComponentUpgrading(compID, schemaName);
      
      // Update the schema
      if(!m_isUpdateRegistoryOnly)
      {
        // If doMigrate throws, the catch blocks below return FAILURE without touching the
        // registry, so the entry keeps the upgrading status set just above.
        setProgressPercent(60);
        doMigrate();
      }
      // The version is recorded as upgraded first and then marked valid. Neither step is reached
      // if migration throws.
      setProgressPercent(80);
      
      // Now update the version of the schema to 11.1.1.7.0
      sver.setComponentUpgraded(compID, "11.1.1.7.0");
      m_logger.log(ODLLevel.NOTIFICATION, "UCM_UPGRADED", SCHEMA_NAME_TAG);
      
      // Finally, validate the upgrade by updating the status
      sver.setComponentValid(compID, "11.1.1.7.0");
      m_logger.log(ODLLevel.NOTIFICATION, "UCM_UPGRADE_VALID", SCHEMA_NAME_TAG);
    }
    catch(SQLException se)
    {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "UCM_SQL_ERROR", se);
      setProgressPercent(100);
      setProgressText(m_compName + " upgrade failed.");
      return PluginStatus.FAILURE;
    }
    catch(IdcException ie)
    {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "UCM_IDC_ERROR", ie);
      setProgressPercent(100);
      setProgressText(m_compName + " upgrade failed.");
      return PluginStatus.FAILURE;
    }
    catch(UpgradeException ue)
    {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "UCM_UPGRADE_ERROR", ue);
      setProgressPercent(100);
      setProgressText(m_compName + " upgrade failed.");
      return PluginStatus.FAILURE;
    }
    catch(Exception e)
    {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "UCM_UNKNOWN_ERROR", e);
      setProgressPercent(100);
      setProgressText(m_compName + " upgrade failed.");
      return PluginStatus.FAILURE;
    }
    setProgressPercent(100);
    setProgressText(m_compName + " upgrade finished successfully.");

    return PluginStatus.SUCCESS;
  }
  
  /**
   * Gets ready to perform the schema upgrade.
   * 
   * Creates the migrator and saves it so that it does not have to be
   * re-created later.
   * 
   * @throws SQLException
   *   Passed through from derived methods
   * @throws UpgradeException
   *   Passed through from derived methods
   * @throws IdcException
   *   Passed through from derived methods
   */
  protected void setupMigrator()
      throws SQLException, UpgradeException, IdcException
  {
    // Turning verbose on makes reportProgress log the migrator's progress lines. The setting is
    // static, so it stays on for everything else that reads SystemUtils.
    SystemUtils.m_verbose = true;

    // Set up the migrator.
    Migrator upgrader = MigrateUtils.createMigrator();
    MigrationEnvironment menv = upgrader.m_environment;

    // Do high-level setup.
    setupMigrationEnvironment(menv);
    setupJDBCEnvironment(menv);

    // Initialize the migrator and save it in the Migrator namespace with a key of Upgrade.
    SchemaVersion sver = new SchemaVersion(getDBAConnection(SCHEMA_NAME_TAG));
    String targetMrcNamespace = sver.getMRCNamespaceForSchema(getSchemaName(SCHEMA_NAME_TAG));
    sver.setMRCNamespace(targetMrcNamespace);
    // Migrator init flags
    int flags = 1423;
    upgrader.init(flags, new Object[0]);
    // Stored in SharedObjects so doMigrate, called later from upgrade, fetches this same
    // initialized migrator instead of building a new one.
    SharedObjects.putObject("Migrator", "Upgrade", upgrader);
  }
  
  /**
   * Sets up a {@link MigrationEnvironment} for the schema upgrade.
   * 
   * Sets the general migration environment parameters in preparation for a transform.
   * 
   * @param menv
   *   The {@link MigrationEnvironment} to be initialized.
   * @throws SQLException
   *   Passed through from derived methods
   * @throws UpgradeException
   *   Passed through from derived methods
   * @throws IdcException
   *   Passed through from derived methods
   */
  protected void setupMigrationEnvironment(MigrationEnvironment menv)
      throws SQLException, UpgradeException, IdcException
  {
    // Determine UCM Home Directory
    menv.m_reportProgress = this;
    menv.m_migrateType = "Upgrade";
    menv.m_productName = m_productName;
    String ecmHomeDir = this.getComponentOracleHome();

    // The source is the domain's ucm/<product>/bin, and the target is ucm/idc/ under the component
    // Oracle home. For product cs the source is <domain>/ucm/cs/bin/.
    String compBinDir = FileUtils.getDirectory(m_domainDir + "/ucm/" + m_productName + "/bin/");
    menv.m_sourceBinDir  = FileUtils.directorySlashes( compBinDir );
    m_logger.log(ODLLevel.NOTIFICATION, "UCM_ECM_HOME_DIR", ecmHomeDir);
    m_logger.log(ODLLevel.NOTIFICATION, "UCM_SOURCE_BIN_DIR", menv.m_sourceBinDir);

    // Determine UCM Target Home Location
    menv.m_targetHomeDir = FileUtils.directorySlashes( ecmHomeDir ) + "ucm/idc/";
    m_logger.log(ODLLevel.NOTIFICATION, "UCM_TARGET_HOME_DIR", menv.m_targetHomeDir);
  }

  /**
   * Sets up a {@link MigrationEnvironment} for the schema upgrade.
   * 
   * Sets up the JDBC environment for the schema migration. The driver and the
   * connect string are set up according to the database type of the schema.
   * The user name and password to use for accessing the database are the
   * schema owner and corresponding password.
   * 
   * @param menv
   *   The {@link MigrationEnvironment} to be updated.
   * @throws SQLException
   *   Passed through from derived methods
   * @throws UpgradeException
   *   Passed through from derived methods
   * @throws IdcException
   *   Passed through from derived methods
   */
  protected void setupJDBCEnvironment(MigrationEnvironment menv)
      throws SQLException, UpgradeException, IdcException
  {
    // Setup the JDBC connection information.
    String dbType = getDatabaseType(SCHEMA_NAME_TAG);
    if(null == dbType)
    {
      dbType = "Oracle";
    }
    String jdbcDriver  = DRIVER_CLASS_NAME_MAPPING .get(dbType);
    String connectPrefix = DRIVER_URL_PREFIX_MAPPING.get(dbType);
    // A database type with no entry in either map aborts with a RuntimeException. examine's
    // generic catch turns that into FAILURE.
    if(jdbcDriver == null || connectPrefix == null)
    {
      m_logger.log(ODLLevel.NOTIFICATION, "UCM_DB_UNKNOWN_DRIVER", dbType);
      throw new RuntimeException("Unknown DB driver " + dbType);
    }
    
    // Connection string differs based on database type
    String jdbcConnectionString;
    if("Oracle".equals(dbType))
    {
      // Only the Oracle type gets "@" between the prefix and the connect string. Other types have
      // it appended directly.
      jdbcConnectionString = connectPrefix + "@" + getConnectionString(SCHEMA_NAME_TAG);
    }
    else
    {
      jdbcConnectionString = connectPrefix + getConnectionString(SCHEMA_NAME_TAG);
    }
    
    String jdbcUser    = getSchemaName(SCHEMA_NAME_TAG);
    String jdbcPassword = getSchemaPassword(SCHEMA_NAME_TAG);

    m_logger.log(ODLLevel.NOTIFICATION, "UCM_DB_TYPE", new Object[] { dbType, SCHEMA_NAME_TAG });
    m_logger.log(ODLLevel.NOTIFICATION, "UCM_DB_DRIVER", new Object[] { jdbcDriver, SCHEMA_NAME_TAG });
    m_logger.log(ODLLevel.NOTIFICATION, "UCM_DB_CONNECT_STRING", new Object[] { jdbcConnectionString, SCHEMA_NAME_TAG });
    m_logger.log(ODLLevel.NOTIFICATION, "UCM_SCHEMA_USER", new Object[] { jdbcUser, SCHEMA_NAME_TAG });
    // Only whether a password exists is logged, never its value. It is handed to the migrator as
    // clear text.
    m_logger.log(ODLLevel.NOTIFICATION, "UCM_SCHEMA_PASSWORD", new Object[] { jdbcPassword == null ? "(null)" : "(hidden)", SCHEMA_NAME_TAG });

    menv.m_dbType       = dbType;
    menv.m_jdbcConnectionString = jdbcConnectionString;
    menv.m_jdbcDriver   = jdbcDriver;
    menv.m_jdbcUser     = jdbcUser;
    menv.m_jdbcPassword = jdbcPassword;
    menv.m_jdbcPasswordEncoding = "ClearText";
  }
  
  /**
   * Upgrades the schema.
   * 
   * Loops through the migration items and runs them in the order in which
   * they are declared, starting at the migrator's current item.
   * 
   * @throws IdcException
   *   A problem occurred performing the actual migration.
   */
  public void doMigrate()
      throws IdcException
  {
    // Fetch the migrator.
    Migrator upgrader
        = (Migrator) SharedObjects.getObject("Migrator", "Upgrade");
    // This is the migrator setupMigrator stored under Migrator/Upgrade during examine. upgrade
    // calls this method only when the registry-only flag is off, which is the same condition under
    // which examine created it.
    MigrationEnvironment menv = upgrader.m_environment;

    // Register as the progress object.
    menv.m_reportProgress = this;

    int numItems = menv.m_items.size();
    m_logger.log(ODLLevel.NOTIFICATION, "UCM_MIGRATE_ITEMS_NUM", Integer.valueOf(numItems));
    // Starts at the migrator's current index rather than at zero, so items already run are not
    // repeated. The loop ends only because doNextMigrateItem advances m_currentItemIndex.
    while(menv.m_currentItemIndex < numItems)
    {
      m_logger.log(ODLLevel.NOTIFICATION, menv.m_items.get(menv.m_currentItemIndex).toString());
      upgrader.doNextMigrateItem();
      m_logger.log(ODLLevel.NOTIFICATION, "UCM_MIGRATED_ITEMS_NUM", Integer.valueOf(menv.m_currentItemIndex));
      // Item progress is spread over 20 to 80 percent. Multiplying before dividing keeps integer
      // division from truncating to zero: 3 of 4 items done gives 20 + 180 / 4 = 65. The loop body
      // only runs when numItems is above zero, so the division never sees zero.
      setProgressPercent(20 + (60 * menv.m_currentItemIndex) / numItems);
    }

    // Finish the migration.
    upgrader.finishMigrate();
  }
  
  /**
   * Exposes feedback from the running migrator.
   * 
   * Print progress information.
   * 
   * @param type
   *   Type of progress value.
   * @param msg
   *   Unique string describing the type of the item for which progress is being
   *   measured.  Read only.
   * @param amtDone
   *   Progress obtained up to this point.
   * @param max
   *   Maximum level of progress.
   */
  public void reportProgress(int type, String msg, float amtDone, float max)
  {
    // Only log progress if verbose is set.
    if(SystemUtils.m_verbose)
    {
      String line = MigrateUtils.createProgressString(msg, amtDone, max);
      m_logger.log(ODLLevel.CONFIG, line);
    }
  }
  
  public String m_domainDir;
  public String m_productName;
  public String m_compName;
  public String m_compFullName;
  
  // Map of UCM Database types to choose proper RCU schema driver class
  public static Map<String, String> DRIVER_CLASS_NAME_MAPPING;
  public static Map<String, String> DRIVER_URL_PREFIX_MAPPING;
  /**
   * When true, only the registry entry is upgraded: examine creates no migrator and upgrade skips
   * doMigrate.
   */
  public boolean m_isUpdateRegistoryOnly = false;
  /**
   * Default tag for plain UCM. The constructor reassigns it for UCMSEARCH and URM.
   */
  String SCHEMA_NAME_TAG = "OCS";
  
  /**
   * Both maps are filled by reflection from public static fields of SchemaVersion named
   * <vendor>_DATABASE_TYPE, _DRIVER_CLASS and _DRIVER_URL. Entries are put only after all three
   * fields are read. A vendor with any field missing is skipped after printing the stack trace, so
   * setupJDBCEnvironment later rejects that type. The loop runs backwards, so if two vendors share
   * a type value, the one earlier in dbList wins.
   */
  static
  {
    String[] dbList = new String[] { "ORACLE", "MICROSOFT", "IBM", "POSTGRES" };
    Class<SchemaVersion> rcu = SchemaVersion.class;
    
    DRIVER_CLASS_NAME_MAPPING = new HashMap<String, String>();
    DRIVER_URL_PREFIX_MAPPING = new HashMap<String, String>();
    
    for(int i = dbList.length - 1; i >= 0; --i)
    {
      String prefix = dbList[i];
      String typeName = prefix + "_DATABASE_TYPE";
      String driverName = prefix + "_DRIVER_CLASS";
      String urlPrefix  = prefix + "_DRIVER_URL";
      try
      {
        Field field = rcu.getField(typeName);
        String type = (String) field.get(null);
        field = rcu.getField(driverName);
        String driver = (String) field.get(null);
        field = rcu.getField(urlPrefix);
        String url = (String) field.get(null);
        
        DRIVER_CLASS_NAME_MAPPING.put(type, driver);
        DRIVER_URL_PREFIX_MAPPING.put(type, url);
      }
      catch(Exception e)
      {
        e.printStackTrace(System.err);
      }
    }
  }
}
