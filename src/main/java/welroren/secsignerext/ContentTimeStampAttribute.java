/*
 * Checks that the content time stamp attribute holds a single value, parses it as a time stamp
 * token, and prints the token under the attribute type.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;

/**
 * The content time stamp attribute: one TimeStampToken value.
 */
public class ContentTimeStampAttribute extends Attribute
{
    private TimeStampToken timeStamp;

    public ContentTimeStampAttribute(Asn1Sequence attrValues) throws ParseException
    {
        super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.CONTENT_TIMESTAMP_OID), attrValues);
        if (attrValues.size() != 1)
            throw new ParseException("ContentTimeStamp attribute shall have only one value.", 0);
        try
        {
            // The value is taken as a SEQUENCE; token read errors are rethrown as ParseException
            // so the constructor declares one checked type.
            timeStamp = new TimeStampToken((Asn1Sequence)attrValues.get(0));
        }
        catch (IOException e)
        {
            throw new ParseException("IOException in ContentTimeStamp attribute: " + e.getMessage(), 0);
        }
    }

    @Override
    public String format(String indent, boolean first) throws ParseException
    {
        String indent1 = indent + "    ";
        // Both parts are indented one step deeper than the braces.
        return (first ? indent : "") + "{\n" + getAttrType().format(indent1, true) + '\n'
            + timeStamp.format(indent1, true) + '\n' + indent + "}";
    }
}
