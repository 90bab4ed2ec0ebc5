package welroren.secsignerext;

import java.util.Date;
import java.util.Hashtable;

/**
 * Puts trusted certificates into an index table.
 */
public class TrustedCertIndexer {

    public static void addTrustedCert(
        Hashtable<IssuerSerial, X509Certificate2[]> htTrusted, // List to put into
        X509Certificate2 trustedCer, // Certificate to put into trusted list
        Long trustAnchorValidTime,
        Date thisUpdate,
        Integer level) throws

        TrustListException {

        trustedCer.setVerificationTime(trustAnchorValidTime);
        trustedCer.setVerificationDate(thisUpdate);
        trustedCer.setPathIndex(level);

        CertificateExtension[] skis = trustedCer.getAttributes(
            (new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SUBJECT_KEY_IDENTIFIER)));
        // Trusted cert may only have one key identifier.
        if (null != skis && skis.length != 1) {
            throw new TrustListException (
                "Trusted cert contains several subjectKeyID extensions.");
        }

        try {
            addToIndex(
                htTrusted,
                // Index by subject and subject key identifier.
                new IssuerSerial(trustedCer.getSubject(),
                    skis != null ?
                    ((KeyIdentifierExtension) skis[0]).getKeyIdentifier() : null),
                trustedCer);

            // Index by issuer and serial number.
            addToIndex(htTrusted, new IssuerSerial(trustedCer.getIssuer(),
                trustedCer.getSerialNumber().toByteArray()), trustedCer);

            if (skis != null) {
                // Also index by subject alone if the certificate
                // contains a subject key identifier.
                addToIndex(htTrusted,
                    new IssuerSerial(trustedCer.getSubject(),
                                     null),
                           trustedCer);
            }

        } catch (Exception e) {
            Log.logException(
                e);
            throw new TrustListException (
                "Cannot put trusted certificate into list: " +
                e.toString());
        }

    }


    private static void addToIndex(Hashtable<IssuerSerial, X509Certificate2[]> htTrusted,
                                   IssuerSerial is, // Add to index
                                   X509Certificate2 certificate // Certificate
        ) {

        X509Certificate2[] path = htTrusted.get(is);
        X509Certificate2[] pathNew;
        int oldLength = 0;
        if (null != path) {
            oldLength = path.length;
        }

        pathNew = new X509Certificate2[oldLength + 1];
        if (null != path) {
            System.arraycopy(path, 0, pathNew, 1, oldLength);
        }
        pathNew[0] = certificate;
        htTrusted.put(is, pathNew);

    }

}
