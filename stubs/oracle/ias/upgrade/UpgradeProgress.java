// Stand-in for the upgrade host's progress display: each change prints one line.
package oracle.ias.upgrade;

public class UpgradeProgress
{
  private int m_totalSchemaCount;
  private int m_currentCount;
  private String m_status = "";
  private String m_statusLabel = "";

  public int getTotalSchemaCount()
  {
    return m_totalSchemaCount;
  }

  public void setTotalSchemaCount(int count)
  {
    m_totalSchemaCount = count;
    show();
  }

  public int getCurrentCount()
  {
    return m_currentCount;
  }

  public void setCurrentCount(int count)
  {
    m_currentCount = count;
    show();
  }

  public void incCurrentCount()
  {
    setCurrentCount(m_currentCount + 1);
  }

  public void setCurrentStatusLabel(String label)
  {
    m_statusLabel = label;
    show();
  }

  public void statusUpgrading()
  {
    setStatus("UPGRADING");
  }

  public void statusUpgraded()
  {
    setStatus("UPGRADED");
  }

  public void statusValid()
  {
    setStatus("VALID");
  }

  private void setStatus(String status)
  {
    m_status = status;
    show();
  }

  private void show()
  {
    System.out.println("Progress " + m_currentCount + "/" + m_totalSchemaCount + " "
                       + m_status + " " + m_statusLabel);
  }
}
