/*
 * Wraps the value that create picks for the OBJECT_VALUE OID, which must decode as ENUMERATED; the
 * base fields drive encoding and the typed reference drives format.
 */
package welroren.secsignerext;

public class ObjectValueExtension
    extends CertificateExtension
{

  private Asn1Enumerated enumeratedValue;

  public ObjectValueExtension(Asn1ObjectIdentifier extensionId,
                      boolean               critical, 
                      Asn1Object            value)
  {
    this.extensionId = extensionId;
    this.critical    = critical;
    this.value       = value;
    // The value must be an Asn1Enumerated, otherwise the constructor throws ClassCastException.
    enumeratedValue  = (Asn1Enumerated)value;
  }
  

  @Override
  public String format(String indent, boolean addIndent)
  {
    // Output is the enumerated value's own formatting at the given indent.
    return enumeratedValue.toStringWithIndent(indent, addIndent);
  }

}
