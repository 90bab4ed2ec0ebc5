/*
 * Keeps the string form of the extension value taken in the constructor and formats it, with
 * indent in front only when newline is true. getExtensionId does not return the stored id; each
 * call builds a new identifier from URI_STRING_OID.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class UriStringValue extends CertificateExtension
{

  private String text;

  public UriStringValue(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
    throws ParseException
  {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;
    this.text = value.toString();
  }

  @Override
  public Asn1ObjectIdentifier getExtensionId()
  {
    return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.URI_STRING_OID);
  }

  @Override
  public String format(String indent, boolean newline)
    throws ParseException
  {
    StringBuffer buffer = new StringBuffer();

    if (newline)
      buffer.append(indent);

    buffer.append(text);

    return buffer.toString();
  }

}
