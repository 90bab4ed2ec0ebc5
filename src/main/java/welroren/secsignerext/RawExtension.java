/*
 * Holds an extension whose value must be an ASN.1 time, and prints that time inside braces, one
 * level deeper than the given indent.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class RawExtension
    extends CertificateExtension
{

  private Asn1Time time = null;

  public RawExtension(Asn1ObjectIdentifier extensionId,
                      boolean               critical, 
                      Asn1Object            value)
      throws ParseException
  {
    this.extensionId = extensionId;
    this.critical    = critical;
    this.value       = value;

    // A value of any other type throws ClassCastException, which parse turns into a fallback or a
    // ParseException depending on criticality.
    time             = (Asn1Time)value;
  }


  @Override
  public Asn1ObjectIdentifier getExtensionId()
  {
    return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.RAW_EXTENSION);
  }
  

  @Override
  public String format(String indent, boolean addIndent)
      throws ParseException
  {
    String newIndent = indent + "    ";
    StringBuffer sb = new StringBuffer();
    if(addIndent)
      sb.append(indent);
    sb.append("{\n");
    sb.append(time.toStringWithIndent(newIndent, true) + '\n');
    sb.append(indent + "}");
    return sb.toString();
  }

}
