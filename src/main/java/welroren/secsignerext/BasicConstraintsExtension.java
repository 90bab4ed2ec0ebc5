/*
 * Reads a BasicConstraints extension value into a CA flag and an optional maximum path length, and
 * renders them as one sentence.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * Certificate extension BasicConstraints.
 */
public class BasicConstraintsExtension extends CertificateExtension {
  private boolean certificateAuthority = false;
  private Integer pathLength = null;

  public BasicConstraintsExtension(Asn1ObjectIdentifier extensionId,
      boolean critical, Asn1Object value) throws ParseException {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;
    Asn1Sequence seq = (Asn1Sequence)value;
    
    // Both elements are optional and read in order: a leading BOOLEAN sets the CA flag, and any
    // following element is cast to INTEGER as the path length. For example, [TRUE, 0] gives a CA
    // with pathLength 0, while an empty sequence keeps false and null.
    int i = 0;
    if (seq.size() > i && seq.get(i) instanceof Asn1Boolean)
      certificateAuthority = ((Asn1Boolean)seq.get(i++)).getValue();
    if (seq.size() > i) {
      BigInteger max = ((Asn1Integer)seq.get(i++)).getValue();
      int j = max.intValue();
      if (0 > j) throw new ParseException("max path len must not be negative", 0);
      pathLength = new Integer(j);
    }
  }

  public boolean isCertificateAuthority() {
    return certificateAuthority;
  }

  public Integer getPathLength() {
    return pathLength;
  }

  @Override
  public String format(String indent, boolean withIndent) throws ParseException {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Certificate ");
    if (certificateAuthority) {
      buffer.append("belongs to a CA. Maximum allowed path length = ");
      buffer.append(pathLength);
    } else
      buffer.append("does not belong to a CA.");
    return buffer.toString();
  }
}
