/*
 * Builds an IA5String, universal tag 22, from its content octets.
 */
package welroren.secsignerext;

/**
 * An ASN.1 IA5String.
 */
public class Asn1Ia5String extends Asn1String
{
  Asn1Ia5String(byte[] content)
  {
    super(22, content);
  }
}
