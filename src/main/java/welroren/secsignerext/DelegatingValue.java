/*
 * Keeps an extension's raw value and formats it by handing indent and newline straight to that
 * value's own format method.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class DelegatingValue extends CertificateExtension
{

  public DelegatingValue(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
    throws ParseException
  {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;
  }


  @Override
  public String format(String indent, boolean newline)
    throws ParseException
  {
    return value.format(indent, newline);
  }


}
