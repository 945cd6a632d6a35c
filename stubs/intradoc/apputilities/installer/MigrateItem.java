// Stand-in for one step of the migration engine: here, one table of the schema.
package intradoc.apputilities.installer;

public class MigrateItem
{
  String m_schema;
  String m_table;

  public MigrateItem(String schema, String table)
  {
    m_schema = schema;
    m_table = table;
  }

  public String toString()
  {
    return "table " + m_schema + "." + m_table;
  }
}
