// Stand-in for the migration engine's process-wide store of objects and environment values.
package intradoc.shared;

import java.util.Map;
import java.util.HashMap;

public class SharedObjects
{
  private static final Map<String, Object> m_objects = new HashMap<String, Object>();
  private static final Map<String, String> m_environment = new HashMap<String, String>();

  public static void putObject(String namespace, String key, Object obj)
  {
    m_objects.put(namespace + "/" + key, obj);
  }

  public static Object getObject(String namespace, String key)
  {
    return m_objects.get(namespace + "/" + key);
  }

  public static void putEnvironmentValue(String key, String value)
  {
    m_environment.put(key, value);
  }

  public static String getEnvironmentValue(String key)
  {
    return m_environment.get(key);
  }
}
