package welroren.secsignerext;

import java.text.ParseException;

/** Implements a signer's commitment type indication attribute.
 */
/*
CommitmentTypeIndication ::= SEQUENCE {
    commitmentTypeId CommitmentTypeIdentifier,
    commitmentTypeQualifier SEQUENCE OF CommitmentTypeQualifier OPTIONAL }

CommitmentTypeIdentifier ::= OBJECT IDENTIFIER

CommitmentTypeQualifier ::= SEQUENCE {
    commitmentTypeIdentifier  CommitmentTypeIdentifier,
    qualifier          ANY DEFINED BY commitmentTypeIdentifier OPTIONAL }
*/
public class CommitmentTypeIndication extends Attribute {
  
  private Asn1ObjectIdentifier commitmentType;
  private Asn1ObjectIdentifier qualifierId;
  private Asn1Object qualifier;
  
  
  /** Creates a CommitmentTypeIndication attribute from a ASN.1/DER SEQUENCE
   */
  protected CommitmentTypeIndication(Asn1Sequence commitmentTypeIndication) throws ParseException {
    super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.COMMITMENT_TYPE_OID), commitmentTypeIndication);
    
    if (commitmentTypeIndication.size() > 1) {
      Log.warn(commitmentTypeIndication.toString());
      throw new ParseException("CommitmentTypeIndication set shall have only one component.", 0);
    }
    Asn1Sequence typeIdQualifierSeq = (Asn1Sequence) commitmentTypeIndication.get(0);
    commitmentType = (Asn1ObjectIdentifier) typeIdQualifierSeq.get(0);
    if (typeIdQualifierSeq.size() > 1) {
      Asn1Sequence qualifierSeq = (Asn1Sequence) ((Asn1Sequence) typeIdQualifierSeq.get(1)).get(0);
      qualifierId = (Asn1ObjectIdentifier) qualifierSeq.get(0);
      if (qualifierSeq.size() > 1) {
        qualifier = qualifierSeq.get(1);
      }
    }
  }

  /** Creates an easy to read string from the contents of the attribute.
   * @return an easy to read string.
   */
  public String describeCommitment() {
    StringBuffer descr = new StringBuffer();
    descr.append(commitmentType);
    if (null != qualifierId) {
      if (descr.length() > 0) descr.append(", ");
      descr.append(qualifierId);
    }
    if (null != qualifier) {
      if (descr.length() > 0) descr.append(", ");
      descr.append(qualifier);
    }
    return descr.toString();
  }
  
  /** Returns a human readable ASCII representation of this attribute.
   * First line is indentet by indent spaces, each following line is indented by indent plus 4 spaces.
   * @param indent the indentation string 
   * @param indentFirstLine if true then indent the 1st. line
   */
  @Override
  public String format(String indent, boolean indentFirstLine) {
    String I4 = indent + "    ";
    StringBuffer commitmentTypeIndicationAsn = new StringBuffer();
    if (indentFirstLine) commitmentTypeIndicationAsn.append(indent);
    commitmentTypeIndicationAsn.append("{\n");
    commitmentTypeIndicationAsn.append(getAttrType().toIndentedString(I4, true) + '\n');
    commitmentTypeIndicationAsn.append(I4 + "commitment type ID = " + commitmentType + '\n');
    if (null != qualifierId) {
      commitmentTypeIndicationAsn.append(I4 + "commitment qualifier ID = " + qualifierId + '\n');
    }
    if (null != qualifier) {
      commitmentTypeIndicationAsn.append(I4 + "qualifier = " + qualifier + '\n');
    }
    commitmentTypeIndicationAsn.append(indent + "}");
    return commitmentTypeIndicationAsn.toString();
  }
}
