package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An object with a DER encoding.
 */
public interface Encodable
{
  byte[] getEncoded() throws IOException;

  void encode(OutputStream os) throws IOException;
}
