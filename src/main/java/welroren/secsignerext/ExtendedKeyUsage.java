/*
 * Reads the extended key usage value, a sequence of object identifiers, and sets a boolean flag
 * for each recognised purpose. Identifiers that match none are kept in otherPurposes. The
 * constructor does all the work in one pass. format does not consult the flags; it prints each
 * identifier of the stored sequence on its own line.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.ArrayList;

public class ExtendedKeyUsage extends CertificateExtension
{
	private Asn1Sequence purposeSequence;
	
	private boolean serverAuth,
	                clientAuth,
	                codeSigning,
	                emailProtection,
	                ipsecEndSystem,
	                ipsecTunnel,
	                ipsecUser,
	                timeStamping,
	                ocspSigning,
	                dvcs,
	                sbgpCertAaServerAuth;
	
	/**
	 * Keeps the order and any duplicates of unrecognised identifiers, while a repeated known
	 * purpose just sets its flag again.
	 */
	private ArrayList<Asn1ObjectIdentifier> otherPurposes = new ArrayList();
	
	
	public ExtendedKeyUsage(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException
	{
	    this.extensionId = extensionId;
	    this.critical = critical;
	    this.value = value;
	    purposeSequence = (Asn1Sequence) value;
	    
	    // Any element that is not an Asn1ObjectIdentifier makes the cast throw ClassCastException,
	    // so the constructor fails instead of skipping it. Each comparison builds a fresh
	    // identifier from its constant, and the first match in the chain wins.
	    for (int i=0; i < purposeSequence.size(); i++)
	    {
	        Asn1ObjectIdentifier oid = (Asn1ObjectIdentifier) purposeSequence.get(i);
	        if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_SERVER_AUTH)))
	            serverAuth = true;
	        else if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_CLIENT_AUTH)))
	            clientAuth = true;
	        else if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_CODE_SIGNING)))
	            codeSigning = true;
	        else if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_IPSEC_END_SYSTEM)))
	            ipsecEndSystem = true;
	        else if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_EMAIL_PROTECTION)))
	            emailProtection = true;
	        else if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_IPSEC_TUNNEL)))
	            ipsecTunnel = true;
	        else if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_TIME_STAMPING)))
	            timeStamping = true;
	        else if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_IPSEC_USER)))
	            ipsecUser = true;
	        else if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_OCSP_SIGNING)))
	            ocspSigning = true;
	        else if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_DVCS)))
	            dvcs = true;
	        else if (oid.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KP_SBGP_CERT_AA_SERVER_AUTH)))
	            sbgpCertAaServerAuth = true;
	        else
	            otherPurposes.add(oid);
	    }
	}
	
	@Override
	public String format(String indent, boolean leadIndent) throws ParseException
	{
        StringBuffer sb = new StringBuffer();
        String indentNext = indent + "    ";
        if (leadIndent)
            sb.append(indent);
        // A newline goes before every identifier, so the list starts on a fresh line after the
        // lead indent. An empty sequence yields only the indent, or an empty string.
        for (int i=0; i < purposeSequence.size(); i++)
        {
            sb.append('\n');
            sb.append(purposeSequence.get(i).toText(indentNext, true));
        }
        return sb.toString();
	}
}
