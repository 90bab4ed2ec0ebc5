/*
 * Accepts a content type attribute only when it holds exactly one value and that value is an
 * OBJECT IDENTIFIER; otherwise construction fails with ParseException.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * The content type attribute: one OBJECT IDENTIFIER value.
 */
public class ContentTypeAttribute extends Attribute
{
    public ContentTypeAttribute(Asn1Sequence attrValues) throws ParseException
    {
        super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.CONTENT_TYPE_OID), attrValues);
        if (attrValues.size() != 1 || !(attrValues.get(0) instanceof Asn1ObjectIdentifier))
            throw new ParseException("ContentType attribute shall have one OID value.", 0);
    }
}
