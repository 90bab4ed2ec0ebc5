/*
 * Holds an extension's id, criticality and value but always formats to an empty string, ignoring
 * both indent and the newline flag.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class EmptyValue extends CertificateExtension
{

  public EmptyValue(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException
  {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;
  }

  @Override
  public String format(String indent, boolean newline)
  {
    return "";
  }

}
