/*
 * Wraps a certificate extension whose value is an OCTET STRING, keeping its octets and printing
 * them as one hex string.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;

public class AcmeIdentifierExtension extends CertificateExtension {
  private byte[] authorizationValue;
  
  public AcmeIdentifierExtension(Asn1ObjectIdentifier extensionId,
      boolean critical, Asn1Object value) throws ParseException {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;
    try {
      // A value that is not an Asn1OctetString fails here with a ClassCastException. An
      // IOException from getOctets is rethrown as a ParseException with error offset 0.
      this.authorizationValue = ((Asn1OctetString)value).getOctets();
    } catch (IOException e) {
      throw new ParseException("Could not get the AcmeIdentifier " +
          "authorization value: " + e.getMessage(), 0);
    }
  }

  @Override
  public String format(String indent, boolean withSpaces) throws ParseException {
    StringBuffer sb = new StringBuffer();
    if (withSpaces) sb.append(indent);
    sb.append(HexUtil.toHexString(authorizationValue));
    return sb.toString();
  }
}
