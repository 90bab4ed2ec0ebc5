/*
 * Parses a sequence of tagged times, tag 0 as the start and tag 1 as the end of the usage period.
 * format prints whichever dates are present inside braces, each on its own line one indent level
 * deeper. Dates are printed with Date.toString, so they appear in the default time zone.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.Date;

/**
 * The private key usage period extension allows the user to specify a time
 * interval during which a private key associated with the certificate is valid.
 */
public class PrivateKeyUsagePeriod extends CertificateExtension {

    private Date notBefore;
    private Date notAfter;

    public PrivateKeyUsagePeriod(Asn1ObjectIdentifier extensionId,
      boolean             critical,
      Asn1Object            value) throws ParseException {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;

        Asn1Sequence seq = (Asn1Sequence) value;
        for (int n = 0; n < seq.size(); n++) {
            Asn1TaggedObject privateKeyPeriod = (Asn1TaggedObject) seq.getObjectAt(n);
            int tag = privateKeyPeriod.getTagNo();
            // Each element must be tagged and hold a time; the time is read before the tag is
            // checked.
            Asn1Time time = (Asn1Time) privateKeyPeriod.getObjectAt(24);
            // A repeated tag overwrites the earlier date; with an empty sequence both dates stay
            // null and format prints only the braces.
            switch (tag) {
                case 0 :
                    notBefore = time.getDate();
                    break;
                case 1 :
                    notAfter = time.getDate();
                    break;
                default :
                  throw new ParseException("Unknown tag in PrivKeyPeriod: "+tag, 0);
            }
        }
    }


    @Override
    public String format(String indent, boolean newline) throws ParseException {
        StringBuffer buffer = new StringBuffer();
        String xindent = indent+"    ";

        if (newline)
            buffer.append(indent);

        buffer.append("{\n");

        if (null != notBefore) {
            buffer.append(xindent);
            buffer.append("not before = ");
            buffer.append(notBefore);
            buffer.append('\n');
        }

        if (null != notAfter) {
          buffer.append(xindent);
          buffer.append("not after = ");
          buffer.append(notAfter);
          buffer.append('\n');
        }

        buffer.append(indent+"}");



        return buffer.toString();
    }
}
