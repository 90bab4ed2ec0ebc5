/*
 * Decodes an extension that must hold exactly one GeneralName carrying a directory name, and
 * prints that distinguished name.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class CRLIssuerExtension
    extends CertificateExtension
{

  private DistinguishedName issuerName = null;

  public CRLIssuerExtension(Asn1ObjectIdentifier extensionId,
                      boolean               critical, 
                      Asn1Object            value)
    throws ParseException
  {

    this.extensionId = extensionId;
    this.critical    = critical;
    this.value       = value;

    Asn1Sequence       vs     = (Asn1Sequence)value;

    int                n      = vs.size();
    // A sequence with zero or several names is rejected; for example, two names throw
    // "CRLCertIssuer names 2".
    if (n != 1)
    {
      throw new ParseException("CRLCertIssuer names " + n, 0);
    }

    GeneralName        name   = new GeneralName((Asn1TaggedObject)vs.elementAt(0));

    // A null result is rejected below, so issuerName is never null after construction and format
    // can use it without a check.
    issuerName = name.getDirectoryName();
    if (null == issuerName)
    {
      throw new ParseException("CRLCertIssuer no name: " + name, 0);
    }
   
  }


  @Override
  public Asn1ObjectIdentifier getExtensionId()
  {
    return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.CRL_ISSUER);
  }
  

  @Override
  public String format(String indent, boolean addIndent)
    throws ParseException
  {
    return issuerName.toStringWithIndent(indent, addIndent);
  }

}
