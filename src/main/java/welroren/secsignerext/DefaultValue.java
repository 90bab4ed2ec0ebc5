package welroren.secsignerext;

/**
 * Extension that formats to an empty text; the no-argument constructor
 * uses a non-critical extension with a null value.
 */
public class DefaultValue extends CertificateExtension
{


  public DefaultValue()
  {
    extensionId = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.DEFAULT_OID);
    critical = false;
    // The value is an Asn1Null object, not a null reference.
    value = new Asn1Null();
  }


  public DefaultValue(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
  {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;
  }

  @Override
  public String format(String indent, boolean newline)
  {
    // Only the indent is ever printed, and only when newline is set. The value is never shown.
    StringBuffer buffer = new StringBuffer();

    if (newline)
      buffer.append(indent);

    return buffer.toString();
  }
}
