// Stand-in for the migration engine's system settings: only the verbose flag.
package intradoc.common;

public class SystemUtils
{
  public static boolean m_verbose = false;
}
