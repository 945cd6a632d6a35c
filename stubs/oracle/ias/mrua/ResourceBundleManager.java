// Stand-in for the upgrade host's text store. The host's texts are not here, so a key is its
// own text.
package oracle.ias.mrua;

public class ResourceBundleManager
{
  public static String getFrameworkString(String key)
  {
    return key;
  }
}
