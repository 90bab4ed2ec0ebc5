package welroren.secsignerext;

public class ObjectValueExtension
    extends CertificateExtension
{

  private Asn1Integer objectValue;

  public ObjectValueExtension(Asn1ObjectIdentifier extensionId,
                      boolean               critical, 
                      Asn1Object            value)
  {
    this.extensionId = extensionId;
    this.critical    = critical;
    this.value       = value;
    // The value must be an Asn1Integer, otherwise the constructor throws ClassCastException.
    objectValue      = (Asn1Integer)value;
  }
  

  @Override
  public String format(String indent, boolean addIndent)
  {
    return objectValue.toStringWithIndent(indent, addIndent);
  }

}
