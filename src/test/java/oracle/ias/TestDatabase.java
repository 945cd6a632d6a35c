/*
 * Sets up and inspects the PostgreSQL database named by the example settings for the tests. Each
 * call opens its own connection as ucm_dba, built from the DBConnectString setting, and closes it
 * before returning. reset drops the registry table, passes the connection to SchemaVersion, then
 * rebuilds one schema for each given user, holding the tables items and notes. register and update
 * write registry rows and entry reads one back as a single string, so tests call reset before
 * them.
 */
package oracle.ias;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import oracle.ias.version.SchemaVersion;

/**
 * The local PostgreSQL that the example settings in stubs/ name: a fresh registry and fresh schema
 * users, each owning two tables, for every test.
 */
public class TestDatabase
{
  public static final String REGISTRY = "schema_version_registry";

  /**
   * Reads from a path relative to the working directory; try-with-resources closes the stream even
   * when load throws.
   */
  public static Properties load(String path) throws IOException
  {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(path))
    {
      properties.load(in);
    }
    return properties;
  }

  public static Connection connect(String user, String password) throws IOException, SQLException
  {
    Properties settings = load("stubs/oracle/ias/mrua/UCMPlugin-example.properties");
    return DriverManager.getConnection("jdbc:postgresql://" + settings.getProperty("DBConnectString"),
                                       user, password);
  }

  public static Connection dba() throws IOException, SQLException
  {
    return connect("ucm_dba", "dba_pw");
  }

  public static void reset(String... schemaUsers) throws Exception
  {
    try (Connection connection = dba(); Statement statement = connection.createStatement())
    {
      // Dropping the table first means no row from an earlier test survives into the next.
      statement.executeUpdate("DROP TABLE IF EXISTS " + REGISTRY);
      new SchemaVersion(connection);
      for (String user : schemaUsers)
      {
        // User names go into the SQL unquoted, so they must be plain identifiers; CASCADE removes
        // the old tables along with the schema.
        statement.executeUpdate("DROP SCHEMA IF EXISTS " + user + " CASCADE");
        statement.executeUpdate("CREATE SCHEMA AUTHORIZATION " + user);
        // Creating the tables under the user's role makes that user their owner; RESET ROLE
        // restores ucm_dba before the next user.
        statement.executeUpdate("SET ROLE " + user);
        statement.executeUpdate("CREATE TABLE " + user + ".items (id INTEGER)");
        statement.executeUpdate("CREATE TABLE " + user + ".notes (id INTEGER)");
        statement.executeUpdate("RESET ROLE");
      }
    }
  }

  /**
   * comp_name repeats compId, mr_type repeats mrName and status is always VALID. Only the version
   * and the upgraded flag vary, e.g. 10.1.3.5.0 and N for an old OCSERVER entry.
   */
  public static void register(String mrcName, String compId, String mrName, String owner,
                              String version, String upgraded) throws Exception
  {
    update("INSERT INTO " + REGISTRY + " (mrc_name, comp_id, comp_name, mr_name, mr_type, owner,"
           + " version, status, upgraded) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
           mrcName, compId, compId, mrName, mrName, owner, version, "VALID", upgraded);
  }

  public static void update(String sql, String... values) throws Exception
  {
    try (Connection connection = dba(); PreparedStatement statement = connection.prepareStatement(sql))
    {
      // Values bind to placeholders 1..n in order, all as strings. With no values the SQL runs as
      // it stands, as for a DROP TABLE.
      for (int i = 0; i < values.length; i++)
      {
        statement.setString(i + 1, values[i]);
      }
      statement.executeUpdate();
    }
  }

  /** "version status upgraded" of the component's entry, or null where there is none. */
  public static String entry(String compId) throws Exception
  {
    try (Connection connection = dba();
         PreparedStatement statement = connection.prepareStatement(
           "SELECT version, status, upgraded FROM " + REGISTRY + " WHERE comp_id = ?"))
    {
      statement.setString(1, compId);
      ResultSet result = statement.executeQuery();
      // Only the first matching row is read, and a NULL column shows as the text null.
      return result.next()
        ? result.getString(1) + " " + result.getString(2) + " " + result.getString(3) : null;
    }
  }
}
