/*
 * Parses an AuthorityInfoAccess extension value into one URL field per known access method and
 * renders the fields as an indented block. The value is a SEQUENCE of pairs, each an access method
 * OID and a location. The constructor dispatches each pair on its OID and calls readLocation to
 * turn the GeneralName location into a string. format then prints only the fields that were set.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * Certificate extension AuthorityInfoAccess.
 */
public class AuthorityInfoAccessExtension extends CertificateExtension {
  /**
   * For the single-valued methods, a later entry with the same OID overwrites an earlier one. Only
   * CA issuer URLs are collected as a list.
   */
  private String ocspUrl;
  private List<String> caIssuerUrls;
  private String transactionCoordinatorUrl;
  private String timestampServerUrl;
  private String dvcsUrl;
  private String repositoryUrl;
  
  public AuthorityInfoAccessExtension(Asn1ObjectIdentifier extensionId,
      boolean critical, Asn1Object value) throws ParseException {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;
    Asn1Sequence seqValue = (Asn1Sequence)value;
    for (int i = 0; i < seqValue.size(); i++) {
      // Each entry is cast to a SEQUENCE with the method OID at index 0 and the location at index
      // 1.
      Asn1Sequence entry = (Asn1Sequence)seqValue.get(i);
      Asn1ObjectIdentifier methodOid = ((Asn1ObjectIdentifier)entry.get(0));
      if (methodOid.matches(Asn1ObjectIdentifier.OID_AD_OCSP)) {
        ocspUrl = readLocation(entry);
      } else if (methodOid.matches(Asn1ObjectIdentifier.OID_AD_CA_ISSUERS)) {
        // The list is created lazily, so getCaIssuerUrls returns null rather than an empty list
        // when there is no CA issuer entry. Two such entries give a two-element list in input
        // order.
        if (caIssuerUrls == null)
          caIssuerUrls = new LinkedList<String>();
        caIssuerUrls.add(readLocation(entry));
      } else if (methodOid.matches(Asn1ObjectIdentifier.OID_AD_TRANSACTION_COORDINATOR)) {
        transactionCoordinatorUrl = readLocation(entry);
      } else if (methodOid.matches(Asn1ObjectIdentifier.OID_AD_TIMESTAMP_SERVER)) {
        timestampServerUrl = readLocation(entry);
      } else if (methodOid.matches(Asn1ObjectIdentifier.OID_AD_DVCS)) {
        dvcsUrl = readLocation(entry);
      } else if (methodOid.matches(Asn1ObjectIdentifier.OID_AD_REPOSITORY)) {
        repositoryUrl = readLocation(entry);
      } else if (methodOid.matches(Asn1ObjectIdentifier.OID_AD_OTHER)) {
        // known method, ignored
      } else {
        // Unknown methods are only logged and skipped, so they do not fail the parse.
        Log.warn("unknown auth access method: " + entry);
      }
    }
  }

  /**
   * The location is a GeneralName. Tag 4 (directoryName) is rendered through
   * DistinguishedName.toString. Tag 6 (uniformResourceIdentifier) is read as tag 22, the ASN.1
   * IA5String tag. Any other form, for example tag 2 (dNSName), throws a ParseException.
   */
  private final String readLocation(Asn1Sequence entry) throws ParseException {
    Asn1TaggedObject location = (Asn1TaggedObject)entry.get(1);
    
    switch (location.getTagNo()) {
      case 4: // complex names
        return new DistinguishedName((Asn1Sequence)location.getObject()).toString();
      case 6: // url
        return ((Asn1Ia5String)location.getTagged(22)).toString();
      default:
        throw new ParseException("unknown tag " + location.getTagNo(), 0);
    }
  }
  
  public List<String> getCaIssuerUrls() {
    return this.caIssuerUrls;
  }

  @Override
  public String format(String indent, boolean withIndent) throws ParseException {
    StringBuffer buffer = new StringBuffer();
    // withIndent only prefixes the opening brace; the closing brace always gets indent. Inner
    // lines use indent plus four spaces. With only an OCSP URL set, the result is three lines: the
    // opening brace, the OCSP line and the closing brace.
    String ind1 = indent + "    ";
    if (withIndent) buffer.append(indent);
    
    buffer.append("{\n");
    if (ocspUrl != null) {
      buffer.append(ind1);
      buffer.append("OCSP URL = ");
      buffer.append(ocspUrl);
      buffer.append('\n');
    }
    if (caIssuerUrls != null) {
      buffer.append(ind1);
      buffer.append("CA issuer URLs = ");
      // Several CA issuer URLs share one line, separated by ", ".
      buffer.append(StringUtil.join(caIssuerUrls, ", "));
      buffer.append('\n');
    }
    if (transactionCoordinatorUrl != null) {
      buffer.append(ind1);
      buffer.append("Transaction Coordinator URL = ");
      buffer.append(transactionCoordinatorUrl);
      buffer.append('\n');
    }
    if (timestampServerUrl != null) {
      buffer.append(ind1);
      buffer.append("Timestamp server URL = ");
      buffer.append(timestampServerUrl);
      buffer.append('\n');
    }
    if (dvcsUrl != null) {
      buffer.append(ind1);
      buffer.append("DVCS URL = ");
      buffer.append(dvcsUrl);
      buffer.append('\n');
    }
    if (repositoryUrl != null) {
      buffer.append(ind1);
      buffer.append("Repository URL = ");
      buffer.append(repositoryUrl);
      buffer.append('\n');
    }
    buffer.append(indent + "}");
    return buffer.toString();
  }
}
