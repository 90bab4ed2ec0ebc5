/*
 * Holds the date of a signing time attribute, read once in the constructor from its only value.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.Date;

/**
 * The signing time attribute: one Time value.
 */
public class SigningTimeAttribute extends Attribute
{
    private Date signingTime;

    public SigningTimeAttribute(Asn1Sequence attrValues, boolean v2) throws ParseException
    {
        // v2 selects the second signing time OID; the value is read the same way either way.
        super(new Asn1ObjectIdentifier(v2 ? Asn1ObjectIdentifier.SIGNING_TIME_V2_OID : Asn1ObjectIdentifier.SIGNING_TIME_OID), attrValues);
        if (attrValues.size() != 1)
            throw new ParseException("SigningTime attribute shall have only one value.", 0);
        // The single value must be a Time.
        signingTime = ((Asn1Time)attrValues.get(0)).getDate();
    }

    public Date getSigningTime()
    {
        return signingTime;
    }
}
