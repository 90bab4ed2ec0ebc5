/*
 * Tracks one search through eight PKCS#11 vendor libraries: a flag per vendor, set once it was
 * tried, plus a flag that no library loads at all. isExhausted reports when the search is over,
 * and describeLibraries names the vendors still left. Flags only go from false to true; no method
 * resets them, so an instance serves one pass.
 */
package welroren.secsignersigg;

/**
 * State of one PKCS#11 reader search: which vendor libraries were tried already, and whether every
 * vendor is tried rather than only the one named by the reader.
 */
public class ReaderSearch
{
  private boolean searchingAll;

  /**
   * Set by markPkcs11Unavailable; it makes isExhausted true while describeLibraries still lists
   * the untried vendors.
   */
  private boolean pkcs11Unavailable;

  private boolean cardOsTried;

  private boolean safeNetTried;

  private boolean aladdinTried;

  private boolean safeSignTried;

  private boolean charismathicsTried;

  private boolean cryptovisionTried;

  private boolean nexusTried;

  private boolean zkaTried;


  public ReaderSearch(boolean searchingAll)
  {
    this.searchingAll = searchingAll;
  }

  /**
   * Lists the vendors not tried yet.
   */
  public String describeLibraries()
  {
    StringBuilder sb = new StringBuilder();
    // names and tried must keep the same order and length, since index i pairs a vendor name with
    // its flag.
    String[] names = { "CardOS", "SafeNet", "Aladdin", "SafeSign", "Charismathics", "Cryptovision", "Nexus", "ZKA" };
    boolean[] tried = { cardOsTried, safeNetTried, aladdinTried, safeSignTried, charismathicsTried, cryptovisionTried, nexusTried, zkaTried };
    for (int i = 0; i < names.length; i++) {
      if (!tried[i]) {
        // Adds a comma and space only before the second and later entries; with every vendor tried
        // the result is empty.
        sb.append(sb.length() > 0 ? ", " : "").append(names[i]);
      }
    }
    return sb.toString();
  }

  public boolean isSearchingAll()
  {
    return searchingAll;
  }

  /**
   * True once every vendor was tried, or when no PKCS#11 library can be loaded at all.
   */
  public boolean isExhausted()
  {
    // pkcs11Unavailable ends the search on its own, even with vendors still untried; otherwise all
    // eight flags must be set.
    return pkcs11Unavailable || (cardOsTried && safeNetTried && aladdinTried && safeSignTried && charismathicsTried && cryptovisionTried && nexusTried && zkaTried);
  }

  public void markPkcs11Unavailable()
  {
    pkcs11Unavailable = true;
  }

  public boolean isCardOsTried()
  {
    return cardOsTried;
  }

  public void markCardOsTried()
  {
    cardOsTried = true;
  }

  public boolean isSafeNetTried()
  {
    return safeNetTried;
  }

  public void markSafeNetTried()
  {
    safeNetTried = true;
  }

  public boolean isAladdinTried()
  {
    return aladdinTried;
  }

  public void markAladdinTried()
  {
    aladdinTried = true;
  }

  public boolean isSafeSignTried()
  {
    return safeSignTried;
  }

  public void markSafeSignTried()
  {
    safeSignTried = true;
  }

  public boolean isCharismathicsTried()
  {
    return charismathicsTried;
  }

  public void markCharismathicsTried()
  {
    charismathicsTried = true;
  }

  public boolean isCryptovisionTried()
  {
    return cryptovisionTried;
  }

  public void markCryptovisionTried()
  {
    cryptovisionTried = true;
  }

  public boolean isNexusTried()
  {
    return nexusTried;
  }

  public void markNexusTried()
  {
    nexusTried = true;
  }

  public boolean isZkaTried()
  {
    return zkaTried;
  }

  public void markZkaTried()
  {
    zkaTried = true;
  }
}
