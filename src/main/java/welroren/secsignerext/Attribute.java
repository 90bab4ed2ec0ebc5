package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

/** ASN.1/DER Attribute consisting of an attribute type OID and its values.
 */
public class Attribute extends Asn1Object implements Encodable {
  private Asn1ObjectIdentifier attrType;
  private Asn1Sequence attrValues;
  private Asn1Sequence encoded;
  
  /** Creates an Attribute from the given arguments.
   * @param attrType the attribute type specified by the Asn1ObjectIdentifier
   * @param attrValues the DER encoded attribute values. 
   */
  public Attribute(Asn1ObjectIdentifier attrType, Asn1Sequence attrValues) {
    this.attrType = attrType;
    this.attrValues = attrValues;
    this.encoded = new Asn1Sequence(true);
    this.encoded.add(this.attrType);
    this.encoded.add(this.attrValues);
  }
  
  /** Creates a known subclass of this class Attribute instance from the supplied ASN.1/DER binary encoding.
   * @param attributeBinarySequence the ASN.1/DER binary encoding of the attribute.
   * @param index the position of this attribute relative to the one of its parent container
   * @return a known subclass of this class Attribute or an Attribute for unknown attributes. 
   * @throws ParseException in case of parsing errors.
   */
  public static Attribute createAttribute(Asn1Sequence attributeBinarySequence, int index) throws ParseException {
    Asn1Sequence attrValuesSeq;
    Asn1ObjectIdentifier attrTypeOid;
    
    attrTypeOid = (Asn1ObjectIdentifier) attributeBinarySequence.get(0);
    attrValuesSeq = (Asn1Sequence) attributeBinarySequence.get(1);
    if (attrTypeOid.matches(Asn1ObjectIdentifier.SIGNING_TIME_OID)) {
      return new SigningTimeAttribute(attrValuesSeq, false);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.SIGNING_TIME_V2_OID)) {
    	return new SigningTimeAttribute(attrValuesSeq, true);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.CERT_ATTR_OID)) {
      return new CertificateAttribute(attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.CONTENT_TYPE_OID)) {
      return new ContentTypeAttribute(attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.COUNTER_SIGNATURE_OID)) {
      return new CounterSignatureAttribute(attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.SIGNER_LOCATION_OID)) {
      return new SignerLocationAttribute(attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.COMMITMENT_TYPE_OID)) {
      return new CommitmentTypeIndication(attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.SIGNATURE_POLICY_OID)) {
      return new SignaturePolicyIdentifier(attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.CONTENT_TIMESTAMP_OID)) {
      return new ContentTimeStampAttribute(attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.SIGNATURE_TIMESTAMP_OID)) {
      return new SignatureTimeStamp(attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.ARCHIVE_TIMESTAMP_OID)) {
      return new ArchiveTimeStampV3(attrValuesSeq, index);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.ATS_HASH_INDEX_V3_OID)) {
      return new AtsHashIndexV3(attrValuesSeq, true);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.ATS_HASH_INDEX_OID)) {
      return new AtsHashIndexV3(attrValuesSeq, false);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.ATTRIBUTE_CERTS_OID)) {
      Asn1Sequence attrCertSeq = attrValuesSeq;
      for (int i=0; i<attrCertSeq.size(); i++) {
        Asn1Object encoded = attrCertSeq.get(i);
        AttributeCertificate attrCert;
        if (encoded instanceof Asn1Sequence) {
          attrCert = new AttributeCertificate((Asn1Sequence) encoded);
        } else {
          attrCert = (AttributeCertificate) encoded;
        }
        attrCertSeq.set(attrCert, i);
      }
      return new Attribute(attrTypeOid, attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.SIG_CREATOR_PRODUCT_OID)) {
      return new SigCreatorProduct(attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.REVOCATION_INFO_ARCHIVAL_OID)) {
      return new RevocationInfoArchival(attrValuesSeq);
    } else if (attrTypeOid.matches(Asn1ObjectIdentifier.REVOCATION_VALUES_OID)) {
      return new RevocationValues(attrValuesSeq);
    }
    // default behavior
    return new Attribute(attrTypeOid, attrValuesSeq);
  }
  
  /**
   * @return the attribute's type represented by an Asn1ObjectIdentifier 
   */
  public Asn1ObjectIdentifier getAttrType() {
    return attrType;
  }
  
  /**
   * @return the attribute's values in a ASN1.0/DER Asn1Sequence.
   */
  protected Asn1Sequence getAttrValues() {
    return attrValues;
  }

  /** Returns the ASN.1/DER encoding of the Asn1ObjectIdentifier followed by the 
   * DER encoded attribute values.
   * @return the ASN.1/DER encoding.
   */
  @Override
  public byte[] getEncoded() {
    return encoded.getEncoded();
  }
  
  /**
   * {@inheritDoc} */
  @Override
  public void encode (OutputStream out) throws IOException {
    encoded.encode(out);
  }

  /**
   * {@inheritDoc} */
  @Override
  public long getEncodedLength() {
    return encoded.getEncodedLength();
  }

	/**
	 * {@inheritDoc} */
	@Override
	public long getDefiniteLength() {
    return encoded.getDefiniteLength();
	}
	
  /** Returns a human readable ASCII representation of this attribute.
   * First line is indentet by indent spaces, each following line is indented by indent plus 4 spaces.
   * @param indent the indentation string 
   * @param indentFirstLine if true then indent the 1st. line
   */
  @Override
  public String format(String indent, boolean indentFirstLine) throws ParseException {
    String I1 = indent + "    ";
    StringBuffer attrBuf = new StringBuffer();
    if (indentFirstLine) attrBuf.append(indent);
    attrBuf.append("{\n");
    attrBuf.append(getAttrType().toIndentedString(I1, true) + '\n');
    attrBuf.append(I1 + "attribute content =\n");
    attrBuf.append(attrValues.toIndentedString(I1, true) + '\n');
    attrBuf.append(indent);
    attrBuf.append("}");
    return attrBuf.toString();
  }
}
