/*
 * Decodes a certificate policies extension, keeping the PolicyInformation sequence as it is for
 * printing and recording whether any entry is the anyPolicy identifier. Policy qualifiers are
 * walked but not stored.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * The Certificate Policies Extension.
 *
 */
public class CertificatePoliciesExtension
    extends CertificateExtension
{

  private Asn1Sequence policyInfos;
  /**
   * Stays false unless some policy identifier matches ANY_POLICY. Because it is combined with |=,
   * later entries cannot reset it once it is true.
   */
  private boolean      hasAnyPolicy = false;

  public CertificatePoliciesExtension(Asn1ObjectIdentifier extensionId,
                                      boolean               extensionCritical, 
                                      Asn1Object            extensionValue)
    throws ParseException
  {

    //        --
    //        CertificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
    //        --
    //        PolicyInformation ::= SEQUENCE { 
    //            policyIdentifier   CertPolicyId, 
    //            policyQualifiers   SEQUENCE SIZE (1..MAX) OF
    //                               PolicyQualifierInfo OPTIONAL 
    //        }
    //        --
    //        CertPolicyId ::= OBJECT IDENTIFIER
    //        --
    //        PolicyQualifierInfo ::= SEQUENCE { 
    //            policyQualifierId  PolicyQualifierId, 
    //            qualifier          ANY DEFINED BY PolicyQualifierId 
    //        }
    //        --
    //        PolicyQualifierId ::= OBJECT IDENTIFIER
    //        --
    //        
    this.extensionId = extensionId;
    this.critical    = extensionCritical;
    this.value       = extensionValue;

    // policyInfos and value refer to the same object, so format prints exactly the decoded
    // structure.
    policyInfos      = (Asn1Sequence)extensionValue;

    for (int i = 0; i < policyInfos.size(); i++)
    {
      Asn1Sequence     pInfo  =
          (Asn1Sequence)policyInfos.elementAt(i);
      Asn1ObjectIdentifier    policyId =
          (Asn1ObjectIdentifier)pInfo.elementAt(0);

      hasAnyPolicy |= policyId.matches(Asn1ObjectIdentifier.ANY_POLICY);

      // policyQualifiers is optional, so a PolicyInformation holding only its identifier skips
      // this block.
      if (pInfo.size() > 1)
      {
        Asn1Sequence     pQualifiers = (Asn1Sequence)pInfo.elementAt(1);

        for (int j = 0; j < pQualifiers.size(); j++)
        {
          // Each qualifier must be a SEQUENCE whose first element is an OBJECT IDENTIFIER.
          // Otherwise these casts throw ClassCastException, and parse then rejects the extension
          // or falls back, depending on criticality.
          Asn1ObjectIdentifier
                qualifierId =(Asn1ObjectIdentifier)((Asn1Sequence)pQualifiers.elementAt(j)).elementAt(0);
        }
      }
    }
  }


  public boolean hasAnyPolicy()
  {
    return hasAnyPolicy;
  }


  @Override
  public String format(String indent, boolean addIndent)
      throws ParseException
  {
    return policyInfos.toStringWithIndent(indent, addIndent);
  }

}
