/*
 * Parses an AuthorityKeyIdentifier extension value into a key identifier, an issuer name and a
 * serial number. The value is a SEQUENCE of optional context-tagged fields, and each result stays
 * null when its field is absent. The constructor switches on each element's tag number. The
 * getters expose the results, and format prints only the non-null ones in a braced block.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * Certificate extension AuthorityKeyIdentifier.
 */
public class AuthorityKeyIdentifierExtension extends CertificateExtension {
  private Asn1Sequence extensionSequence;
  private byte[] keyIdentifier;
  private DistinguishedName authorityCertIssuer;
  private BigInteger authorityCertSerialNumber;
  
  public AuthorityKeyIdentifierExtension(Asn1ObjectIdentifier extensionId,
         boolean critical, Asn1Object value) throws ParseException {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;
    extensionSequence = (Asn1Sequence)value;
    int sz = extensionSequence.size();
    for (int i = 0; i < sz; i++) {
      // Every element must be a tagged object. Tags 0, 1 and 2 fill keyIdentifier,
      // authorityCertIssuer and authorityCertSerialNumber; any other tag is logged, not rejected.
      Asn1TaggedObject tobj = (Asn1TaggedObject)extensionSequence.get(i);
      int tagNo = tobj.getTagNo();
      switch (tagNo) {
      case 0:
        try {
          // The [0] content is requested as tag 4, the ASN.1 OCTET STRING tag. An IOException is
          // logged and then rethrown as a ParseException.
          Asn1OctetString keyIdentifierString = (Asn1OctetString)tobj.getTagged(4);
          keyIdentifier = keyIdentifierString.getBytes();
          break;
        } catch (IOException ex) {
          Log.error(ex);
          throw new ParseException("Could not parse the keyIdentifier in " +
              "AuthorityKeyIdentifier: " + ex.getMessage(), 0);
        }
      case 1:
        // The [1] content is GeneralNames, requested as tag 16 (SEQUENCE). A null or empty
        // sequence only logs a warning and leaves authorityCertIssuer null.
        Asn1Sequence authorityCertIssuerTag = (Asn1Sequence)tobj.getTagged(16); 
        if (null == authorityCertIssuerTag || authorityCertIssuerTag.size() <= 0) {
          Log.warn("AuthorityCertIssuer has no components");
          break;
        }
        // Only the first GeneralName is examined, and only a directoryName (tag 4) sets
        // authorityCertIssuer. Other forms are passed over without a log entry.
        Asn1TaggedObject generalName = (Asn1TaggedObject)authorityCertIssuerTag.get(0);
        switch (generalName.getTagNo()) {
        case 4: // complex names
          // The catch covers content that cannot be cast to a SEQUENCE when requested as tag 16.
          try {
            authorityCertIssuer =
              new DistinguishedName((Asn1Sequence)generalName.getTagged(16));
          } catch (ClassCastException ex) {
            // fall back to the tagged content itself
            authorityCertIssuer =
              new DistinguishedName((Asn1Sequence)generalName.getObject());
          }
          break;
        }
        break;
      case 2:
        // The [2] content is requested as tag 2, the ASN.1 INTEGER tag.
        Asn1Integer serialNumber = (Asn1Integer)tobj.getTagged(2);
        authorityCertSerialNumber = serialNumber.getValue();
        break;
      default:
        Log.error("auth key ID tag " + tagNo + " not known");
        break;
      }
    }
  }

  public byte[] getKeyIdentifier() {
    return keyIdentifier;
  }

  public DistinguishedName getAuthorityCertIssuer() {
    return authorityCertIssuer;
  }

  public BigInteger getAuthorityCertSerialNumber() {
    return authorityCertSerialNumber;
  }

  @Override
  public String format(String ind, boolean spaces) throws ParseException {
    // spaces only prefixes the opening brace. The issuer is formatted by DistinguishedName at
    // ind1, with its own leading indent.
    String ind1 = ind + "    ";
    StringBuffer sb = new StringBuffer();
    if (spaces) sb.append(ind);
    sb.append("{\n");
    
    if (keyIdentifier != null)
      sb.append(ind1 + "keyIdentifier = " + HexUtil.toHexString(keyIdentifier) + '\n');
    if (authorityCertIssuer != null) {
      sb.append(ind1 + "authorityCertIssuer =\n");
      sb.append(authorityCertIssuer.format(ind1, true) + '\n');
    }
    if (authorityCertSerialNumber != null)
      sb.append(ind1 + "authorityCertSerialNumber = " +
        authorityCertSerialNumber.toString() + '\n');
    
    sb.append(ind + "}");
    return sb.toString();
  }
}
