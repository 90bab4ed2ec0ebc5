/*
 * Holds the parsed status of one certificate from an OCSP response. The response parser fills it
 * field by field through the setters. The status field keeps the CertStatus tag, and the
 * revocation time and reason matter only for tag 1. addExtension collects single-response
 * extensions and also pulls out the certificate carried by a requested-certificate extension.
 * toIndentedString and formatExtensions render this state as indented text.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The status of a single certificate within an OCSP response.
 */
public class SingleResponse {

	/**
	 * The certificate status tag: 0 good, 1 revoked, 2 unknown.
	 */
	private int status;

	/**
	 * The revocation time.
	 */
	private Date revocationTime;

	/**
	 * The revocation reason.
	 */
	private Integer revocationReason;

	/**
	 * The time of this update.
	 */
	private Asn1Time thisUpdate;
	
	/**
	 * The time of the next update.
	 */
	private Asn1Time nextUpdate;
	
	private CertId certId;

	/**
	 * The single response extensions.
	 */
	private Hashtable extensions = new Hashtable();

	/** The certificate taken from a requested certificate extension. */
	private AttributeCertificateBase certBase;


	public SingleResponse() {
	}


	public void setStatus( int status) {
		this.status = status;
	}


	public void setRevocationTime(Date revocationTime) {
		this.revocationTime = revocationTime;
	}


	public void setRevocationReason(Integer revocationReason) {
		this.revocationReason = revocationReason;
	}


	public void setThisUpdate(Asn1Time thisUpdate) {
		this.thisUpdate = thisUpdate;
	}


	public void setNextUpdate(Asn1Time nextUpdate) {
		this.nextUpdate = nextUpdate;
	}


	public void setCertId(CertId certId) {
		this.certId = certId;
	}


	public CertId getCertId() {
		return certId;
	}


	public void addExtension(Asn1ObjectIdentifier name,
			Asn1Object value) {
		// Extensions are keyed by OID, so adding the same OID again replaces the earlier value.
		extensions.put(name, value);
		if (name.matches(Asn1ObjectIdentifier.REQUESTED_CERTIFICATE)) {
			// The value must be a RequestedCertificate for this OID, or the cast throws
			// ClassCastException.
			setCertBase(((RequestedCertificate)
					value).getCertificate());
		}
	}


	public void setCertBase( AttributeCertificateBase certBase) {
		this.certBase = certBase;
	}


	/**
	 * Returns the name of a revocation reason code.
	 */
	public static String revocationReasonToString(int reason) {
		// Code 7 has no name and, like any other code that is not listed, produces "unknown (7)".
		switch (reason) {
			case 0:
				return "unspecified";
			case 1:
				return "keyCompromise";
			case 2:
				return "cACompromise";
			case 3:
				return "affiliationChanged";
			case 4:
				return "superseeded";
			case 5:
				return "cessationOfOperation";
			case 6:
				return "certificateHold";
			case 8:
				return "removeFromCRL";
			case 9:
				return "privilegeWithdrawn";
			case 10:
				return "aACompromise";
			default:
				return "unknown (" + reason + ")";
		}
	}


	@Override
	public String toString() {
		return toIndentedString("", false);
	}


	/**
	 * Formats the certificate status.
	 */
	public String toIndentedString(String indent, boolean includeIndent) {
		String indent1 = indent + "    ";
		String indent2 = indent + "        ";
		String indent3 = indent + "            ";
		StringBuffer sb = new StringBuffer();

		if (includeIndent)
			sb.append(indent);
		sb.append("{\n");
		                                                          // 1
		switch (status) {
			// Status 0 prints an empty <null> body, following the NULL content of the good choice.
			case 0:
				sb.append(indent1 + "[good]\n");
				sb.append(indent1 + "{\n");                       // 2
				sb.append(indent2 + "<null>\n");
				sb.append(indent1 + "}\n");
				                                                  // 2
				break;

			case 1:
				sb.append(indent1 + "[revoked]\n");
				sb.append(indent1 + "{\n");                       // 2
				sb.append(indent2 + "revocationTime = ");
				// revocationTime must be set whenever the status is 1, or this line throws a
				// NullPointerException.
				sb.append(revocationTime.toString() + '\n');

				if (null != revocationReason) {
					sb.append(indent2 + "[revocationReason]\n");
					sb.append(indent2 + "{\n");                   // 3
					sb.append(indent3);
					sb.append(revocationReasonToString(revocationReason.intValue()));
					sb.append("\n");
					                                              // 3
					sb.append(indent2 + "}\n");
				}
				sb.append(indent1 + "}\n");
				                                                  // 2
				break;

			// Status 2 prints only the label with no braces. Any status value other than 0, 1 or 2
			// prints just the outer braces.
			case 2:
				sb.append(indent1 + "[unknown]\n");
				break;
		}
		sb.append(indent);
		sb.append("}");

		return sb.toString();
	}


	/**
	 * Formats the single response extensions.
	 */
	public String formatExtensions(String indent, boolean includeIndent) throws
			ParseException {
		String indent1 = indent + "    ";
		StringBuffer sb = new StringBuffer();

		if (includeIndent)
			sb.append(indent);
		sb.append("{\n");
		                                                          // 1
		for (Enumeration e = extensions.elements();
				 e.hasMoreElements();) {
			// Every stored value is cast to CertificateExtension.
			CertificateExtension cex = (CertificateExtension) (e.nextElement());
			sb.append(cex.getExtensionId().toIndentedString(indent1,
					true));
			sb.append(" = ");
			sb.append(cex.toIndentedString(indent1, false) + '\n');
		}
		sb.append(indent);
		sb.append("}");

		return sb.toString();
	}

}
