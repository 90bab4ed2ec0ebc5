/*
 * Decodes an issuing distribution point extension to check its distribution point name and capture
 * the indirectCRL flag; the other fields are only logged at debug level. format prints the decoded
 * value unchanged.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * The Issuing Distribution Point Extension.
 */
public class IssuingDistributionPointExtension
    extends CertificateExtension
{

  /**
   * Set only from field [4], so it stays false when that field is absent, which matches its
   * DEFAULT FALSE.
   */
  private boolean indirectCrl = false;


  public IssuingDistributionPointExtension(Asn1ObjectIdentifier extensionId,
                            boolean               critical, 
                            Asn1Object            value)
    throws ParseException
  {
    this.extensionId = extensionId;
    this.critical    = critical;
    this.value       = value;

    // IssuingDistributionPoint ::= SEQUENCE { 
    //     distributionPoint      [0]      DistributionPointName OPTIONAL, 
    //     onlyContainsUserCerts   [1]     BOOLEAN DEFAULT FALSE, 
    //     onlyContainsCACerts     [2]     BOOLEAN DEFAULT FALSE,
    //     onlySomeReasons         [3]     ReasonFlags OPTIONAL, 
    //     indirectCRL             [4]     BOOLEAN DEFAULT FALSE, 
    //     onlyContainsAttributeCerts [5]  BOOLEAN DEFAULT FALSE 
    // }
    // DistributionPointName ::= CHOICE { 
    //        fullName                [0]     GeneralNames, 
    //        nameRelativeToCRLIssuer [1]     RelativeDistinguishedName 
    //        }

    Asn1Sequence       idpSeq  = (Asn1Sequence)value;
    for (int i=0 ; i < idpSeq.size() ; i++)
    {
      // Every field must be context-tagged; an untagged element throws ClassCastException.
      Asn1TaggedObject  idpField = (Asn1TaggedObject)idpSeq.elementAt(i);
      switch (idpField.getTagNumber())
      {
        case 0:
        {
          Asn1TaggedObject  distPointName = (Asn1TaggedObject)idpField.getObject();
          int tagId = distPointName.getTagNumber();
          // Tag 0 is fullName. Tag 1, nameRelativeToCRLIssuer, is accepted without inspection, and
          // any other inner tag is a ParseException.
          if (tagId == 0) 
          {
            // 0x10 is the universal SEQUENCE tag. A GeneralName that fails to decode throws out of
            // the constructor, so the result is discarded and only that check matters.
            Asn1Sequence names = (Asn1Sequence)distPointName.getObjectAs(0x10);
              
            // the names are only parsed to validate them
            for (int j =0 ; j < names.size() ; j++)
            {
              new GeneralName((Asn1TaggedObject)names.elementAt(j));
            }
          } 
          else 
          if (tagId == 1) 
          {
          } 
          else 
          {
            throw new ParseException("Invalid tag " + tagId + " found in CRLIssuingDistributionPoint in DistributionPointName" , 0);
          }

          break;
        }
  
        case 4:
        {
           // 0x01 is the universal BOOLEAN tag, so the field's content is read as a BOOLEAN.
           indirectCrl = ((Asn1Boolean)idpField.getObjectAs(0x01)).getValue();
          break;
        }
        default:
        {
          // Any other tag, such as [1], [2], [3], [5] or an unknown one, only produces a debug
          // line with the whole value in hex. An exception while building that line is swallowed,
          // so logging never fails the decode.
          try {
          Log.debug("CRLIssueDistP: [" + idpField.getTagNumber() + "] " + HexUtil.toHex(value.toByteArray()));
          } catch (Exception ex) {}

        }
      }
    }
  }

  @Override
  public Asn1ObjectIdentifier getExtensionId()
  {
    // Returns a fresh identifier from the constant rather than the stored extensionId.
    return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.ISSUING_DISTRIBUTION_POINT);
  }
  

  @Override
  public String format(String indent, boolean addIndent)
    throws ParseException
  {
    return value.toStringWithIndent(indent, addIndent);
  }
}
