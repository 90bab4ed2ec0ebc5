/*
 * Parses a PKIStatusInfo SEQUENCE into the numeric status, an optional free-text sequence and a
 * failure bit string, and keeps the received sequence for encoding. It prints the status by name
 * and each set failure bit by name.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

/**
 * The status of a time stamp response.
 * <pre>
 *   PKIStatusInfo ::= SEQUENCE {
 *       status        PKIStatus,
 *       statusString  PKIFreeText     OPTIONAL,
 *       failInfo      PKIFailureInfo  OPTIONAL }
 * </pre>
 */
public class PkiStatusInfo extends Asn1Object
{
    /**
     * Indexed by status number; for example, 2 prints rejection.
     */
    private static final String[] STATUS = { "granted", "grantedWithMods", "rejection", "waiting",
        "revocationWarning", "revocationNotification" };
    /**
     * Index i names bit i of failInfo; for example, bit 0 is badAlg and bit 26 is
     * duplicateCertReq.
     */
    private static final String[] FAILURES = { "badAlg", "badMessageCheck", "badRequest", "badTime",
        "badCertId", "badDataFormat", "wrongAuthority", "incorrectData", "missingTimeStamp", "badPOP",
        "certRevoked", "certConfirmed", "wrongIntegrity", "badRecipientNonce", "timeNotAvailable",
        "unacceptedPolicy", "unacceptedExtension", "addInfoNotAvailable", "badSenderNonce",
        "badCertTemplate", "signerNotTrusted", "transactionIdInUse", "unsupportedVersion",
        "notAuthorized", "systemUnavail", "systemFailure", "duplicateCertReq" };

    private Asn1Sequence sequence;
    private int status;
    private Asn1Sequence statusString;
    private Asn1BitString failInfo;

    public PkiStatusInfo(Asn1Sequence seq) throws ParseException
    {
        sequence = seq;
        status = ((Asn1Integer)seq.get(0)).getValue().intValue();
        // Optional fields are told apart by type, not by position: a SEQUENCE is the free text,
        // and anything else must be a bit string. A later element of the same kind replaces an
        // earlier one.
        for (int i = 1; i < seq.size(); i++)
        {
            if (seq.get(i) instanceof Asn1Sequence)
                statusString = (Asn1Sequence)seq.get(i);
            else
                failInfo = (Asn1BitString)seq.get(i);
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
        String indent1 = indent + "    ";
        StringBuffer sb = new StringBuffer();
        if (first)
            sb.append(indent);
        sb.append("{\n");
        // A status outside 0 to 5 is printed as its number; for example, 7 prints "7".
        sb.append(indent1 + "status = " + (status >= 0 && status < STATUS.length ? STATUS[status] : "" + status) + '\n');
        for (int i = 0; null != statusString && i < statusString.size(); i++)
            sb.append(indent1 + "statusString = " + statusString.get(i) + '\n');
        // Only bits 0 to 26 are checked, and each set bit gets its own failInfo line.
        for (int i = 0; null != failInfo && i < FAILURES.length; i++)
            if (failInfo.isBitSet(i))
                sb.append(indent1 + "failInfo = " + FAILURES[i] + '\n');
        sb.append(indent + "}");
        return sb.toString();
    }
}
