// Stand-in for the upgrade host's plug-in base class.
package oracle.ias.mrua.plugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.MRUAProperties;

public abstract class BasePlugin
{
  protected Logger m_logger;
  private String m_pluginType;

  public BasePlugin(String pluginName, String displayName, String pluginType, String logLevel,
                    MRUAProperties env)
  {
    m_pluginType = pluginType;
    m_logger = Logger.getLogger(pluginName);
    // Reading an ODLLevel makes its names known to Level.parse.
    Level defaultLevel = ODLLevel.NOTIFICATION;
    m_logger.setLevel((logLevel == null) ? defaultLevel : Level.parse(logLevel));
  }

  public String getPluginType()
  {
    return m_pluginType;
  }

  public abstract int doPrecheck(MRUAProperties env);

  public abstract int doUpgrade(MRUAProperties env);
}
