/*
 * Parses every value of a counter signature attribute as a SignerInfo, keeping their order, and
 * prints each one beneath the attribute type.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * The counter signature attribute: one or more SignerInfo values.
 */
public class CounterSignatureAttribute extends Attribute
{
    private SignerInfo[] counterSignatures;

    public CounterSignatureAttribute(Asn1Sequence attrValues) throws ParseException
    {
        super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.COUNTER_SIGNATURE_OID), attrValues);
        // An empty value set is rejected; any number of values above zero is accepted.
        if (attrValues.size() < 1)
            throw new ParseException("CounterSignature attribute shall have a value.", 0);
        counterSignatures = new SignerInfo[attrValues.size()];
        // Each value is taken as a SEQUENCE and parsed by SignerInfo, whose ParseException passes
        // straight up.
        for (int i = 0; i < counterSignatures.length; i++)
            counterSignatures[i] = new SignerInfo((Asn1Sequence)attrValues.get(i));
    }

    @Override
    public String format(String indent, boolean first) throws ParseException
    {
        String indent1 = indent + "    ";
        StringBuffer sb = new StringBuffer();
        if (first)
            sb.append(indent);
        sb.append("{\n");
        sb.append(getAttrType().format(indent1, true) + '\n');
        for (SignerInfo signer : counterSignatures)
            sb.append(signer.format(indent1, true) + '\n');
        sb.append(indent + "}");
        return sb.toString();
    }
}
