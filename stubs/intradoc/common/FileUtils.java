// Stand-in for the migration engine's path helpers.
package intradoc.common;

import java.io.File;

public class FileUtils
{
  /** Backslashes become '/', and the result ends in one '/'. */
  public static String directorySlashes(String dir)
  {
    String path = dir.replace('\\', '/');
    return path.endsWith("/") ? path : path + "/";
  }

  /** The part before the last '/': "d/ucm/cs/bin/" gives "d/ucm/cs/bin". */
  public static String getDirectory(String path)
  {
    String slashed = path.replace('\\', '/');
    int index = slashed.lastIndexOf('/');
    return (index < 0) ? "" : slashed.substring(0, index);
  }

  public static boolean checkPathExists(String path)
  {
    return new File(path).exists();
  }
}
