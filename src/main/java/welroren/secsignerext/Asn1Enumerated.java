/*
 * Reuses Asn1Integer's content handling and changes only the universal tag, to 10.
 */
package welroren.secsignerext;

import java.math.BigInteger;

/**
 * An ASN.1 ENUMERATED.
 */
public class Asn1Enumerated extends Asn1Integer
{
  public Asn1Enumerated(BigInteger value)
  {
    super(value);
  }

  Asn1Enumerated(byte[] content)
  {
    super(content);
  }

  @Override
  int universalTag()
  {
    return 10;
  }
}
