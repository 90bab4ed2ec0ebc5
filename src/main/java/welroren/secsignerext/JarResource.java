package welroren.secsignerext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads entries of a jar file. The jar is the file of that name (path relative to the working
 * directory), else the class path entry of that file name, else the jar this class was loaded from.
 */
public class JarResource
{
  private File jar;

  public JarResource(String jarName) throws IOException
  {
    jar = new File(jarName);
    if (!jar.isFile())
    {
      jar = null;
      for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
      {
        File f = new File(entry);
        if (f.isFile() && f.getName().equals(new File(jarName).getName()))
        {
          jar = f;
          break;
        }
      }
    }
    if (null == jar)
    {
      try
      {
        File f = new File(JarResource.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        jar = f.isFile() ? f : null;
      }
      catch (Exception e)
      {
        Log.debug("No code source for " + jarName + ": " + e);
      }
    }
    if (null == jar)
    {
      throw new FileNotFoundException("Jar file " + jarName + " not found");
    }
  }

  /**
   * Returns the bytes of the entry, or null if the jar has no such entry.
   */
  public byte[] readEntry(String name) throws IOException
  {
    try (JarFile jf = new JarFile(jar))
    {
      JarEntry entry = jf.getJarEntry(name);
      if (null == entry)
      {
        return null;
      }
      try (InputStream in = jf.getInputStream(entry))
      {
        return in.readAllBytes();
      }
    }
  }
}
