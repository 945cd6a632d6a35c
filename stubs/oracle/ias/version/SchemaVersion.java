// Stand-in for the schema version registry library: one registry table in the database that the
// DBA login reaches, created when it is missing, with one row for each (MRC namespace, component
// id).
package oracle.ias.version;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SchemaVersion
{
  public static String ORACLE_DATABASE_TYPE = "Oracle";
  public static String ORACLE_DRIVER_CLASS = "oracle.jdbc.OracleDriver";
  public static String ORACLE_DRIVER_URL = "jdbc:oracle:thin:";
  public static String MICROSOFT_DATABASE_TYPE = "SQLServer";
  public static String MICROSOFT_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  public static String MICROSOFT_DRIVER_URL = "jdbc:sqlserver://";
  public static String IBM_DATABASE_TYPE = "IBMDB2";
  public static String IBM_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
  public static String IBM_DRIVER_URL = "jdbc:db2://";
  public static String POSTGRES_DATABASE_TYPE = "Postgres";
  public static String POSTGRES_DRIVER_CLASS = "org.postgresql.Driver";
  public static String POSTGRES_DRIVER_URL = "jdbc:postgresql://";

  private static final String TABLE = "schema_version_registry";
  private static final String ROW = " WHERE mrc_name = ? AND comp_id = ?";

  private Connection m_connection;
  private String m_mrcNamespace;
  private String m_mrNamespace;

  public SchemaVersion(String user, String password, String connectString, String dbType)
    throws SQLException
  {
    this(DriverManager.getConnection(driverUrl(dbType) + connectString, user, password));
  }

  public SchemaVersion(Connection connection) throws SQLException
  {
    m_connection = connection;
    try (Statement statement = m_connection.createStatement())
    {
      statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + TABLE
        + " (mrc_name VARCHAR(30) NOT NULL, comp_id VARCHAR(30) NOT NULL,"
        + " comp_name VARCHAR(100), mr_name VARCHAR(30), mr_type VARCHAR(30),"
        + " owner VARCHAR(128), version VARCHAR(30), status VARCHAR(30),"
        + " upgraded CHAR(1) DEFAULT 'N' NOT NULL, PRIMARY KEY (mrc_name, comp_id))");
    }
  }

  private static String driverUrl(String dbType) throws SQLException
  {
    String[][] types = {{ORACLE_DATABASE_TYPE, ORACLE_DRIVER_URL},
                        {MICROSOFT_DATABASE_TYPE, MICROSOFT_DRIVER_URL},
                        {IBM_DATABASE_TYPE, IBM_DRIVER_URL},
                        {POSTGRES_DATABASE_TYPE, POSTGRES_DRIVER_URL}};
    for (String[] type : types)
    {
      if (type[0].equals(dbType))
      {
        return type[1];
      }
    }
    throw new SQLException("Unknown database type " + dbType);
  }

  public void setMRCNamespace(String mrcName)
  {
    m_mrcNamespace = mrcName;
  }

  public String getMRCNamespace()
  {
    return m_mrcNamespace;
  }

  public void setMRNamespace(String mrName, String mrType)
  {
    m_mrNamespace = mrName;
  }

  public String getMRNamespace()
  {
    return m_mrNamespace;
  }

  public boolean hasRegistryEntry(String compId) throws SQLException
  {
    return query("SELECT comp_id FROM " + TABLE + ROW, m_mrcNamespace, compId) != null;
  }

  public void createRegistryEntry(String compId, String compName, String mrcNamespace,
                                  String mrNamespace, String mrType, String owner,
                                  String version, String status) throws SQLException
  {
    update("INSERT INTO " + TABLE + " (comp_id, comp_name, mrc_name, mr_name, mr_type, owner,"
           + " version, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
           compId, compName, mrcNamespace, mrNamespace, mrType, owner, version, status);
  }

  /** Lets the owner read the registry. */
  public void grantRegistryAccess(String owner) throws SQLException
  {
    try (Statement statement = m_connection.createStatement())
    {
      statement.executeUpdate("GRANT SELECT ON " + TABLE + " TO "
                              + statement.enquoteIdentifier(owner, false));
    }
  }

  public String getMRCNamespaceForSchema(String compId, String owner) throws SQLException
  {
    return required(query("SELECT mrc_name FROM " + TABLE + " WHERE comp_id = ? AND owner = ?",
                          compId, owner), compId + " of " + owner);
  }

  public String getMRCNamespaceForSchema(String owner) throws SQLException
  {
    return required(query("SELECT mrc_name FROM " + TABLE + " WHERE owner = ?", owner), owner);
  }

  public void dropRegistryEntry(String compId, String mrcName, String mrName) throws SQLException
  {
    if (mrName == null)
    {
      update("DELETE FROM " + TABLE + ROW, mrcName, compId);
    }
    else
    {
      update("DELETE FROM " + TABLE + ROW + " AND mr_name = ?", mrcName, compId, mrName);
    }
  }

  public String getVersionFromRegistry(String compId) throws SQLException
  {
    return query("SELECT version FROM " + TABLE + ROW, m_mrcNamespace, compId);
  }

  public String getStatusFromRegistry(String compId) throws SQLException
  {
    return query("SELECT status FROM " + TABLE + ROW, m_mrcNamespace, compId);
  }

  public String getOwnerFromRegistry(String compId) throws SQLException
  {
    return query("SELECT owner FROM " + TABLE + ROW, m_mrcNamespace, compId);
  }

  public String getSchemaVersionFromRegistry(String owner) throws SQLException
  {
    return query("SELECT version FROM " + TABLE + " WHERE mrc_name = ? AND owner = ?",
                 m_mrcNamespace, owner);
  }

  public boolean schemaHasBeenUpgraded(String compId, String owner) throws SQLException
  {
    return "Y".equals(query("SELECT upgraded FROM " + TABLE + ROW + " AND owner = ?",
                            m_mrcNamespace, compId, owner));
  }

  public void setComponentUpgrading(String compId, String owner) throws SQLException
  {
    update("UPDATE " + TABLE + " SET status = ?" + ROW + " AND owner = ?",
           "UPGRADING", m_mrcNamespace, compId, owner);
  }

  public void setComponentUpgraded(String compId, String version) throws SQLException
  {
    update("UPDATE " + TABLE + " SET version = ?, status = ?, upgraded = ?" + ROW,
           version, "UPGRADED", "Y", m_mrcNamespace, compId);
  }

  public void setComponentValid(String compId) throws SQLException
  {
    update("UPDATE " + TABLE + " SET status = ?" + ROW, "VALID", m_mrcNamespace, compId);
  }

  public void setComponentValid(String compId, String version) throws SQLException
  {
    update("UPDATE " + TABLE + " SET version = ?, status = ?" + ROW,
           version, "VALID", m_mrcNamespace, compId);
  }

  public void setComponentInvalid(String compId) throws SQLException
  {
    update("UPDATE " + TABLE + " SET status = ?" + ROW, "INVALID", m_mrcNamespace, compId);
  }

  private static String required(String value, String what) throws SQLException
  {
    if (value == null)
    {
      throw new SQLException("No registry entry for " + what);
    }
    return value;
  }

  /** The first column of the first row, or null where there is no row. */
  private String query(String sql, String... values) throws SQLException
  {
    try (PreparedStatement statement = prepare(sql, values);
         ResultSet result = statement.executeQuery())
    {
      return result.next() ? result.getString(1) : null;
    }
  }

  private void update(String sql, String... values) throws SQLException
  {
    try (PreparedStatement statement = prepare(sql, values))
    {
      statement.executeUpdate();
    }
  }

  private PreparedStatement prepare(String sql, String... values) throws SQLException
  {
    PreparedStatement statement = m_connection.prepareStatement(sql);
    for (int i = 0; i < values.length; i++)
    {
      statement.setString(i + 1, values[i]);
    }
    return statement;
  }
}
