package welroren.secsignerext;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.Vector;

/**
 * A class for the extended names Extension type; an object of this class is an
 * ASN.1 sequence consisting of the wrapped general names.
 */

public class ExtendedNames extends CertificateExtension
{
	/**
	 * For each of these, only the last non-null value found across all entries is kept.
	 */
	private String surname, givenName, title, email;
	private String[] dnsNames;
	private byte[][] ipAddresses;

	private Vector<GeneralName> entries = new Vector<GeneralName>();

	/**
	 * Encapsulate an object of class extended names.
	 * 
	 * @param extensionId
	 *            the extension ID found in the certificate
	 * @param critical
	 *            whether this extension is marked as critical
	 * @param value
	 *            the actual value of this extension
	 * @throws ParseException
	 *             in case the extension object is malformed
	 */
	public ExtendedNames(Asn1ObjectIdentifier extensionId, boolean critical,
		Asn1Object value)
		throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		LinkedList<Object> dnsNameList = new LinkedList<Object>();
		LinkedList<Object> ipAddressList = new LinkedList<Object>();
		// The sequence consists of a number of tagged elements; create a
		// general name from each and store it for later formatting
		Asn1Sequence nameSequence = (Asn1Sequence)value;
		for (int i = 0; i < nameSequence.size(); i++)
		{
			Asn1TaggedObject nameElement = 
				(Asn1TaggedObject)nameSequence.get(i);
			GeneralName genName = 
				new GeneralName(nameElement);
			entries.add(genName);
			// If several entries carry a surname, the last one wins. The same holds for given
			// name, title and email.
			String name = genName.getSurname();
			if (null != name)
				this.surname = name;
			name = genName.getGivenName();
			if (null != name)
				this.givenName = name;
			name = genName.getTitle();
			if (null != name)
				this.title = name;
			name = genName.getEmail();
			if (null != name)
				this.email = name;
			// DNS names and IP addresses accumulate in input order, and every entry can add to
			// them.
			name = genName.getDnsName();
			if (null != name)
				dnsNameList.add(name);
			byte[] ipAddress = genName.getIpAddress();
			if (null != ipAddress)
				ipAddressList.add(ipAddress);
		}
		// The arrays are empty, not null, when no entry has a DNS name or IP address.
		this.dnsNames = dnsNameList.toArray(new String[0]);
		this.ipAddresses = ipAddressList.toArray(new byte[0][]);
	}

	/**
	 * Get the alternative name(s) associated with the certificate.
	 *
	 * @return the names
	 */
	public String[] getNames()
	{
		// This returns the stored array itself, so changes by the caller affect this object.
		return dnsNames;
	}

	/**
	 * Create a string representation of this object.
	 *
	 * @param baseIndent
	 *            the indent of the extension
	 * @param firstLine
	 *            whether the content preceeding this extension has been printed
	 *            on the same line
	 * @return a string description of the extended name
	 * @throws ParseException
	 */
	@Override
	public String format(String baseIndent, boolean firstLine)
		throws ParseException
	{
		StringBuffer result = new StringBuffer();
		String indent = baseIndent + "    ";
		if (firstLine)
			result.append(baseIndent);
		result.append("{\n");
		for (int i = 0; i < entries.size(); i++)
			result.append(entries.elementAt(i).format(indent, true) + '\n');
		result.append(baseIndent + "}");
		return result.toString();
	}
}
