/*
 * Scans a sequence of object identifiers and sets one flag for each of three known statement
 * types, ignoring any other identifier; an element that is not an identifier makes the cast throw.
 * format builds one sentence that starts with Certificate for, names each set flag, and ends with
 * the regulation reference.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class QualifiedStatements extends CertificateExtension
{

    private boolean electronicSignatures;
    private boolean electronicSeals;
    private boolean websiteAuthentication;

    public QualifiedStatements(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;

        Asn1Sequence statementSequence = (Asn1Sequence) value;
        for (int n=0; n<statementSequence.size(); n++) {
            Asn1ObjectIdentifier qualifiedStatement = (Asn1ObjectIdentifier) statementSequence.getObjectAt(n);
            // Each identifier matches at most one branch, and a repeated identifier just sets the
            // same flag again.
            if (qualifiedStatement.matches(Asn1ObjectIdentifier.ELECTRONIC_SIGNATURE_OID)) {
                electronicSignatures = true;
            } else if (qualifiedStatement.matches(Asn1ObjectIdentifier.ELECTRONIC_SEAL_OID)) {
                electronicSeals = true;
            } else if (qualifiedStatement.matches(Asn1ObjectIdentifier.WEBSITE_AUTHENTICATION_OID)) {
                websiteAuthentication = true;
            }
        }
    }



    @Override
    public String format(String indent, boolean newline) throws ParseException {
        StringBuffer buffer = new StringBuffer();

        if (newline)
            buffer.append(indent);

        buffer.append("Certificate for ");
        if (electronicSignatures)
            buffer.append("electronic signatures ");
        if (electronicSeals)
            buffer.append("electronic seals ");
        if (websiteAuthentication)
            buffer.append("website authentication ");
        // The reference is appended even when no flag is set, giving Certificate for as defined in
        // the regulation.
        buffer.append("as defined in Regulation (EU) No 910/2014");

        return buffer.toString();
    }

}
