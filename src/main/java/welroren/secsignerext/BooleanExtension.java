/*
 * Wraps an extension whose value is a single ASN.1 BOOLEAN, caching it at construction and
 * printing it as true or false.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class BooleanExtension
    extends CertificateExtension
{

  private boolean flag;

  public BooleanExtension(Asn1ObjectIdentifier extensionId,
                          boolean               critical,
                          Asn1Object            value)
      throws ParseException
  {
    this.extensionId = extensionId;
    this.critical    = critical;
    this.value       = value;
    // A value of any other type makes this cast throw ClassCastException.
    flag             = ((Asn1Boolean)value).getValue();
  }


  @Override
  public Asn1ObjectIdentifier getExtensionId()
  {
    // Builds a new identifier from BOOLEAN_VALUE instead of returning the stored extensionId, so
    // an instance created for BOOLEAN_VALUE_ALT also reports BOOLEAN_VALUE.
    return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.BOOLEAN_VALUE);
  }


  @Override
  public String format(String indent, boolean addIndent)
      throws ParseException
  {
    StringBuffer sb = new StringBuffer();
    if(addIndent)
      sb.append(indent);
    sb.append(flag);
    return sb.toString();
  }

}
