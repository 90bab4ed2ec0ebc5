// Stand-in for outside code that cannot be had as a package (see README.md, "Stand-ins").
package welroren.windows;

import java.io.IOException;

/**
 * Stand-in for the Windows helper library, which cannot be had as a package. It has no registry
 * access, so opening a key always fails and callers take their fallbacks.
 */
public class WinTools
{
  public long regOpenKeyEx(long hKey, String subKey, long samDesired)
    throws IOException
  {
    throw new IOException("no Windows registry on " + System.getProperty("os.name"));
  }

  public String regQueryValueEx(long hKey, String valueName)
    throws IOException
  {
    throw new IOException("invalid registry key " + hKey);
  }

  public void regCloseKey(long hKey)
    throws IOException
  {
    throw new IOException("invalid registry key " + hKey);
  }
}
