/*
 * Runs UCMUpdatePlugin's validate, examine and upgrade on the example plan, with ComponentName
 * swapped per test, against the live database and a temporary domain directory. Before each test
 * the registry and the ucm_ocs and ucm_urm schemas are rebuilt and the shared Migrator slot is
 * emptied. This is needed because SharedObjects is process-wide and would otherwise carry one
 * test's Migrator into the next. examine's status follows the registry entry's version and
 * upgraded flag. For schema components, examine also leaves in SharedObjects a Migrator set up for
 * the component's schema user. validated() prepares a domain and validates it in one step.
 */
package oracle.ias.update.plugin.ucm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import intradoc.apputilities.installer.MigrationEnvironment;
import intradoc.apputilities.installer.Migrator;
import intradoc.shared.SharedObjects;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Collectors;

import oracle.ias.TestDatabase;
import oracle.ias.update.exception.UpgradeException;
import oracle.ias.update.plan.PlanFile;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin.PluginStatus;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** UCMUpdatePlugin loaded as UpgradePlugin.main loads it, on the example plan. */
class UCMUpdatePluginTest
{
  /**
   * JUnit gives each test a new empty directory and deletes it afterwards.
   */
  @TempDir
  Path m_domain;

  @BeforeEach
  void freshRegistryAndSchemas() throws Exception
  {
    TestDatabase.reset("ucm_ocs", "ucm_urm");
    // With the slot null, sharedMigrator() returns null until something stores a Migrator again.
    SharedObjects.putObject("Migrator", "Upgrade", null);
  }

  private UCMUpdatePlugin plugin(String component) throws Exception
  {
    // The plan is reloaded on each call, so the ComponentName set for one plugin does not reach
    // another.
    Properties plan = TestDatabase.load("stubs/oracle/ias/update/plugin/plan-example.properties");
    plan.setProperty("ComponentName", component);
    return new UCMUpdatePlugin(new PlanStep(plan));
  }

  /** A domain with provisioning/ucm/autoinstall.cfg, validated. */
  private UCMUpdatePlugin validated(String component) throws Exception
  {
    // createFile throws if the file exists, so each test calls this at most once.
    Files.createDirectories(m_domain.resolve("provisioning/ucm"));
    Files.createFile(m_domain.resolve("provisioning/ucm/autoinstall.cfg"));
    UCMUpdatePlugin plugin = plugin(component);
    plugin.validate(new PlanFile(m_domain.toString()));
    return plugin;
  }

  private static MigrationEnvironment sharedMigrator()
  {
    Migrator migrator = (Migrator)SharedObjects.getObject("Migrator", "Upgrade");
    return (migrator == null) ? null : migrator.m_environment;
  }

  @Test
  void validateKeepsOrCreatesDomainFiles() throws Exception
  {
    // Case a: an existing ucm/cs/bin/intradoc.cfg is kept as written, and no config directory is
    // made.
    Path intradocCfg = Files.createDirectories(m_domain.resolve("a/ucm/cs/bin")).resolve("intradoc.cfg");
    Files.writeString(intradocCfg, "IntradocDir=kept");
    plugin("UCM").validate(new PlanFile(m_domain.resolve("a").toString()));
    assertEquals("IntradocDir=kept", Files.readString(intradocCfg));
    assertFalse(Files.exists(m_domain.resolve("a/ucm/cs/config")));

    Files.createDirectories(m_domain.resolve("b/provisioning/ucm"));
    Files.createFile(m_domain.resolve("b/provisioning/ucm/autoinstall.cfg"));
    Files.createDirectories(m_domain.resolve("c/ucm/cs/bin"));
    Files.createFile(m_domain.resolve("c/ucm/cs/bin/autoinstall.cfg"));
    // Cases b and c hold an autoinstall.cfg in provisioning/ucm or in ucm/cs/bin. validate then
    // writes intradoc.cfg with IntradocDir set to the domain's ucm/cs in platform separators, e.g.
    // <domain>/b/ucm/cs, and creates empty config.cfg and components.hda files.
    for (String dir : new String[] {"b", "c"})
    {
      String intradocDir = m_domain.resolve(dir) + File.separator + "ucm" + File.separator + "cs";
      plugin("UCM").validate(new PlanFile(m_domain.resolve(dir).toString()));
      assertEquals("IntradocDir=" + intradocDir,
                   Files.readString(Path.of(intradocDir, "bin", "intradoc.cfg")));
      assertEquals(0, Files.size(Path.of(intradocDir, "config", "config.cfg")));
      assertEquals(0, Files.size(Path.of(intradocDir, "config", "components.hda")));
    }

    // Case d: an empty directory fails with exactly this message.
    String empty = Files.createDirectories(m_domain.resolve("d")).toString();
    UpgradeException e = assertThrows(UpgradeException.class,
                                      () -> plugin("UCM").validate(new PlanFile(empty)));
    assertEquals(empty + " is not a valid domain directory: it has no ucm/<product>/bin/intradoc.cfg"
                 + " and no autoinstall.cfg.", e.getMessage());
  }

  @Test
  void examineAcceptsOnlyUpgradableEntries() throws Exception
  {
    UCMUpdatePlugin plugin = validated("UCM");
    plugin("URM"); // a plan with a records step too keeps the UCM step on its own schema
    // With no registry entry yet, examine fails.
    assertEquals(PluginStatus.FAILURE, plugin.examine());

    TestDatabase.register("DEV", "UCM", "UCM", "ucm_ocs", "11.1.1.5.0", "N");
    assertEquals(PluginStatus.SUCCESS, plugin.examine());
    // The UPDATE has no WHERE, so it renames every row; there is only one here.
    TestDatabase.update("UPDATE " + TestDatabase.REGISTRY + " SET comp_id = ?", "OCS");
    // Emptied again so that the checks below see the Migrator this examine stores, not the one the
    // previous call left.
    SharedObjects.putObject("Migrator", "Upgrade", null);
    assertEquals(PluginStatus.SUCCESS, plugin.examine());
    assertEquals("jdbc:postgresql://localhost:5432/ucmdb", sharedMigrator().m_jdbcConnectionString);
    assertEquals("ucm_ocs", sharedMigrator().m_jdbcUser);
    assertEquals(2, sharedMigrator().m_items.size());

    // Each row holds a version, an upgraded flag and the expected status. The target version not
    // yet upgraded succeeds and the same version already upgraded is reported as such. Both a
    // lower and a higher version fail.
    String[][] cases = {{"11.1.1.7.0", "Y", "ALREADY_UPGRADED"}, {"11.1.1.7.0", "N", "SUCCESS"},
                        {"10.1.3.5.0", "N", "FAILURE"}, {"11.1.1.8.0", "N", "FAILURE"}};
    for (String[] c : cases)
    {
      TestDatabase.update("UPDATE " + TestDatabase.REGISTRY + " SET version = ?, upgraded = ?",
                          c[0], c[1]);
      // The message names the version and flag of a failing case.
      assertEquals(c[2], plugin.examine().name(), c[0] + " " + c[1]);
    }
  }

  @Test
  void upgradeMovesOldStyleEntryAndMigrates() throws Exception
  {
    // A new-style UCM entry beside an old-style OCSERVER one; after the upgrade only an OCS entry
    // is left.
    TestDatabase.register("DEV", "UCM", "UCM", "ucm_ocs", "11.1.1.6.0", "N");
    TestDatabase.register("OLD", "OCSERVER", "OCSERVER", "ucm_ocs", "10.1.3.5.0", "N");
    UCMUpdatePlugin plugin = validated("UCM");
    assertEquals(PluginStatus.SUCCESS, plugin.examine());

    PrintStream out = System.out;
    ByteArrayOutputStream progress = new ByteArrayOutputStream();
    // Progress lines go to System.out, so it is captured with autoflush on and restored in finally
    // even when the upgrade fails.
    System.setOut(new PrintStream(progress, true));
    try
    {
      assertEquals(PluginStatus.SUCCESS, plugin.upgrade());
    }
    finally
    {
      System.setOut(out);
    }
    // two tables: the migrate items report 50% and 80%
    assertEquals("10 40 60 50 80 80 100", progress.toString().lines().filter(l -> l.endsWith("%"))
                 .map(l -> l.replaceAll("\\D", "")).collect(Collectors.joining(" ")));
    assertEquals("11.1.1.7.0 VALID Y", TestDatabase.entry("OCS"));
    assertNull(TestDatabase.entry("UCM"));
    assertNull(TestDatabase.entry("OCSERVER"));
  }

  @Test
  void upgradeMarksBadVersionInvalid() throws Exception
  {
    TestDatabase.register("DEV", "OCS", "OCS", "ucm_ocs", "11.1.1.8.0", "N");
    // Without an examine, upgrade on an entry above the target version returns FAILURE. It marks
    // the entry INVALID and leaves its version and flag as they were.
    assertEquals(PluginStatus.FAILURE, validated("UCM").upgrade());
    assertEquals("11.1.1.8.0 INVALID N", TestDatabase.entry("OCS"));
  }

  @Test
  void searchComponentUpdatesRegistryOnly() throws Exception
  {
    TestDatabase.register("DEV", "OCSSEARCH", "OCSSEARCH", "ucm_search", "11.1.1.6.0", "N");
    // Not validated: the search component succeeds without a domain, and reset made no ucm_search
    // schema.
    UCMUpdatePlugin plugin = plugin("UCMSEARCH");
    assertEquals(PluginStatus.SUCCESS, plugin.examine());
    // The search component stores no Migrator, so its upgrade only updates the registry.
    assertNull(sharedMigrator());
    assertEquals(PluginStatus.SUCCESS, plugin.upgrade());
    assertEquals("11.1.1.7.0 VALID Y", TestDatabase.entry("OCSSEARCH"));
  }

  @Test
  void recordsComponentUpgradesItsOwnSchema() throws Exception
  {
    TestDatabase.register("DEV", "URMSERVER", "URMSERVER", "ucm_urm", "11.1.1.6.0", "N");
    UCMUpdatePlugin plugin = validated("URM");
    assertEquals(PluginStatus.SUCCESS, plugin.examine());
    // The records component's Migrator logs in as its own schema user, ucm_urm, not ucm_ocs.
    assertEquals("ucm_urm", sharedMigrator().m_jdbcUser);
    assertEquals(PluginStatus.SUCCESS, plugin.upgrade());
    assertEquals("11.1.1.7.0 VALID Y", TestDatabase.entry("URMSERVER"));
  }
}
