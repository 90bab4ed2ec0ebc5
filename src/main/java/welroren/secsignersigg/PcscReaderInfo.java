/*
 * Bundles a Pcsc instance, its context handle and the reader names found for that context, for
 * passing around as one value.
 */
package welroren.secsignersigg;

import welroren.smartcard.pcsc.Pcsc;

class PcscReaderInfo
{
  private Pcsc pcsc;

  private long context;

  private String[] readerNames;


  public PcscReaderInfo(Pcsc pcsc, long context, String[] readerNames)
  {
    this.pcsc = pcsc;
    this.context = context;
    this.readerNames = readerNames;
  }

  public boolean hasReaders()
  {
    return (this.readerNames != null) && (this.readerNames.length > 0);
  }

  public int getReaderCount()
  {
    // Assumes readerNames is not null; hasReaders checks that and should be called first.
    return this.readerNames.length;
  }

  public String[] getReaderNames()
  {
    return this.readerNames;
  }

  public long getContext()
  {
    return this.context;
  }

  public Pcsc getPcsc()
  {
    return this.pcsc;
  }
}
