/*
 * Wraps one revocation-info choice and passes both encoding and printing to the wrapped object
 * unchanged, adding no structure of its own.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

/**
 * One RevocationInfoChoice of a SignedData: a CertificateList, or [1] other revocation info.
 */
public class RevocationInfo extends Asn1Object
{
    private Asn1Object choice;

    public RevocationInfo(Asn1Object choice)
    {
        this.choice = choice;
    }

    @Override
    public void encode(OutputStream out) throws IOException
    {
        choice.encode(out);
    }

    @Override
    public String format(String indent, boolean first) throws ParseException
    {
        return choice.format(indent, first);
    }
}
