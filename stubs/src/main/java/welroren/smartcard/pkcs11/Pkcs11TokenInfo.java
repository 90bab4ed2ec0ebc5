// Stand-in for outside code that cannot be had as a package (see README.md, "Stand-ins").
package welroren.smartcard.pkcs11;

/**
 * Stand-in for the PKCS#11 library's token info: the token label, without its padding.
 */
public class Pkcs11TokenInfo
{
  private final String label;


  public Pkcs11TokenInfo(String label)
  {
    this.label = label;
  }

  public String getLabel()
  {
    return label;
  }
}
