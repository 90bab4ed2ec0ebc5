/*
 * Builds either a public-key certificate or an attribute certificate from an extension value. A
 * tagged value selects the type by tag, 0 for X509Certificate2 and 1 for AttributeCertificate, and
 * both are built from the encoding of the tagged octet string. An untagged value is read directly
 * as a certificate sequence. Only one field is set, and getCertificate and format prefer the
 * public-key one.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;

public class RequestedCertificate extends CertificateExtension
{

  private X509Certificate2 publicKeyCertificate;
  private AttributeCertificate attributeCertificate;

  public RequestedCertificate(
    Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
    throws ParseException, IOException
  {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;
    if (value instanceof Asn1TaggedObject)
    {
      Asn1TaggedObject tagged = (Asn1TaggedObject) value;
      int tag = tagged.getTagNo();
      // Tags outside 0 to 1 are rejected before the content is read, so the switch below only
      // handles 0 or 1.
      if (tag < 0 || tag > 1)
        throw new ParseException("Unknown tag in isis-req-cert: " + tag, tag);
      byte[] encoded = ((Asn1OctetString) tagged.getObject()).getEncoded();
      switch (tag)
      {
        case 0:
          publicKeyCertificate = new X509Certificate2(encoded);
          break;
        case 1:
          attributeCertificate = new AttributeCertificate(encoded);
      }
    }
    else
    {
      publicKeyCertificate = new X509Certificate2((Asn1Sequence) value);
    }
  }

  public X509Certificate2 getPublicKeyCertificate()
  {
    return publicKeyCertificate;
  }

  public AttributeCertificateBase getCertificate()
  {
    return null != publicKeyCertificate ? publicKeyCertificate : attributeCertificate;
  }

  @Override
  public String format(String indent, boolean newline)
    throws ParseException
  {
    String xindent = indent+"    ";

    StringBuffer buffer = new StringBuffer();

    if (newline) buffer.append(indent);

    buffer.append("{\n");

    if (null != publicKeyCertificate)
    {
      buffer.append(xindent
        + "publicKeyCertificate = "
        + publicKeyCertificate.format(xindent, true)+'\n');
    }
    else
    {
      buffer.append(xindent
        + "attributeCertificate = "
        + attributeCertificate.format(xindent, true)+'\n');
    }

    buffer.append(indent+"}");

    return buffer.toString();
  }

}
