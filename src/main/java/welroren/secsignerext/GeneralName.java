/*
 * Parses one ASN.1 GeneralName, given as a context-tagged object, into typed fields and keeps that
 * tagged object for encoding. The constructor chooses by tag number: an other name (tag 0) is
 * dispatched by its type OID, tags 1, 2, 4, 6 and 7 each read a single value, and any other tag is
 * rejected with a ParseException. The getters and format only read what the constructor filled, so
 * one instance holds one kind of name. The length and encoding methods all delegate to the
 * original tagged object instead of rebuilding it from the parsed fields.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

public class GeneralName extends Asn1Object implements Encodable {

	private Asn1TaggedObject taggedObject;
	private Asn1Ia5String email = null;
	private Asn1Ia5String dnsName = null;
	private byte[] ipAddress = null;
	/**
	 * Set by tag 4, or by a tag 0 other name with the directory-name OID; only in the second case
	 * are surname, given name and title copied from it as well.
	 */
	private DistinguishedName directoryName = null;
	private Asn1Ia5String uri = null;
	private String surname;
	private String givenName;
	private String title;
	private Asn1Object msPrincipalName;
	private Asn1Sequence permanentId;
	private Asn1Object zefixId;
	private String czechIkMpsv;
	private String otherIdentifier;
	private String otherAttribute;
	private String description;

	/**
	 * Any cast on malformed input that is not caught below propagates unchanged. The tag number is
	 * also passed as the ParseException error offset.
	 */
	public GeneralName(Asn1TaggedObject taggedObject) throws ParseException {
		this.taggedObject = taggedObject;

		int tag = taggedObject.getTagNumber();

		switch (tag) {
		case 0:

			// other name
			Asn1Sequence otherName = (Asn1Sequence) taggedObject.getObjectAs(16);

			Asn1ObjectIdentifier id = (Asn1ObjectIdentifier) otherName.getElement(0);

			// The OIDs are tested in order and the first match wins. The two ignored OIDs are
			// accepted silently, and an unknown OID is only logged, which leaves every field null
			// instead of failing.
			if (id.matches(Asn1ObjectIdentifier.OID_DIRECTORY_NAME_OTHER_NAME)) {
				Asn1TaggedObject object = (Asn1TaggedObject) otherName.getElement(1);
				directoryName = new DistinguishedName((Asn1Sequence) object.getBaseObject());

				surname = directoryName.getSurname();
				givenName = directoryName.getGivenName();
				title = directoryName.getTitle();
			} else if (id.matches(Asn1ObjectIdentifier.OID_MS_PRINCIPAL_NAME)) {
				Asn1TaggedObject object = (Asn1TaggedObject) otherName.getElement(1);
				msPrincipalName = object.getBaseObject();
			} else if (id.matches(Asn1ObjectIdentifier.OID_PERMANENT_IDENTIFIER)) {
				// The permanent identifier is accepted both as a bare SEQUENCE and wrapped in a
				// tag, so both encodings parse.
				Asn1Object element = otherName.getElement(1);

				if (element instanceof Asn1Sequence) {
					permanentId = (Asn1Sequence) element;
				} else {
					Asn1TaggedObject object = (Asn1TaggedObject) element;
					permanentId = (Asn1Sequence) object.getBaseObject();
				}

			} else if (id.matches(Asn1ObjectIdentifier.OID_SWISS_ZEFIX_ID)) {
				Asn1TaggedObject object = (Asn1TaggedObject) otherName.getElement(1);
				zefixId = object.getBaseObject();
			} else if (id.matches(Asn1ObjectIdentifier.OID_CZECH_IK_MPSV)) {
				Asn1TaggedObject object = (Asn1TaggedObject) otherName.getElement(1);
				Asn1Object baseObject = object.getBaseObject();
				// Stored as the inner value's toString text, so its exact form depends on that
				// ASN.1 type.
				czechIkMpsv = baseObject.toString();
			} else if (id.matches(Asn1ObjectIdentifier.OID_OTHER_IDENTIFIER)) {
				Asn1TaggedObject object = (Asn1TaggedObject) otherName.getElement(1);
				Asn1Object baseObject = object.getBaseObject();
				otherIdentifier = baseObject.toString();
			} else if (id.matches(Asn1ObjectIdentifier.OID_DESCRIPTION)) {
				Asn1TaggedObject object = (Asn1TaggedObject) otherName.getElement(1);
				Asn1Object baseObject = object.getBaseObject();
				description = baseObject.toString();
			} else if (id.matches(Asn1ObjectIdentifier.OID_IGNORED_OTHER_NAME)) {
				// known type, nothing to extract
			} else if (id.matches(Asn1ObjectIdentifier.OID_OTHER_ATTRIBUTE)) {
				Asn1TaggedObject object = (Asn1TaggedObject) otherName.getElement(1);
				Asn1Object baseObject = object.getBaseObject();
				otherAttribute = baseObject.toString();
			} else if (id.matches(Asn1ObjectIdentifier.OID_IGNORED_ALTERNATE_NAME)) {
				// known type, nothing to extract
			} else {
				Log.debug("Found unknown type " + id.getOidString()
						+ " in subject other name: " + otherName);
			}
			break;
		case 1:
			// Tags 1, 2 and 6 are implicitly tagged, so the content is re-read as an IA5String
			// (universal tag 22).
			email = (Asn1Ia5String) taggedObject.getObjectAs(22);
			break;
		case 2:
			dnsName = (Asn1Ia5String) taggedObject.getObjectAs(22);
			break;
		case 4:
			// The first attempt reads an explicitly tagged SEQUENCE. If the inner object is not a
			// sequence, the cast fails and the content is re-read as an implicit SEQUENCE (tag
			// 16). A failure in that second attempt is not caught.
			try {
				directoryName = new DistinguishedName(
						(Asn1Sequence) taggedObject.getBaseObject());
			} catch (ClassCastException e) {
				Log.warn("Trying implicit encoding for General name, directory name.");

				directoryName = new DistinguishedName(
						(Asn1Sequence) taggedObject.getObjectAs(16));
			}
			break;
		case 6:
			uri = (Asn1Ia5String) taggedObject.getObjectAs(22);
			break;
		case 7:
			try {
				// The address is the raw octets of an implicit OCTET STRING (tag 4). Any failure
				// is logged and rethrown as a ParseException with offset 0.
				ipAddress = ((Asn1OctetString) taggedObject.getObjectAs(4)).getOctets();
			} catch (Exception e) {
				Log.stackTrace(e);
				throw new ParseException(
						"IP address in general name cannot be parsed: "
								+ e.getMessage(), 0);
			}
			break;
		default:
			throw new ParseException("General name tag " + tag + " not known",
					tag);
		}
	}

	public String getSurname() {
		return null != surname ? surname.toString() : null;
	}

	public String getGivenName() {
		return null != givenName ? givenName.toString() : null;
	}

	public String getTitle() {
		return null != title ? title.toString() : null;
	}

	public String getEmail() {
		return email != null ? email.toString() : null;
	}

	public String getDnsName() {
		return dnsName != null ? dnsName.toString() : null;
	}

	public byte[] getIpAddress() {
		return ipAddress != null ? ipAddress : null;
	}

	public DistinguishedName getDirectoryName() {
		return directoryName;
	}

	@Override
	public long getContentLength() {
		return taggedObject.getContentLength();
	}

	@Override
	public long getEncodedLength() {
		return taggedObject.getEncodedLength();
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return taggedObject.getEncoded();
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		taggedObject.writeTo(out);
	}

	/**
	 * Builds one line of labelled values for whichever fields are set, and adds the indent only
	 * when first is true. A nested directory name gets the same indent but is told not to indent
	 * itself.
	 */
	@Override
	public String format(String indent, boolean first)
			throws ParseException {
		StringBuffer result = new StringBuffer();
		if (first) {
			result.append(indent);
		}

		if (null != email) {
			result.append("Email = ");
			result.append(email.toString() + ' ');
		}
		if (null != dnsName) {
			result.append("DNS = ");
			result.append(dnsName.toString() + ' ');
		}
		if (null != ipAddress) {
			result.append("IP address bytes = ");
			result.append(HexUtil.toHexString(ipAddress) + ' ');
		}
		if (null != directoryName) {
			result.append("Directory name = ");
			result.append(directoryName.format(indent, false) + ' ');
		}
		if (null != uri) {
			result.append("URI = ");
			result.append(uri.toString() + ' ');
		}
		if (null != givenName) {
			result.append("Given name = " + givenName + ' ');
		}
		if (null != surname) {
			result.append("Surname = " + surname);
		}
		if (null != title) {
			result.append("Title = " + title);
		}
		if (null != description) {
			result.append("Description = " + description);
		}
		if (null != msPrincipalName) {
			result.append("MS principal name = " + msPrincipalName + ' ');
		}
		if (null != permanentId) {
			result.append("Permanent ID = " + permanentId.toDisplayString(indent, false)
					+ ' ');
		}
		if (null != zefixId) {
			result.append("Swiss ZEFIX ID = " + zefixId + ' ');
		}
		if (null != czechIkMpsv) {
			result.append("Czech IK MPSV (Ministry of labour and social affairs) = "
					+ czechIkMpsv + ' ');
		}

		return result.toString();
	}

}
