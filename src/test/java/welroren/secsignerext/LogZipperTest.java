/*
 * Writes a small log file, runs LogZipper on it as a separate thread, and checks that the original
 * is gone and that a .gz file beside it decompresses to exactly the same text.
 */
package welroren.secsignerext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogZipperTest {

	@Test
	void zipsAndRemoves(@TempDir File dir) throws Exception {
		File log = new File(dir, "log17.txt");
		String lines = "yesterday's first line\nyesterday's second line\n";
		Files.writeString(log.toPath(), lines);
		LogZipper zipper = new LogZipper(log);
		zipper.start();
		// Waits at most 10000 ms; if the thread is still running after that, the checks below
		// fail.
		zipper.join(10000);
		assertFalse(log.exists());
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(new File(dir, "log17.txt.gz")))) {
			assertEquals(lines, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
