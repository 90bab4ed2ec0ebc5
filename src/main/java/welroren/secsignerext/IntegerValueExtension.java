/*
 * Wraps the value that create picks for the INTEGER_VALUE OID, keeping it in the base fields for
 * encoding and as a typed reference for printing.
 */
package welroren.secsignerext;

public class IntegerValueExtension
    extends CertificateExtension
{

  private Asn1Integer integerValue;

  public IntegerValueExtension(Asn1ObjectIdentifier extensionId,
                      boolean               critical, 
                      Asn1Object            value)
  {
    this.extensionId = extensionId;
    this.critical    = critical;
    // Setting value makes buildSequence re-encode this object as extnValue.
    this.value       = value;
    // The value must be an Asn1Integer, otherwise the constructor throws ClassCastException.
    integerValue     = (Asn1Integer)value;
  }
  

  @Override
  public String format(String indent, boolean addIndent)
  {
    return integerValue.toStringWithIndent(indent, addIndent);
  }

}
