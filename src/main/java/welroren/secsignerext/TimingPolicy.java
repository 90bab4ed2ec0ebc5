package welroren.secsignerext;

import java.text.ParseException;
import java.util.Vector;

/**
 * Encapsulation of the Timing Policy extension. This contains a sequence of
 * OIDs, followed by optional maximum offset and maximum delay objects of type
 * Timestamp.
 */

public class TimingPolicy extends CertificateExtension
{
	private Vector policies = new Vector();
	private Timestamp maxOffset, maxDelay;

	/**
	 * Encapsulate an object of the timing policy extension class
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
	public TimingPolicy(Asn1ObjectIdentifier extensionId, boolean critical,
		Asn1Object value)
		throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// Element 0 is required and must be a SEQUENCE of OIDs. Any further elements are tagged
		// timestamps in any order.
		Asn1Sequence policySeq = (Asn1Sequence)value;
		// The first element is a sequence of OIDs
		Asn1Sequence oidSeq = (Asn1Sequence)policySeq.get(0);
		for (int i = 0; i < oidSeq.size(); i++)
			this.policies.add(oidSeq.get(i));
		// If there is more content, store the timestamps
		for (int i = 1; i < policySeq.size(); i++)
		{
			Asn1TaggedObject tsObject = 
				(Asn1TaggedObject)policySeq.get(i);
			int tag = tsObject.getTagNumber();
			switch (tag)
			{
				// Tag [0] is the maximum offset and tag [1] the maximum delay.
				case 0:
					this.maxOffset =
						new Timestamp((Asn1Sequence)
							tsObject.getObject());
					break;
				case 1:
					this.maxDelay =
						new Timestamp((Asn1Sequence)
							tsObject.getObject());
					break;
				// Any other tag aborts parsing.
				default:
					throw new ParseException("unknown tag in timing policy: " +
						tag, 0);
			}
		}
	}

	/**
	 * Get the ID of this class.
	 *
	 * @return the timing policy ID
	 */
	@Override
	public Asn1ObjectIdentifier getExtensionId()
	{
		return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.TIMING_POLICY_ID);
	}

	/**
	 * Create a string representation of this object.
	 *
	 * @param baseIndent
	 *            the indent of the object
	 * @param firstIndent
	 *            data preceeding this object has been printed on the same line,
	 *            so no indent must be printed before the first, but only before
	 *            subsequent, lines
	 * @return a string description of this certificate extension
	 * @throws ParseException
	 */
	@Override
	public String format(String baseIndent, boolean firstIndent)
		throws ParseException
	{
		String indent = baseIndent + "    ";
		// The OIDs sit one level inside the "policy IDs" braces. With an empty baseIndent the
		// braces are at 4 spaces and the OIDs at 8.
		String oidIndent = baseIndent + "        ";
		StringBuffer result = new StringBuffer();
		if (firstIndent)
			result.append(baseIndent);
		result.append("{\n");
		result.append(indent + "policy IDs\n" + indent + "{\n");
		for (int i = 0; i < this.policies.size(); i++)
			result.append(((Asn1Object)policies.get(i)).format(oidIndent, true) + "\n");
		result.append(indent + "}\n");
		// Both limits are optional and are printed only when present.
		if (null != this.maxOffset)
		{
			result.append(indent);
			result.append("max offset = ");
			result.append(this.maxOffset.format(indent, false) + '\n');		
		}
		if (null != this.maxDelay)
		{
			result.append(indent);
			result.append("max delay = ");
			result.append(this.maxDelay.format(indent, false) + '\n');		
		}
		result.append(baseIndent + "}");
		return result.toString();
	}
}
