// Stand-in for the migration engine's settings of one migration, handed from the plug-ins to
// the Migrator.
package intradoc.apputilities.installer;

import intradoc.common.ReportProgress;

import java.util.ArrayList;
import java.util.List;

public class MigrationEnvironment
{
  public ReportProgress m_reportProgress;
  public String m_migrateType;
  public String m_productName;
  public String m_sourceBinDir;
  public String m_targetHomeDir;
  public String m_dbType;
  public String m_jdbcConnectionString;
  public String m_jdbcDriver;
  public String m_jdbcUser;
  public String m_jdbcPassword;
  public String m_jdbcPasswordEncoding;

  public List<MigrateItem> m_items = new ArrayList<MigrateItem>();
  public int m_currentItemIndex = 0;
  public int m_maximumProgressUnits = 0;
}
