// Stand-in for the upgrade host's command environment: a few settings, the progress display and
// the text that the host prints when the upgrade ends.
package oracle.ias.upgrade;

import java.util.Properties;

public class Environment
{
  private Properties m_properties;
  private UpgradeProgress m_upgradeProgress = new UpgradeProgress();
  private StringBuffer m_postUpgradeText = new StringBuffer();

  public Environment(Properties properties)
  {
    m_properties = properties;
  }

  public boolean isGUIMode()
  {
    return Boolean.parseBoolean(m_properties.getProperty("GUIMode"));
  }

  public String getTargetType()
  {
    return m_properties.getProperty("TargetType");
  }

  public String getSrcOracleHome()
  {
    return m_properties.getProperty("SrcOracleHome");
  }

  public UpgradeProgress getUpgradeProgress()
  {
    return m_upgradeProgress;
  }

  public void appendPostUpgradeText(StringBuffer text)
  {
    m_postUpgradeText.append(text);
  }

  public String getPostUpgradeText()
  {
    return m_postUpgradeText.toString();
  }
}
