/*
 * Decodes a CRL distribution points extension by merging every DistributionPoint in the sequence
 * into shared lists of point names and CRL issuers, plus one set of reason flags. The constructor
 * walks each point's tagged fields and hands each one to parseDistPoint, which dispatches on the
 * context tag. format then prints the non-empty parts in a fixed order: names, reasons, issuers.
 * Because the lists are shared, the output no longer shows which names, reasons or issuers came
 * from which point.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.Vector;

/**
 * The CRL Distribution Points Extension.
 *
 */
public class CRLDistributionPointsExtension
  extends CertificateExtension
{
  /**
   * Context tag numbers of the DistributionPoint fields, matched in the switch in parseDistPoint.
   * They are compile-time constant finals, which is what lets them serve as case labels.
   */
  private final int distributionPointTag = 0;
  private final int reasonsTag    = 1;
  private final int crlIssuerTag  = 2;
  private final int reasonsBitTag = 0;
  private final int reasonsBitTagAlt = 1;
  

  /**
   * One flag for each ReasonFlags bit from 0 to 6, set from the reasons field. If all of them are
   * false, format prints no reasons block.
   */
  private boolean           unusedReason;
  private boolean           keyCompromise;
  private boolean           caCompromise;
  private boolean           affiliationChanged;
  private boolean           superseded;
  private boolean           cessationOfOperation;
  private boolean           certificateHold;

  // holds either GeneralName entries (fullName) or the raw
  // RelativeDistinguishedName sequence (nameRelativeToCRLIssuer)
  private Vector<Asn1Object> distributionPoints = new Vector<Asn1Object>();

  /**
   * Issuer names from the cRLIssuer field of every point, appended in the order they are met.
   */
  private Vector<GeneralName> crlIssuers         = new Vector<GeneralName>();


  public CRLDistributionPointsExtension(Asn1ObjectIdentifier extensionId,
                                        boolean extensionCritical, 
                                        Asn1Object extensionValue)
    throws ParseException
  {
    // CRLDistPoints ::= SEQUENCE SIZE (1..) OF DistributionPoint
    // 
    // DistributionPoint ::= SEQUENCE {
    //   distributionPoint       [0]     DistributionPointName OPTIONAL,
    //   reasons                 [1]     ReasonFlags OPTIONAL,
    //   cRLIssuer               [2]     GeneralNames OPTIONAL }
    //
    //         
    // DistributionPointName ::= CHOICE {
    //   fullName                [0]     GeneralNames,
    //   nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }
    //
    //        

    this.extensionId = extensionId;
    this.critical    = extensionCritical;
    this.value       = extensionValue;

    Asn1Sequence       points        = (Asn1Sequence)extensionValue;
    for (int i = 0; i < points.size(); i++)
    {
      // Every element of a DistributionPoint must be context-tagged, or the cast below throws
      // ClassCastException. An empty DistributionPoint adds nothing.
      Asn1Sequence     distPoint = (Asn1Sequence)points.elementAt(i);
      for (int k = 0; k < distPoint.size(); k++)
      {
        parseDistPoint((Asn1TaggedObject)distPoint.elementAt(k));
      }
    }
  }

  /**
   * Adds one tagged DistributionPoint field to the shared state. Any tag other than 0, 1 or 2
   * raises ParseException with offset 0.
   */
  private final void parseDistPoint(Asn1TaggedObject taggedValue) throws ParseException
  {

    int             tagNumber = taggedValue.getTagNumber();
    Asn1Sequence       names;
    switch (tagNumber)
    {
      case distributionPointTag:
        // The field's content is itself a tagged object, the DistributionPointName CHOICE, whose
        // tag selects either fullName or nameRelativeToCRLIssuer.
        Asn1TaggedObject inner = (Asn1TaggedObject)taggedValue.getObject();

        // tagNumber is reassigned here so that the default error message reports the inner tag
        // rather than the outer one.
        switch (tagNumber = inner.getTagNumber())
        {
          case 0:
            // "fullName - GeneralName" OK
            names = (Asn1Sequence)inner.getObjectAs(16);
            for (int j = 0; j < names.size(); j++)
            {
            	GeneralName name = new GeneralName((Asn1TaggedObject)names.elementAt(j));
            	distributionPoints.addElement(name);
            }
            break;

          case 1:
            // "relativeName - RelativeDistinguishedName" not modelled!
            names = (Asn1Sequence)inner.getObjectAs(16);
            // The RelativeDistinguishedName is stored as one raw sequence element, so format
            // prints it through that sequence's own toStringWithIndent.
            distributionPoints.addElement(names);
            break;

          default:
            throw new ParseException("CRLDistPoints unknown distPoint tag: " +
                                     tagNumber, 0);
        }
        break;

      case reasonsTag:
        // "reasons - ReasonFlags"
        Asn1BitString reasons = (Asn1BitString)taggedValue.getObjectAs(3);
        unusedReason         = reasons.isBitSet(0);
        keyCompromise        = reasons.isBitSet(1);
        caCompromise         = reasons.isBitSet(2);
        affiliationChanged   = reasons.isBitSet(3);
        superseded           = reasons.isBitSet(4);
        cessationOfOperation = reasons.isBitSet(5);
        certificateHold      = reasons.isBitSet(6);

        break;

      case crlIssuerTag:
        // "cRLIssuer - GeneralName" OK
        names = (Asn1Sequence)taggedValue.getObjectAs(16);
        for (int j = 0; j < names.size(); j++)
        {
          GeneralName name = new GeneralName((Asn1TaggedObject)names.elementAt(j));
          crlIssuers.addElement(name);
        }
        break;

      default:
        throw new ParseException("CRLDistPoints unknown tag: " + tagNumber, 0);  
    }
  }


  @Override
  public Asn1ObjectIdentifier getExtensionId()
  {
    return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.CRL_DISTRIBUTION_POINTS);
  }


  /**
   * Example for one fullName and keyCompromise with indent "": "{", "    distribution points = ",
   * "    {", each name at eight spaces, "    }", then the reasons block, then "}". A section with
   * no data is skipped entirely.
   */
  @Override
  public String format(String indent, boolean addIndent)
      throws ParseException
  {
    String newIndent = indent + "    ";
    String newIndent2 = newIndent + "    ";
    StringBuffer sb = new StringBuffer();
    if(addIndent)
      sb.append(indent);
    sb.append("{\n");
    if (0 < distributionPoints.size())
    {
      sb.append(newIndent + "distribution points = \n");
      sb.append(newIndent + "{\n");
      for (int i = 0; i < distributionPoints.size(); i++)
      {
        sb.append(distributionPoints.elementAt(i).toStringWithIndent(newIndent2, true) +
                  '\n');
      }
      sb.append(newIndent + "}\n");
    }
    // Reason labels appear in bit order, and only for set bits. Each label is followed by
    // newIndent2, which then prefixes the next line.
    if (unusedReason || keyCompromise ||
        caCompromise || affiliationChanged ||
        superseded || cessationOfOperation ||
        certificateHold)
    {
      sb.append(newIndent + "reasons = \n");
      sb.append(newIndent + "{\n");
      if (unusedReason)
      {
        sb.append("Unused\n");
        sb.append(newIndent2);
      }
      if (keyCompromise)
      {
        sb.append("Key compromise\n");
        sb.append(newIndent2);
      }
      if (caCompromise)
      {
        sb.append("CA compromise\n");
        sb.append(newIndent2);
      }
      if (affiliationChanged)
      {
        sb.append("Affiliation changed\n");
        sb.append(newIndent2);
      }
      if (superseded)
      {
        sb.append("Superseded\n");
        sb.append(newIndent2);
      }
      if (cessationOfOperation)
      {
        sb.append("Cessation of operation\n");
        sb.append(newIndent2);
      }
      if (certificateHold)
      {
        sb.append("Certificate hold\n");
        sb.append(newIndent2);
      }
      sb.append(newIndent + "}\n");
    }
    if (0 < crlIssuers.size())
    {
      sb.append(newIndent + "CRL issuers = \n");
      sb.append(newIndent + "{\n");
      for (int i = 0; i < crlIssuers.size(); i++)
      {
        sb.append(crlIssuers.elementAt(i)
                  .toStringWithIndent(newIndent2, true) + '\n');
      }
      sb.append(newIndent + "}\n");
    }
    sb.append(indent + "}");
    return sb.toString();
  }
}
