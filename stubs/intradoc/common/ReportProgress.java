// Stand-in for the migration engine's progress callback.
package intradoc.common;

public interface ReportProgress
{
  void reportProgress(int type, String msg, float amtDone, float max);
}
