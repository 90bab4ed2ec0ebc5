// Stand-in for outside code that cannot be had as a package (see README.md, "Stand-ins").
package welroren.smartcard.pkcs11;

/**
 * Stand-in for the PKCS#11 library's exception: a failed Cryptoki call and its return code.
 */
public class Pkcs11Exception
  extends Exception
{
  private final int returnCode;


  public Pkcs11Exception(int returnCode, String message)
  {
    super(message);
    this.returnCode = returnCode;
  }

  public int getPkcs11ReturnCode()
  {
    return returnCode;
  }
}
