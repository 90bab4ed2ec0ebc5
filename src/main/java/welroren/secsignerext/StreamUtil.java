package welroren.secsignerext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

	/**
	 * Copies all bytes of in to out; neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}
}
