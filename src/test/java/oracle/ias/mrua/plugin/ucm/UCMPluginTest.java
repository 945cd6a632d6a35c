/*
 * Runs UCMPlugin's doPrecheck and doUpgrade against the live database, with a fresh registry and a
 * fresh ucm_ocs schema of two tables before each test. Each call to plugin() builds a new
 * MRUAProperties on the shared m_settings and stores it in m_env. Settings changed beforehand
 * therefore reach that plugin, and m_env belongs to the last one built. The tests check return
 * codes, logged setting lines, what precheck leaves in SharedObjects, and the registry entries and
 * progress counts the upgrade leaves.
 */
package oracle.ias.mrua.plugin.ucm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import intradoc.apputilities.installer.MigrationEnvironment;
import intradoc.apputilities.installer.Migrator;
import intradoc.shared.SharedObjects;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.ias.TestDatabase;
import oracle.ias.mrua.MRUAProperties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** UCMPlugin loaded as MRUA.main loads it, on the example settings. */
class UCMPluginTest
{
  /**
   * Reloaded before each test, so changes one test makes do not carry into another.
   */
  private Properties m_settings;
  private MRUAProperties m_env;

  @BeforeEach
  void freshRegistryAndSchema() throws Exception
  {
    TestDatabase.reset("ucm_ocs");
    m_settings = TestDatabase.load("stubs/oracle/ias/mrua/UCMPlugin-example.properties");
  }

  private UCMPlugin plugin()
  {
    m_env = new MRUAProperties(m_settings);
    // UCMPlugin is also the logger name the first test listens on.
    return new UCMPlugin("UCMPlugin", "UCM", "SCHEMA", m_settings.getProperty("LogLevel"), m_env);
  }

  @Test
  void precheckLogsSettingsAndSharesMigrator()
  {
    List<String> lines = new ArrayList<String>();
    // Collects each record's raw message, so the checks below compare exact text such as
    // TypeOfUpgrade: UCM.
    Handler handler = new Handler()
    {
      public void publish(LogRecord record)
      {
        lines.add(record.getMessage());
      }

      public void flush()
      {
      }

      public void close()
      {
      }
    };
    Logger.getLogger("UCMPlugin").addHandler(handler);
    try
    {
      assertEquals(0, plugin().doPrecheck(m_env));
    }
    finally
    {
      // Loggers are process-wide by name. The handler is removed even on failure so that it does
      // not collect later tests' messages.
      Logger.getLogger("UCMPlugin").removeHandler(handler);
    }
    assertTrue(lines.contains("TypeOfUpgrade: UCM"));
    assertTrue(lines.contains("TargetConnectString: localhost:5432/ucmdb"));
    assertTrue(lines.contains("SYSUserName: ucm_dba"));

    assertEquals("UCMOCS64639", SharedObjects.getEnvironmentValue("TargetMRC"));
    Migrator migrator = (Migrator)SharedObjects.getObject("Migrator", "Upgrade");
    MigrationEnvironment menv = migrator.m_environment;
    assertEquals("jdbc:postgresql://localhost:5432/ucmdb", menv.m_jdbcConnectionString);
    assertEquals("ucm_ocs", menv.m_jdbcUser);
    // Both counts are 2 because reset created items and notes in ucm_ocs.
    assertEquals(2, menv.m_items.size());
    assertEquals(2, m_env.getCmdEnv().getUpgradeProgress().getTotalSchemaCount());
  }

  @Test
  void upgradeRegistersMigratesAndMarksValid() throws Exception
  {
    UCMPlugin plugin = plugin();
    assertEquals(0, plugin.doPrecheck(m_env));
    // An old-style entry added after precheck; the upgrade must replace it with a single OCS
    // entry.
    TestDatabase.register("OLD", "OCSERVER", "OCSERVER", "ucm_ocs", "10.1.3.5.0", "N");

    assertEquals(0, plugin.doUpgrade(m_env));

    assertEquals("11.1.1.7.0 VALID Y", TestDatabase.entry("OCS"));
    assertNull(TestDatabase.entry("OCSERVER"));
    // one step before the two migrate items and two after them
    assertEquals(5, m_env.getCmdEnv().getUpgradeProgress().getCurrentCount());
    // executeQuery throws, failing the test, if ucm_ocs cannot read the registry after the
    // upgrade.
    try (Connection owner = TestDatabase.connect("ucm_ocs", "ocs_pw");
         Statement statement = owner.createStatement())
    {
      statement.executeQuery("SELECT owner FROM " + TestDatabase.REGISTRY);
    }
  }

  @Test
  void secondRunIsAlreadyUpgraded()
  {
    UCMPlugin plugin = plugin();
    assertEquals(0, plugin.doPrecheck(m_env));
    assertEquals(0, plugin.doUpgrade(m_env));

    // A second plugin on the same settings, after a finished upgrade, gets 1 from precheck.
    assertEquals(1, plugin().doPrecheck(m_env));
  }

  @Test
  void precheckFailsOnUnknownTypeOrSchemaLogin()
  {
    // The settings change before plugin() so that the new MRUAProperties sees them. An unknown
    // type and a wrong schema password both give 13.
    m_settings.setProperty("TargetType", "Sybase");
    assertEquals(13, plugin().doPrecheck(m_env));

    m_settings.setProperty("TargetType", "Postgres");
    m_settings.setProperty("BiPassword", "wrong");
    assertEquals(13, plugin().doPrecheck(m_env));
  }

  @Test
  void failedMigrateItemLeavesEntryUpgrading() throws Exception
  {
    UCMPlugin plugin = plugin();
    assertEquals(0, plugin.doPrecheck(m_env));
    // Precheck has already listed both tables, so dropping notes makes the second migrate item
    // fail. The entry is then left UPGRADING with the old version.
    TestDatabase.update("DROP TABLE ucm_ocs.notes");

    assertEquals(13, plugin.doUpgrade(m_env));
    assertEquals("10.1.3.5.0 UPGRADING N", TestDatabase.entry("OCS"));
  }
}
