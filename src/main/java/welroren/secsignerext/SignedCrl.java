/*
 * Reads a certificate revocation list from an already decoded sequence. The constructor walks the
 * to-be-signed part once, by position and element type, filling the issuer, update times, three
 * index-aligned revocation lists and the list-wide extensions. encode writes back the sequence it
 * was given. format renders the parsed fields as indented text without parsing again.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A certificate revocation list.
 * <pre>
 *   CertificateList ::= SEQUENCE {
 *       tbsCertList          TBSCertList,
 *       signatureAlgorithm   AlgorithmIdentifier,
 *       signatureValue       BIT STRING }
 *
 *   TBSCertList ::= SEQUENCE {
 *       version                 Version OPTIONAL,
 *       signature               AlgorithmIdentifier,
 *       issuer                  Name,
 *       thisUpdate              Time,
 *       nextUpdate              Time OPTIONAL,
 *       revokedCertificates     SEQUENCE OF SEQUENCE {
 *            userCertificate         CertificateSerialNumber,
 *            revocationDate          Time,
 *            crlEntryExtensions      Extensions OPTIONAL } OPTIONAL,
 *       crlExtensions           [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class SignedCrl extends Asn1Object
{
    /**
     * Kept as received so encode reproduces the input rather than rebuilding it from the fields.
     */
    private Asn1Sequence sequence;
    private DistinguishedName issuer;
    private Date thisUpdate;
    private Date nextUpdate;
    /**
     * Entry j here, in revocationDates and in entryExtensions describes the same revoked
     * certificate; the constructor appends to all three together.
     */
    private List<BigInteger> revokedSerials = new ArrayList<BigInteger>();
    private List<Date> revocationDates = new ArrayList<Date>();
    private List<CertificateExtension[]> entryExtensions = new ArrayList<CertificateExtension[]>();
    /**
     * Starts empty so format can loop over it when the list carries no extensions.
     */
    private CertificateExtension[] crlExtensions = new CertificateExtension[0];
    private AlgorithmIdentifier signatureAlgorithm;

    public SignedCrl(Asn1Sequence certificateList) throws ParseException
    {
        sequence = certificateList;
        // Element 0 is the to-be-signed part and element 1 the outer signature algorithm; the
        // signature bits are not read.
        Asn1Sequence tbs = (Asn1Sequence)certificateList.get(0);
        signatureAlgorithm = new AlgorithmIdentifier((Asn1Sequence)certificateList.get(1));
        // Version is optional. If the first element is an INTEGER, i becomes 2, skipping the
        // version and the inner signature algorithm; without a version, i is 1. The inner
        // algorithm is never parsed.
        int i = tbs.get(0) instanceof Asn1Integer ? 2 : 1;
        issuer = new DistinguishedName((Asn1Sequence)tbs.get(i++));
        thisUpdate = ((Asn1Time)tbs.get(i++)).getDate();
        // Optional fields are told apart by type, with the bound checked first: a Time here is
        // nextUpdate, otherwise nextUpdate stays null.
        if (i < tbs.size() && tbs.get(i) instanceof Asn1Time)
            nextUpdate = ((Asn1Time)tbs.get(i++)).getDate();
        // A plain SEQUENCE at this position is the revoked list; the list-wide extensions arrive
        // as a tagged object and are handled below.
        if (i < tbs.size() && tbs.get(i) instanceof Asn1Sequence)
        {
            Asn1Sequence revoked = (Asn1Sequence)tbs.get(i++);
            for (int j = 0; j < revoked.size(); j++)
            {
                Asn1Sequence entry = (Asn1Sequence)revoked.get(j);
                revokedSerials.add(((Asn1Integer)entry.get(0)).getValue());
                revocationDates.add(((Asn1Time)entry.get(1)).getDate());
                // An entry holding only serial and date gets an empty array, keeping the three
                // lists aligned; format then prints no extension lines for it.
                entryExtensions.add(entry.size() > 2 ? parseExtensions((Asn1Sequence)entry.get(2)) : new CertificateExtension[0]);
            }
        }
        // Any remaining element is taken as the [0] EXPLICIT extensions; getObject unwraps the tag
        // to reach the inner sequence.
        if (i < tbs.size())
            crlExtensions = parseExtensions((Asn1Sequence)((Asn1TaggedObject)tbs.get(i)).getObject());
    }

    /**
     * Parses extensions in order; an IOException from any one ends the call as a ParseException
     * with offset 0, so no partial array is returned.
     */
    private static CertificateExtension[] parseExtensions(Asn1Sequence seq) throws ParseException
    {
        CertificateExtension[] result = new CertificateExtension[seq.size()];
        try
        {
            for (int i = 0; i < result.length; i++)
                result[i] = CertificateExtension.parse((Asn1Sequence)seq.get(i));
        }
        catch (IOException e)
        {
            throw new ParseException("Cannot parse CRL extension: " + e.getMessage(), 0);
        }
        return result;
    }

    @Override
    public void encode(OutputStream out) throws IOException
    {
        sequence.encode(out);
    }

    @Override
    public String format(String indent, boolean first) throws ParseException
    {
        // Fields go one four-space step deeper and entry extensions two steps.
        String indent1 = indent + "    ";
        String indent2 = indent1 + "    ";
        StringBuffer sb = new StringBuffer();
        // Only with first set does the opening brace get the indent; extension lines pass false to
        // continue after " = " on the same line.
        if (first)
            sb.append(indent);
        sb.append("{\n");
        sb.append(indent1 + "issuer =\n" + issuer.format(indent1, true) + '\n');
        // Dates print via Date.toString, in the JVM's default time zone.
        sb.append(indent1 + "thisUpdate = " + thisUpdate + '\n');
        if (null != nextUpdate)
            sb.append(indent1 + "nextUpdate = " + nextUpdate + '\n');
        for (int j = 0; j < revokedSerials.size(); j++)
        {
            // Each entry prints as "revoked <serial> at <date>", followed by its own extensions
            // one level deeper.
            sb.append(indent1 + "revoked " + revokedSerials.get(j) + " at " + revocationDates.get(j) + '\n');
            for (CertificateExtension ext : entryExtensions.get(j))
                sb.append(ext.getExtensionId().format(indent2, true) + " = " + ext.format(indent2, false) + '\n');
        }
        for (CertificateExtension ext : crlExtensions)
            sb.append(ext.getExtensionId().format(indent1, true) + " = " + ext.format(indent1, false) + '\n');
        sb.append(indent1 + "signatureAlgorithm =\n" + signatureAlgorithm.format(indent1, true) + '\n');
        sb.append(indent + "}");
        return sb.toString();
    }
}
