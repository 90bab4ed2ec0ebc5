/*
 * Compresses one log file on its own thread into a gzip file beside it, named by appending ".gz",
 * then deletes the original. run streams the source through a GZIPOutputStream and closes both
 * streams in finally; the original is deleted only if opening, copying and closing the output all
 * succeed.
 */
package welroren.secsignerext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/** Zips a yesterday's log file.
 * @see Thread
 */
public class LogZipper extends Thread {
	private File logFile;
	
	/** Creates a LogZipper thread for logFile.
	 * @param logFile the log file to zip
	 */
	public LogZipper(File logFile) {
		this.logFile = logFile;
	}
	
	/** Zips the yesterday's log file.
	 */
	@Override
	public void run() {
    InputStream in = null;
    OutputStream out = null;
    try {
        Log.info("Zipping yesterday's log file " + logFile.getAbsolutePath());
        in = new FileInputStream(logFile);
        out = new GZIPOutputStream(new FileOutputStream(logFile.getAbsolutePath()+".gz"));
        StreamUtil.copy(in, out);
    } catch (Exception e) {
        Log.warn("Could not zip yesterday's log file " + logFile.getAbsolutePath() + ": " + e.getMessage());
        // Returning here keeps the original file; the finally block still closes whichever streams
        // were opened.
        return;
    } finally {
      if (null != in) {
        try {
          in.close();
        } catch (IOException e) {
          Log.warn("Could not close yesterday's log file " + logFile.getAbsolutePath() + " after zipping it: " + e.getMessage());
        }
      }
      if (null != out) {
        try {
          // Closing writes the gzip trailer, so a failure here may leave the archive incomplete
          // and the original is kept.
          out.close();
        } catch (IOException e) {
          Log.warn("Could not close the zipped yesterday's log file " + logFile.getAbsolutePath() + ".gz: " + e.getMessage());
          return;
        }
      }
    }
    Log.info("Deleting yesterday's log file " + logFile.getAbsolutePath() + " since the zipping has finished.");
    logFile.delete();
	}
}
