package welroren.secsignerext;

import java.math.BigInteger;

/**
 * An ASN.1 ENUMERATED.
 */
public class Asn1Integer extends Asn1Integer2
{
  public Asn1Integer(BigInteger value)
  {
    super(value);
  }

  Asn1Integer(byte[] content)
  {
    super(content);
  }

  @Override
  int universalTag()
  {
    return 10;
  }
}
