// Stand-in for the update host's plan value that names a file or directory.
package oracle.ias.update.plan;

public class PlanFile implements PlanValue
{
  private String m_path;

  public PlanFile(String path)
  {
    m_path = path;
  }

  public String getPath()
  {
    return m_path;
  }
}
