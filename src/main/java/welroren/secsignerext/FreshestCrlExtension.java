/*
 * Parses exactly as its CRL distribution points superclass, but always reports FRESHEST_CRL as its
 * id, built anew on each call, whatever id the constructor received.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class FreshestCrlExtension extends CRLDistributionPointsExtension
{
    public FreshestCrlExtension(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException
    {
        super(extensionId, critical, value);
    }

    @Override
    public Asn1ObjectIdentifier getExtensionId()
    {
        return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.FRESHEST_CRL);
    }
}
