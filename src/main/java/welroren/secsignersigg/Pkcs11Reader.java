/*
 * Gives access to a token through a vendor PKCS#11 library instead of raw APDUs. connectReader
 * loads a base library, then loads vendor libraries in a fixed order, preferring vendors named in
 * the reader name, and builds a reader tagged with that vendor's type. The constructor chooses the
 * signature and authentication slots from token labels or from a preferred slot ID. The remaining
 * methods wrap single library calls on a slot or session, turning failures into
 * SmartCardException; session-based calls take a handle from openSession, which closeSession
 * releases.
 */
package welroren.secsignersigg;

import java.io.IOException;

import welroren.smartcard.pkcs11.Pkcs11;
import welroren.smartcard.pkcs11.Pkcs11Exception;
import welroren.smartcard.pkcs11.Pkcs11TokenInfo;
import welroren.windows.WinTools;

public class Pkcs11Reader
  extends CardReader
{
  /**
   * Session flags as in PKCS#11: 2 is CKF_RW_SESSION and 4 is CKF_SERIAL_SESSION. openSession
   * always sets the serial flag and adds the read-write flag on request.
   */
  public static long SESSION_READ_WRITE = 2L;

  public static long SESSION_SERIAL = 4L;

  /**
   * User types passed to cLogin: 0 is the security officer and 1 the normal user.
   */
  public static long USER_TYPE_SO = 0L;

  public static long USER_TYPE_USER = 1L;

  /**
   * Object class codes as in PKCS#11 CKO_*, used as the class argument of findObjects.
   */
  public static long OBJECT_CLASS_DATA = 0L;

  public static long OBJECT_CLASS_CERTIFICATE = 1L;

  public static long OBJECT_CLASS_PUBLIC_KEY = 2L;

  public static long OBJECT_CLASS_PRIVATE_KEY = 3L;

  public static long OBJECT_CLASS_SECRET_KEY = 4L;

  public static long OBJECT_CLASS_VENDOR_DEFINED = -2147483648L;

  public static long FLAG_DEFAULT_ONE = 1L;

  /**
   * 4161 is 0x1041, the PKCS#11 CKM_ECDSA mechanism code.
   */
  public static long MECHANISM_ECDSA = 4161L;

  private Pkcs11 pkcs11;

  /**
   * A slot ID of -1 means not found. isTokenPresent and isSecurePinEntry refuse to work while the
   * signature slot is negative.
   */
  private long signatureSlot = -1L;

  private long authenticationSlot = -1L;

  /**
   * One of eight single-bit values (2^49 to 2^56), set by the factory branch that built this
   * reader. describeSlot maps each value back to a vendor name.
   */
  private long readerType;


  /**
   * Loads libraryName, then tries vendor libraries in a fixed order until one yields a reader.
   * Each vendor is marked as tried in the search before its library is loaded. A failed load is therefore
   * not repeated, and the loop ends once the search reports that every vendor has been tried.
   */
  public static Pkcs11Reader connectReader(String readerName, boolean ignoreIfFails, ReaderSearch search, ReaderProgressListener listener, String libraryName, WinTools winTools)
    throws SmartCardException
  {
    Pkcs11 pkcs11;
    // An empty name contains no vendor substring, so with it a vendor can be chosen only through
    // tryAnyVendor.
    if (null == readerName) {
      readerName = "";
    }
    // Fails before any vendor is tried when libraryName is null or cannot be loaded, and the search is
    // then marked as having no PKCS#11.
    loadLibrary(libraryName, search);
    // CardOS and Charismathics choose their 64-bit library from this JVM property; a missing value
    // counts as 32 bit.
    String dataModel = System.getProperty("sun.arch.data.model");
    boolean i64 = false;
    if (null != dataModel) {
      i64 = dataModel.equals("64");
    }
    LogFormatter.debug("PKCS#11 will try " + search.describeLibraries());
    LogFormatter.debug("PKCS#11 " + (i64 ? 64 : 32) + " bit");

    // the third word of the reader name, if present, is the preferred slot ID
    Long preferedSlotId = null;
    String[] readerNameParts = readerName.split(" ");
    if (readerNameParts.length > 2) {
      // Long.valueOf throws NumberFormatException for a non-numeric third word, and since this
      // runs before the try it ends the call. For example, "CardOS reader 3" yields slot 3 and
      // also matches "cardos" below.
      preferedSlotId = Long.valueOf(readerNameParts[2]);
      LogFormatter.debug("PKCS#11 preferred slot ID " + preferedSlotId);
    }
    // In a full search every untried vendor qualifies. Otherwise only vendors whose name occurs
    // case-insensitively in the reader name qualify, until a miss or a failure sets tryAnyVendor.
    boolean tryAnyVendor = search.isSearchingAll();

    // Each pass returns on the first vendor that loads. The if-chain fixes the order: CardOS,
    // SafeNet, Aladdin, SafeSign, Charismathics, Cryptovision, Nexus, ZKA.
    while (!search.isExhausted())
      try {
        if ((!search.isCardOsTried()) && ((readerName.toLowerCase().indexOf("cardos") >= 0) || (tryAnyVendor)))
        {
          return connectCardOs(preferedSlotId, i64, search, listener);
        }if ((!search.isSafeNetTried()) && ((readerName.toLowerCase().indexOf("safenet") >= 0) || (tryAnyVendor)))
        {
          return connectSafeNet(preferedSlotId, i64, search, listener);
        }if ((!search.isAladdinTried()) && ((readerName.toLowerCase().indexOf("aladdin") >= 0) || (tryAnyVendor)))
        {
          // Aladdin loads the same library as SafeNet but gets its own reader type, so
          // describeSlot reports a different vendor.
          String libraryPath = "eTPKCS11.dll";
          search.markAladdinTried();
          LogFormatter.debug("Load PKCS#11 library " + libraryPath);
          // Progress is reported with 0 before loading and with 1 once the reader is built; a
          // failure in between skips the second call.
          if (null != listener) {
            listener.reportProgress(0, "PKCS#11  Aladdin eToken");
          }
          pkcs11 = Pkcs11.createPkcs11(libraryPath);
          Pkcs11Reader result = new Pkcs11Reader(pkcs11, preferedSlotId, 18014398509481984L);

          if (null != listener) {
            listener.reportProgress(1, "PKCS#11  Aladdin eToken");
          }
          return result;
        }if ((!search.isSafeSignTried()) && ((readerName.toLowerCase().indexOf("safesign") >= 0) || (tryAnyVendor)))
        {
          String libraryPath = "aetpkss1.dll";
          search.markSafeSignTried();
          LogFormatter.debug("Load PKCS#11 library " + libraryPath);
          if (null != listener) {
            listener.reportProgress(0, "PKCS#11  AET SafeSign");
          }
          pkcs11 = Pkcs11.createPkcs11(libraryPath);
          Pkcs11Reader result = new Pkcs11Reader(pkcs11, preferedSlotId, 2251799813685248L);

          if (null != listener) {
            listener.reportProgress(1, "PKCS#11  AET SafeSign");
          }
          return result;
        }if ((!search.isCharismathicsTried()) && ((readerName.toLowerCase().indexOf("charismathics") >= 0) || (tryAnyVendor)))
        {
          String libraryPath = i64 ? 
            "cmP1164.dll" : "cmP11.dll";
          search.markCharismathicsTried();
          LogFormatter.debug("Load PKCS#11 library " + libraryPath);
          if (null != listener) {
            listener.reportProgress(0, "PKCS#11  Charismathics");
          }
          pkcs11 = Pkcs11.createPkcs11(libraryPath);
          Pkcs11Reader result = new Pkcs11Reader(pkcs11, preferedSlotId, 9007199254740992L);

          if (null != listener) {
            listener.reportProgress(1, "PKCS#11  Charismathics");
          }
          return result;
        }if ((!search.isCryptovisionTried()) && ((readerName.toLowerCase().indexOf("cryptovision") >= 0) || (tryAnyVendor)))
        {
          String libraryPath = "cvP11.dll";
          search.markCryptovisionTried();
          LogFormatter.debug("Load PKCS#11 library " + libraryPath);
          if (null != listener) {
            listener.reportProgress(0, "PKCS#11  Cryptovision");
          }
          pkcs11 = Pkcs11.createPkcs11(libraryPath);
          Pkcs11Reader result = new Pkcs11Reader(pkcs11, preferedSlotId, 4503599627370496L);

          if (null != listener) {
            listener.reportProgress(1, "PKCS#11  Cryptovision");
          }
          return result;
        }if ((!search.isNexusTried()) && ((readerName.toLowerCase().indexOf("nexus") >= 0) || (tryAnyVendor)))
        {
          search.markNexusTried();
          LogFormatter.info("Load PKCS#11 library personal");
          if (null != listener) {
            listener.reportProgress(0, "PKCS#11  Nexus");
          }
          try {
            // The registry path is tried first, then SmartP11, then id2cbox. If id2cbox also
            // fails, its exception reaches the outer catch, and Nexus is already marked as tried.
            String actualLibraryPath = readNexusCspPath(winTools);
            LogFormatter.debug("Load PKCS#11 library " + actualLibraryPath);
            pkcs11 = Pkcs11.createPkcs11(actualLibraryPath);
          }
          catch (Exception e) {
            LogFormatter.info("Load PKCS#11 library SmartP11 failed due to: " + e.toString());
            try {
              pkcs11 = Pkcs11.createPkcs11("SmartP11");
            }
            catch (Exception smartP11Error) {
              LogFormatter.debug("Load PKCS#11 library id2cbox failed due to: " + smartP11Error.toString());
              pkcs11 = Pkcs11.createPkcs11("id2cbox");
            }

          }

          Pkcs11Reader result = new Pkcs11Reader(pkcs11, preferedSlotId, 562949953421312L);

          if (null != listener) {
            listener.reportProgress(1, "PKCS#11  Nexus");
          }
          return result;
        }if ((!search.isZkaTried()) && ((readerName.toLowerCase().indexOf("zka") >= 0) || (tryAnyVendor)))
        {
          String libraryPath = "zka_pkcs11.dll";
          search.markZkaTried();
          LogFormatter.debug("Load PKCS#11 library " + libraryPath);
          if (null != listener) {
            listener.reportProgress(0, "PKCS#11  ZKA");
          }
          pkcs11 = Pkcs11.createPkcs11(libraryPath);
          Pkcs11Reader result = new Pkcs11Reader(pkcs11, preferedSlotId, 1125899906842624L);

          if (null != listener) {
            listener.reportProgress(1, "PKCS#11  ZKA");
          }
          return result;
        }
        // No untried vendor matched the name, so the next pass considers every vendor after the
        // preferred reader has been reported missing.
        tryAnyVendor = true;
        if ((!search.isSearchingAll()) && (readerName.length() > 0) && (null != listener)) {
          listener.reportPreferredReaderMissing(readerName);
        }
        // Without ignoreIfFails, the first pass that finds no matching vendor ends the search with
        // an error.
        if (!ignoreIfFails) {
          throw new SmartCardException("The prefered reader was not found.");
        }
      }
      catch (Exception e) {
        // The vendor that threw was marked as tried before loading, so the next pass moves on to
        // the following vendor, now without the name filter.
        tryAnyVendor = true;
        LogFormatter.warning("Reader preference " + readerName + " was no success. " + e.toString());

        if ((!search.isSearchingAll()) && (readerName.length() > 0) && (null != listener))
          listener.reportPreferredReaderMissing(readerName);
        // A cancel stops the search even when ignoreIfFails is set.
        if (isCanceled()) {
          throw new SmartCardException("pkcs11 search canceled");
        }
        if (!ignoreIfFails) {
          throw new SmartCardException("The prefered reader was not found.");
        }
      }
    // Reached only when the search reports every vendor as tried.
    throw new SmartCardException("No supported card reader found with any PKCS#11 library");
  }

  /**
   * The search may be null here, unlike in the search loop.
   */
  private static Pkcs11Reader connectCardOs(Long preferedSlotId, boolean i64, ReaderSearch search, ReaderProgressListener listener)
    throws SmartCardException, IOException, Pkcs11Exception
  {
    String libraryPath = i64 ? 
      "cardos11_64.dll" : "cardos11.dll";
    if (null != search) {
      search.markCardOsTried();
    }
    LogFormatter.debug("Load PKCS#11 library for Card OS: " + libraryPath);
    if (null != listener) {
      listener.reportProgress(0, "PKCS#11  CardOS-PKCS11");
    }
    Pkcs11 pkcs11 = Pkcs11.createPkcs11(libraryPath);
    Pkcs11Reader result = new Pkcs11Reader(pkcs11, preferedSlotId, 36028797018963968L);

    if (null != listener) {
      listener.reportProgress(1, "PKCS#11  CardOS-PKCS11");
    }
    return result;
  }

  private static Pkcs11Reader connectSafeNet(Long preferedSlotId, boolean i64, ReaderSearch search, ReaderProgressListener listener)
    throws SmartCardException, IOException, Pkcs11Exception
  {
    String libraryPath = "eTPKCS11.dll";
    if (null != search) {
      search.markSafeNetTried();
    }
    LogFormatter.debug("Load PKCS#11 library for Safenet: " + libraryPath);
    if (null != listener) {
      listener.reportProgress(0, "PKCS#11  SafeNet-PKCS11");
    }
    Pkcs11 pkcs11 = Pkcs11.createPkcs11(libraryPath);
    Pkcs11Reader result = new Pkcs11Reader(pkcs11, preferedSlotId, 72057594037927936L);

    if (null != listener) {
      listener.reportProgress(1, "PKCS#11  SafeNet-PKCS11");
    }
    return result;
  }

  /**
   * Both failure paths call markPkcs11Unavailable on a non-null search before throwing, so
   * connectReader stops before trying any vendor.
   */
  private static void loadLibrary(String libraryPath, ReaderSearch search) throws SmartCardException
  {
    if (null == libraryPath) {
      if (null != search) {
        search.markPkcs11Unavailable();
      }
      throw new SmartCardException("PKCS#11 will not be tried, since no library name was set.");
    }
    try
    {
      LogFormatter.debug("Load PKCS#11 library: " + libraryPath);
      // System.load needs an absolute path. A missing or incompatible file raises
      // UnsatisfiedLinkError, which is rethrown as SmartCardException.
      System.load(libraryPath);
    } catch (UnsatisfiedLinkError e) {
      if (null != search) {
        search.markPkcs11Unavailable();
      }
      throw new SmartCardException("Cannot load " + libraryPath + ": " + e.toString());
    }
  }




  /**
   * Without a preferred slot ID, the slots are chosen by token label. With one, that ID becomes
   * the signature slot and the authentication slot stays -1.
   */
  private Pkcs11Reader(Pkcs11 pkcs11, Long preferedSlotId, long readerType)
    throws SmartCardException, IOException, Pkcs11Exception
  {
    this.pkcs11 = pkcs11;
    this.readerType = readerType;

    LogFormatter.debug("PKCS#11 selected slot ID = " + preferedSlotId);
    if (null == preferedSlotId)
    {
      long[] slotList = pkcs11.cGetSlotList(true);
      LogFormatter.debug(((slotList == null) ? "No" : String.valueOf(slotList.length)) + " PKCS#11 slots found.");

      // When several labels match, the last matching slot wins. For example, slots 1 and 2
      // labelled with PIN.SIG and PIN.DEC give signatureSlot 1 and authenticationSlot 2. A lone
      // slot is always the signature slot, whatever its label.
      for (int i = 0; null != slotList && i < slotList.length; i++) {
        long slotId = slotList[i];

        Pkcs11TokenInfo tokenInfo = pkcs11.getTokenInfo(slotId);

        String label = tokenInfo.getLabel();
        LogFormatter.debug("PKCS#11 token label: " + label);

        // a single slot or a signature PIN label selects the signature slot
        if ((slotList.length == 1) || (0 <= label.indexOf("PIN.SIG") || 0 <= label.indexOf("ZKA Signaturkarte") || 0 <= label.indexOf("Siemens Corporate ID Card") || 0 <= label.indexOf("TC Enterprise ID") || 0 <= label.indexOf("VW PKI Card (Signature PIN)")))
        {
          this.signatureSlot = slotId;
        }
        else if ((0 <= label.indexOf("PIN.DEC")) || (0 <= label.indexOf("VW PKI Card (Card PIN)")))
        {
          this.authenticationSlot = slotId;
        }
      }
      // A missing slot only logs a warning here; errors come later from the methods that need the
      // signature slot.
      if (0L > this.signatureSlot) {
        LogFormatter.warning("PKCS#11 signature slot not found");
      }
      if (0L > this.authenticationSlot) {
        LogFormatter.warning("PKCS#11 authentication slot not found");
      }
    }
    else {
      this.signatureSlot = preferedSlotId.longValue();

      // The token info of the chosen slot is read here only to log its label.
      String label = pkcs11.getTokenInfo(this.signatureSlot).getLabel();
      LogFormatter.debug("Selected PKCS#11 token label: " + label);
    }
  }


  @Override
  public boolean isTokenPresent()
    throws SmartCardException
  {
    if (0L > this.signatureSlot) {
      throw new SmartCardException("PKCS#11 signature slot not found. Cannot check if a token is present.");
    }
    try
    {
      return this.pkcs11.tokenPresent(this.signatureSlot);
    }
    catch (Exception e) {
      // As in the delegating methods below, any library failure is wrapped in SmartCardException.
      throw new SmartCardException("pkcs11.ci: " + e.toString());
    }
  }


  /**
   * Does nothing: the reader holds no session field, and sessions from openSession are released
   * only through closeSession.
   */
  @Override
  public synchronized void disconnect()
  {
  }


  @Override
  public String getReaderInfo()
  {
    return describeSlot(this.signatureSlot);
  }


  /**
   * Builds "PKCS#11 <vendor> <slot> <label>", for example "PKCS#11 CardOS 3 <label>" for a CardOS
   * reader on slot 3. A negative slot leaves only the vendor part, and a failed token query
   * returns plain "PKCS#11 ". The vendor is always set, because the private constructor is called
   * only with one of these eight types.
   */
  private final String describeSlot(long slot)
  {
    String vendor = null;
    if (this.readerType == 2251799813685248L) {
      vendor = "AET_SafeSign ";
    }
    else if (this.readerType == 9007199254740992L) {
      vendor = "Charismathics ";
    }
    else if (this.readerType == 4503599627370496L) {
      vendor = "Cryptovision ";
    }
    else if (this.readerType == 18014398509481984L) {
      vendor = "Aladdin_eToken ";
    }
    else if (this.readerType == 562949953421312L) {
      vendor = "Nexus ";
    }
    else if (this.readerType == 1125899906842624L) {
      vendor = "ZKA ";
    }
    else if (this.readerType == 36028797018963968L) {
      vendor = "CardOS ";
    }
    else if (this.readerType == 72057594037927936L) {
      vendor = "SafeNet ";
    }

    try
    {
      String info = "PKCS#11 " + vendor;
      if (0L <= slot) {
        Pkcs11TokenInfo tokenInfo = this.pkcs11.getTokenInfo(slot);
        info = info + slot + " " + tokenInfo.getLabel();
      }
      return info;
    } catch (Exception ex) {
      LogFormatter.logException(ex);
      LogFormatter.info("pkcs11.getInfo failed: " + ex.toString());
    }return "PKCS#11 ";
  }


  /**
   * This PKCS#11 wrapper gives no ATR, so callers receive null.
   */
  @Override
  public byte[] getAtr()
    throws SmartCardException
  {
    return null;
  }


  @Override
  public byte[] sendApdu(byte[] apdu)
    throws SmartCardException
  {
    // Always fails: every card access here goes through the library's token functions.
    throw new SmartCardException("There is no sendApdu function in PKCS#11");
  }


  public int getMinPinLength(long slot)
    throws SmartCardException
  {
    try {
      return this.pkcs11.cGetTokenMinPinLength(slot);
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      throw new SmartCardException("PKCS#11 getMinPinLen failed: " + ex.toString());
    }
  }


  public int getMaxPinLength(long slot)
    throws SmartCardException
  {
    try {
      return this.pkcs11.cGetTokenMaxPinLength(slot);
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      throw new SmartCardException("PKCS#11 getMaxPinLen failed: " + ex.toString());
    }
  }


  public Pkcs11TokenInfo getTokenInfo(long slot)
    throws SmartCardException
  {
    try {
      return this.pkcs11.getTokenInfo(slot);
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      throw new SmartCardException("PKCS#11 getTokInfo failed: " + ex.toString());
    }
  }


  public long openSession(long slot, boolean readOnly)
    throws SmartCardException
  {
    // Example: readOnly true gives flags 4, and false gives 4 | 2 = 6.
    long sessionFlags = SESSION_SERIAL;
    if (!readOnly) {
      sessionFlags |= SESSION_READ_WRITE;
    }

    try
    {
      return this.pkcs11.cOpenSession(slot, sessionFlags);
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      throw new SmartCardException("PKCS#11 cOpenSession failed: " + ex.toString());
    }
  }


  public void closeSession(long session)
    throws SmartCardException
  {
    try
    {
      this.pkcs11.cCloseSession(session);
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      throw new SmartCardException("PKCS#11 cCloseSession failed: " + ex.toString());
    }
  }


  public void login(long session, boolean soLogin, byte[] pin)
    throws SmartCardException
  {
    long userType;
    // The secure PIN check looks at the signature slot, whichever slot the session belongs to, and
    // throws if that slot is unknown.
    boolean isSecPin = isSecurePinEntry();
    // a PIN must be given exactly when the reader has no secure PIN entry
    if (isSecPin != (pin == null)) {
      throw new SmartCardException("PKCS#11 reader secure PIN " + isSecPin);
    }
    // soLogin selects the security officer (0) instead of the normal user (1).
    if (soLogin)
      userType = USER_TYPE_SO;
    else
      userType = USER_TYPE_USER;
    try
    {
      this.pkcs11.cLogin(session, userType, pin);
    } catch (Pkcs11Exception e) {
      LogFormatter.logException(e);
      String msg = e.getMessage();
      // Return code 160 (0xA0, CKR_PIN_INCORRECT) becomes error 0x25B and 80 (0x50,
      // CKR_FUNCTION_CANCELED) becomes 0x25A, so a wrong PIN and a cancel surface as distinct
      // errors. Any other code gives a generic error.
      switch (e.getPkcs11ReturnCode()) { case 160:
        throw new SmartCardException(0x25B, "Wrong PIN: " + msg);
      case 80:
        throw new SmartCardException(0x25A, "Canceled: " + msg);
      }
      throw new SmartCardException("PKCS#11 cLogin failed: " + e.toString());
    }
  }


  public byte[][] findObjects(long session, long objectClass)
    throws SmartCardException
  {
    try
    {
      // objectClass is one of the OBJECT_CLASS_* codes; the library's result is returned
      // unchanged.
      return this.pkcs11.findObjects(session, objectClass);
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      throw new SmartCardException("PKCS#11 getCert failed: " + ex.toString());
    }
  }


  public byte[] signWithKeyIndex(long session, byte[] data, int keyIdx)
    throws SmartCardException
  {
    try
    {
      return this.pkcs11.signWithKeyIndex(session, data, keyIdx);
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      throw new SmartCardException("PKCS#11 signWithKeyIndex failed: " + ex.toString());
    }
  }


  public byte[] decrypt(long session, byte[] data, int keyIdx)
    throws SmartCardException
  {
    try
    {
      return this.pkcs11.decrypt(session, data, keyIdx);
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      throw new SmartCardException("PKCS#11 decrypt failed: " + ex.toString());
    }
  }


  public void generateRandom(long session, byte[] randomData)
    throws SmartCardException
  {
    try
    {
      // The method returns nothing, so the output lands in the caller's randomData array.
      this.pkcs11.genRandom(session, randomData);
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      throw new SmartCardException("PKCS#11 genRandom failed: " + ex.toString());
    }
  }


  public boolean isSecurePinEntry()
    throws SmartCardException
  {
    if (0L > this.signatureSlot) {
      throw new SmartCardException("PKCS#11 signature slot not found. Cannot check for secure PIN entry.");
    }
    try
    {
      return this.pkcs11.isSecurePin(this.signatureSlot);
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      throw new SmartCardException("PKCS#11 isSecPin failed: " + ex.toString());
    }
  }


  @Override
  public String getFirmwareVersion()
  {
    try
    {
      // Returns the library's info string; on failure it logs and returns null instead of
      // throwing.
      return this.pkcs11.cGetInfo();
    }
    catch (Exception ex) {
      LogFormatter.logException(ex);
      LogFormatter.info("PKCS#11 getFirmwareVersion failed: " + ex.toString());
    }return null;
  }


  public long getSignatureSlot()
  {
    // This is -1 when no signature slot was found.
    return this.signatureSlot;
  }


  public long getAuthenticationSlot()
  {
    // This is -1 when no label matched or when a preferred slot ID was given.
    return this.authenticationSlot;
  }


  /**
   * Reads the provider DLL path from the "Image Path" value under HKLM. A missing winTools, any
   * registry failure or a null value becomes a SmartCardException, which connectReader answers by
   * trying SmartP11.
   */
  private static String readNexusCspPath(WinTools winTools)
    throws SmartCardException
  {
    String regNexusCspPath = "SOFTWARE\\Microsoft\\Cryptography\\Defaults\\Provider\\Personal CSP";
    if (null == winTools) {
      throw new SmartCardException("no winTools, can't look for Nexus personal.dll path");
    }

    String regValue = "Image Path";
    long key = 0L;
    String dllName = null;

    try
    {
      // -2147483646L is HKEY_LOCAL_MACHINE
      key = winTools.regOpenKeyEx(-2147483646L, regNexusCspPath, 
        1L);

      // The key was opened with access 1, KEY_QUERY_VALUE, which is enough for this read.
      dllName = winTools.regQueryValueEx(key, regValue);
    }
    catch (Exception e) {
      throw new SmartCardException("Cannot read Nexus CSP DLL name from registry key " + regNexusCspPath + ": " + e.toString());
    }
    finally
    {
      // key stays 0 if regOpenKeyEx threw, so only an opened key is closed. A close failure is
      // only logged, so it does not replace the result or the earlier error.
      if (0L != key) {
        try {
          winTools.regCloseKey(key);
        }
        catch (Exception e) {
          LogFormatter.info("Cannot close Nexus registry key " + regNexusCspPath + ": " + e.toString());
        }
      }

    }

    if (null == dllName)
    {
      throw new SmartCardException("Missing value \"ImplImagePath\" in Nexus registry key " + regNexusCspPath);
    }

    return dllName;
  }
}
