package welroren.secsignersigg;

/**
 * Told about a reader search: step 0 before a library is loaded and 1 after its reader was made.
 */
public interface ReaderProgressListener
{
  void reportProgress(int step, String text);

  void reportPreferredReaderMissing(String readerName);
}
