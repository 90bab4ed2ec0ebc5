package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;

/** A certificate that can be written in its DER encoding. */
public interface Certificate {
  void writeEncoded(OutputStream out) throws IOException;
}
