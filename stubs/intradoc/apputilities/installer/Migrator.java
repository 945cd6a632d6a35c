// Stand-in for the migration engine's Migrator. It makes one MigrateItem for each table of the
// schema user's schema and, for each item, reads that table's row count over JDBC.
package intradoc.apputilities.installer;

import intradoc.util.IdcException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migrator
{
  public MigrationEnvironment m_environment = new MigrationEnvironment();
  private Connection m_connection;

  public void init(int flags, Object[] args) throws IdcException
  {
    MigrationEnvironment menv = m_environment;
    try
    {
      Class.forName(menv.m_jdbcDriver);
      m_connection = DriverManager.getConnection(menv.m_jdbcConnectionString, menv.m_jdbcUser,
                                                 menv.m_jdbcPassword);
      // The schema named after the user, with the name's pattern characters escaped
      DatabaseMetaData meta = m_connection.getMetaData();
      String escape = meta.getSearchStringEscape();
      String schema = menv.m_jdbcUser.replace(escape, escape + escape)
                      .replace("_", escape + "_").replace("%", escape + "%");
      ResultSet tables = meta.getTables(null, schema, "%", new String[] {"TABLE"});
      while (tables.next())
      {
        menv.m_items.add(new MigrateItem(tables.getString("TABLE_SCHEM"),
                                         tables.getString("TABLE_NAME")));
      }
      tables.close();
    }
    catch (ClassNotFoundException | SQLException e)
    {
      throw new IdcException("Unable to start the migration as " + menv.m_jdbcUser, e);
    }
    menv.m_currentItemIndex = 0;
    menv.m_maximumProgressUnits = menv.m_items.size();
  }

  public void doNextMigrateItem() throws IdcException
  {
    MigrationEnvironment menv = m_environment;
    MigrateItem item = menv.m_items.get(menv.m_currentItemIndex);
    long rows;
    try (Statement statement = m_connection.createStatement())
    {
      String table = statement.enquoteIdentifier(item.m_schema, true) + "."
                     + statement.enquoteIdentifier(item.m_table, true);
      ResultSet count = statement.executeQuery("SELECT COUNT(*) FROM " + table);
      count.next();
      rows = count.getLong(1);
    }
    catch (SQLException e)
    {
      throw new IdcException("Migration of " + item + " failed", e);
    }
    menv.m_currentItemIndex++;
    menv.m_reportProgress.reportProgress(0, item + ": " + rows + " rows",
                                         menv.m_currentItemIndex, menv.m_items.size());
  }

  public void finishMigrate() throws IdcException
  {
    try
    {
      m_connection.close();
    }
    catch (SQLException e)
    {
      throw new IdcException("Unable to finish the migration", e);
    }
  }
}
