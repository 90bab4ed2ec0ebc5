// Stand-in for outside code that cannot be had as a package (see README.md, "Stand-ins").
package welroren.smartcard.pkcs11;

import java.io.File;
import java.io.IOException;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_INFO;
import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Stand-in for the PKCS#11 access library, which cannot be had as a package. It drives a real
 * PKCS#11 module through the JDK's own wrapper (needs --add-exports
 * jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED).
 */
public class Pkcs11
{
  private static final long CKF_TOKEN_PRESENT = 0x1L;

  private static final long CKF_PROTECTED_AUTHENTICATION_PATH = 0x100L;

  private static final long CKA_CLASS = 0x0L;

  private static final long CKA_VALUE = 0x11L;

  private static final long CKA_KEY_TYPE = 0x100L;

  private static final long CKO_PRIVATE_KEY = 3L;

  private static final long CKK_EC = 3L;

  private static final long CKM_RSA_PKCS = 0x1L;

  private static final long CKM_ECDSA = 0x1041L;

  private final PKCS11 p11;


  private Pkcs11(PKCS11 p11)
  {
    this.p11 = p11;
  }

  /**
   * Opens a module the way Windows finds a DLL: an existing absolute path as given, else the name,
   * then its platform library name, in each folder of java.library.path.
   */
  public static Pkcs11 createPkcs11(String libraryPath)
    throws IOException, Pkcs11Exception
  {
    File module = new File(libraryPath);
    if (!module.isAbsolute() || !module.isFile()) {
      module = null;
      String path = System.getProperty("java.library.path", "");
      for (String dir : path.split(File.pathSeparator)) {
        for (String name : new String[] { libraryPath, System.mapLibraryName(libraryPath) }) {
          File f = new File(dir, name);
          if (module == null && !dir.isEmpty() && f.isFile()) {
            module = f;
          }
        }
      }
      if (module == null) {
        throw new IOException("PKCS#11 module " + libraryPath + " not found in " + path);
      }
    }
    try {
      return new Pkcs11(PKCS11.getInstance(module.getAbsolutePath(), "C_GetFunctionList", null, false));
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  public long[] cGetSlotList(boolean tokenPresent)
    throws Pkcs11Exception
  {
    try {
      return p11.C_GetSlotList(tokenPresent);
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  public Pkcs11TokenInfo getTokenInfo(long slot)
    throws Pkcs11Exception
  {
    return new Pkcs11TokenInfo(new String(tokenInfo(slot).label).trim());
  }

  public boolean tokenPresent(long slot)
    throws Pkcs11Exception
  {
    try {
      return (p11.C_GetSlotInfo(slot).flags & CKF_TOKEN_PRESENT) != 0;
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  public int cGetTokenMinPinLength(long slot)
    throws Pkcs11Exception
  {
    return (int)tokenInfo(slot).ulMinPinLen;
  }

  public int cGetTokenMaxPinLength(long slot)
    throws Pkcs11Exception
  {
    return (int)tokenInfo(slot).ulMaxPinLen;
  }

  public boolean isSecurePin(long slot)
    throws Pkcs11Exception
  {
    return (tokenInfo(slot).flags & CKF_PROTECTED_AUTHENTICATION_PATH) != 0;
  }

  public String cGetInfo()
    throws Pkcs11Exception
  {
    try {
      CK_INFO info = p11.C_GetInfo();
      return (new String(info.manufacturerID).trim() + " " + new String(info.libraryDescription).trim() + " " + info.libraryVersion).trim();
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  public long cOpenSession(long slot, long flags)
    throws Pkcs11Exception
  {
    try {
      return p11.C_OpenSession(slot, flags, null, null);
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  public void cCloseSession(long session)
    throws Pkcs11Exception
  {
    try {
      p11.C_CloseSession(session);
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  /**
   * A null PIN is passed on as null, for a reader with its own PIN pad.
   */
  public void cLogin(long session, long userType, byte[] pin)
    throws Pkcs11Exception
  {
    char[] chars = null;
    if (pin != null) {
      chars = new char[pin.length];
      for (int i = 0; i < pin.length; i++) {
        chars[i] = (char)(pin[i] & 0xFF);
      }
    }
    try {
      p11.C_Login(session, userType, chars);
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  /**
   * Returns the CKA_VALUE of every object of the given CKO_* class.
   */
  public byte[][] findObjects(long session, long objectClass)
    throws Pkcs11Exception
  {
    try {
      long[] handles = find(session, objectClass & 0xFFFFFFFFL);
      byte[][] values = new byte[handles.length][];
      for (int i = 0; i < handles.length; i++) {
        CK_ATTRIBUTE[] value = { new CK_ATTRIBUTE(CKA_VALUE) };
        p11.C_GetAttributeValue(session, handles[i], value);
        values[i] = value[0].getByteArray();
      }
      return values;
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  /**
   * Signs with the keyIdx-th private key: PKCS#1 v1.5 for RSA (data is the DigestInfo), plain
   * ECDSA for EC (data is the hash).
   */
  public byte[] signWithKeyIndex(long session, byte[] data, int keyIdx)
    throws Pkcs11Exception
  {
    try {
      long key = privateKey(session, keyIdx);
      CK_ATTRIBUTE[] type = { new CK_ATTRIBUTE(CKA_KEY_TYPE) };
      p11.C_GetAttributeValue(session, key, type);
      p11.C_SignInit(session, new CK_MECHANISM(type[0].getLong() == CKK_EC ? CKM_ECDSA : CKM_RSA_PKCS), key);
      return p11.C_Sign(session, data);
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  /**
   * Decrypts PKCS#1 v1.5 RSA data with the keyIdx-th private key.
   */
  public byte[] decrypt(long session, byte[] data, int keyIdx)
    throws Pkcs11Exception
  {
    try {
      long key = privateKey(session, keyIdx);
      p11.C_DecryptInit(session, new CK_MECHANISM(CKM_RSA_PKCS), key);
      byte[] out = new byte[data.length];
      int n = p11.C_Decrypt(session, 0L, data, 0, data.length, 0L, out, 0, out.length);
      byte[] result = new byte[n];
      System.arraycopy(out, 0, result, 0, n);
      return result;
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  public void genRandom(long session, byte[] randomData)
    throws Pkcs11Exception
  {
    try {
      p11.C_GenerateRandom(session, randomData);
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  private CK_TOKEN_INFO tokenInfo(long slot)
    throws Pkcs11Exception
  {
    try {
      return p11.C_GetTokenInfo(slot);
    }
    catch (PKCS11Exception e) {
      throw wrap(e);
    }
  }

  private long privateKey(long session, int keyIdx)
    throws PKCS11Exception, Pkcs11Exception
  {
    long[] keys = find(session, CKO_PRIVATE_KEY);
    if (keyIdx < 0 || keyIdx >= keys.length) {
      throw new Pkcs11Exception(0x60, "no private key " + keyIdx + " of " + keys.length);
    }
    return keys[keyIdx];
  }

  private long[] find(long session, long objectClass)
    throws PKCS11Exception
  {
    p11.C_FindObjectsInit(session, new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(CKA_CLASS, objectClass) });
    try {
      return p11.C_FindObjects(session, 1024L);
    }
    finally {
      p11.C_FindObjectsFinal(session);
    }
  }

  private static Pkcs11Exception wrap(PKCS11Exception e)
  {
    return new Pkcs11Exception((int)e.getErrorCode(), e.getMessage());
  }
}
