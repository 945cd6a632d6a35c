// Stand-in for the upgrade host's database constants: the type, JDBC driver and URL prefix of
// each database. The URL is used as prefix + connect string.
package oracle.ias.mrua;

public class MRUAConstants
{
  public static String ORACLE_TYPE = "Oracle";
  public static String ORACLE_DRIVER_CLASS = "oracle.jdbc.OracleDriver";
  public static String ORACLE_DRIVER_URL = "jdbc:oracle:thin:@";
  public static String MICROSOFT_TYPE = "SQLServer";
  public static String MICROSOFT_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  public static String MICROSOFT_DRIVER_URL = "jdbc:sqlserver://";
  public static String IBM_TYPE = "IBMDB2";
  public static String IBM_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
  public static String IBM_DRIVER_URL = "jdbc:db2://";
  public static String POSTGRES_TYPE = "Postgres";
  public static String POSTGRES_DRIVER_CLASS = "org.postgresql.Driver";
  public static String POSTGRES_DRIVER_URL = "jdbc:postgresql://";
}
