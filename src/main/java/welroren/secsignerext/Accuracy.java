/*
 * Parses a time-stamp accuracy SEQUENCE into seconds, millis and micros, and keeps the input
 * sequence so encode writes it back unchanged. The constructor walks the elements once. An
 * untagged INTEGER sets seconds, a [0] or [1] tagged INTEGER sets millis or micros, and any other
 * tag number fails. Absent fields stay 0, and format prints all three.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

/**
 * The accuracy of a time stamp.
 * <pre>
 *   Accuracy ::= SEQUENCE {
 *       seconds        INTEGER           OPTIONAL,
 *       millis     [0] INTEGER  (1..999) OPTIONAL,
 *       micros     [1] INTEGER  (1..999) OPTIONAL }
 * </pre>
 */
public class Accuracy extends Asn1Object
{
    private Asn1Sequence sequence;
    private int seconds;
    private int millis;
    private int micros;

    public Accuracy(Asn1Sequence seq) throws ParseException
    {
        sequence = seq;
        for (int i = 0; i < seq.size(); i++)
        {
            Asn1Object obj = seq.get(i);
            if (obj instanceof Asn1Integer)
            {
                // A repeated field overwrites the earlier value, and intValue keeps only the low
                // 32 bits of a larger integer.
                seconds = ((Asn1Integer)obj).getValue().intValue();
                continue;
            }
            Asn1TaggedObject tagged = (Asn1TaggedObject)obj;
            // The tagged content is asked for as tag 2, the INTEGER tag, and then cast. Content of
            // another type throws ClassCastException, not ParseException.
            int value = ((Asn1Integer)tagged.getImplicitObject(2)).getValue().intValue();
            if (tagged.getTagNo() == 0)
                millis = value;
            else if (tagged.getTagNo() == 1)
                micros = value;
            else
                throw new ParseException("Unknown tag in Accuracy: " + tagged.getTagNo(), i);
        }
    }

    @Override
    public void encode(OutputStream out) throws IOException
    {
        sequence.encode(out);
    }

    @Override
    public String format(String indent, boolean first) throws ParseException
    {
        return (first ? indent : "") + seconds + " s " + millis + " ms " + micros + " us";
    }
}
