package welroren.secsignerext;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/** Parses a PDF's SignedData RevocationInfoArchival attribute.
 * @see Attribute
 */
public class RevocationInfoArchival extends Attribute {

  private ArrayList<OcspResponse> ocspResponses = new ArrayList<OcspResponse>();
  private ArrayList<SignedCrl> crls = new ArrayList<SignedCrl>();

  /** Creates a RevocationInfoArchival instance from supplied attribute.
   * @param revocationInfoArchivalSet the attribute to parse.
   * @throws ParseException in case of parsing errors.
   */
  public RevocationInfoArchival(Asn1Sequence revocationInfoArchivalSet) throws ParseException {
    super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.REVOCATION_INFO_ARCHIVAL_OID), revocationInfoArchivalSet);
    if (revocationInfoArchivalSet.size() != 1) {
      Log.warn("revocationInfoArchivalSet = " + revocationInfoArchivalSet);
      throw new ParseException("RevocationInfoArchival attribute shall have only one value.", 0);
    }
    Asn1Sequence revocationValuesSeq = (Asn1Sequence) revocationInfoArchivalSet.get(0);
    Asn1TaggedObject taggedSeq;
    Asn1Sequence taggedTypeSeq;
    int tag;
    int i;
    for (i=0; i<revocationValuesSeq.size(); i++) {
      taggedSeq = (Asn1TaggedObject) revocationValuesSeq.get(i);
      tag = taggedSeq.getTagNo();
      switch (tag) {
      case 0:
        taggedTypeSeq = (Asn1Sequence) taggedSeq.getObject();
        // RevocationInfoArchival.crls [0] EXPLICIT SEQUENCE OF CertificateList
        int j;
        SignedCrl crl;
        for (j=0; j<taggedTypeSeq.size(); j++) {
          crl = new SignedCrl((Asn1Sequence) taggedTypeSeq.get(j));
          crls.add(crl);
          Log.debug("Found a CRL in PDF's SignedData RevocationInfoArchival.");
        }
        break;
      case 1:
        // RevocationInfoArchival.ocspResponses [1] EXPLICIT SEQUENCE OCSPResponse
        taggedTypeSeq = (Asn1Sequence) taggedSeq.getObject();
        OcspResponse response;
        for (j=0; j<taggedTypeSeq.size(); j++) {
          response = new OcspResponse((Asn1Sequence) taggedTypeSeq.get(j), 
            /*isBasicResponse=*/false);
          ocspResponses.add(response);
          Log.debug("Found an OCSP response in PDF's SignedData RevocationInfoArchival.");
        }
        break;
      case 2:
        // RevocationInfoArchival.otherRevInfo [2] EXPLICIT OtherRevInfo
        Log.debug("Ignoring otherRevInfo in PDF's SignedData RevocationInfoArchival.");
        break;
      default:
        throw new ParseException("Illegal tag " + taggedSeq.getTagNo() + " found in PDF's SignedData RevocationInfoArchival.", 0);
      }
    }
  }

  /** Get the list of parsed OCSP responses.
   * @return the list of parsed OCSP responses.
   */
  public List<OcspResponse> getOcspResponses() { return ocspResponses; }

  /** Get the list of parsed CRLs.
   * @return the list of parsed CRLs.
   */
  public List<SignedCrl> getCrls() { return crls; }

  /** Returns a human readable representation of the OCSP responses and CRLs in the RevocationInfoArchival attribute.
   * @param indent the line indentation; typically just spaces
   * @param indentFirstLine if true then indent the 1st. line
   */
  @Override
  public String format(String indent, boolean indentFirstLine) throws ParseException {
    StringBuffer buffer = new StringBuffer();
    final String newIndent = indent + "    ";
    if (indentFirstLine) buffer.append(indent);
    buffer.append("{\n");
    buffer.append(newIndent + "PDF's RevocationInfoArchival OCSP responses\n");
    for (OcspResponse response : ocspResponses) {
      buffer.append(response.toIndentedString(newIndent, true));
      buffer.append("\n");
    }
    for (SignedCrl crl : crls) {
      buffer.append(crl.toIndentedString(newIndent, true));
      buffer.append("\n");
    }
    buffer.append(indent + "}");
    return buffer.toString();
  }
}
