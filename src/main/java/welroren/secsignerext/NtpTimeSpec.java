package welroren.secsignerext;

import java.text.ParseException;
import java.util.Vector;

/**
 * Encapsulation of the NTP Time Specification extension. This contains the
 * NTP time, offset, delay and expiration as objects of class Timestamp. In
 * addition, a list of leap events may be present.
 */

public class NtpTimeSpec extends CertificateExtension
{
	private Timestamp ntpTime, offset, delay, expiration;
	private Vector leapEvents = new Vector();

	/**
	 * Encapsulate an object of the NTP time specification extension class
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
	public NtpTimeSpec(Asn1ObjectIdentifier extensionId, boolean critical,
		Asn1Object value)
		throws ParseException
	{
		this.extensionId = extensionId;
		this.critical = critical;
		this.value = value;
		// The layout is fixed. Elements 0 to 3 are required timestamps in the order NTP time,
		// offset, delay, expiration, and reordering these assignments mislabels them. Element 4,
		// if present, is a SEQUENCE of leap events.
		Asn1Sequence timeSeq = (Asn1Sequence)value;
		this.ntpTime =
			new Timestamp((Asn1Sequence)timeSeq.get(0));
		this.offset =
			new Timestamp((Asn1Sequence)timeSeq.get(1));
		this.delay =
			new Timestamp((Asn1Sequence)timeSeq.get(2));
		this.expiration =
			new Timestamp((Asn1Sequence)timeSeq.get(3));
		// If there is more content, store any leap events
		if (timeSeq.size() > 4)
		{
			Asn1Sequence leapSeq = (Asn1Sequence)timeSeq.get(4);
			for (int i = 0; i < leapSeq.size(); i++)
			{
				// Leap events are stored without parsing and are only used for formatting.
				leapEvents.add(leapSeq.get(i));
			}
		}
	}

	/**
	 * Get the ID of this class.
	 *
	 * @return the NTP time specification ID
	 */
	@Override
	public Asn1ObjectIdentifier getExtensionId()
	{
		// A new identifier is returned on every call, independent of the constructor's
		// extensionId.
		return new Asn1ObjectIdentifier(Asn1ObjectIdentifier.NTP_SPEC_ID);
	}

	/**
	 * Create a string representation of this object. This will print every
	 * field individually, in lines prefixed with the field name.
	 *
	 * @param baseIndent
	 *            the indent of the object
	 * @param firstIndent
	 *            data preceeding this object has been printed on the same line,
	 *            so no indent must be printed before the first, but only before
	 *            subsequent, lines
	 * @return a string representation of this object
	 * @throws ParseException
	 */
	@Override
	public String format(String baseIndent, boolean firstIndent)
		throws ParseException
	{
		String indent = baseIndent + "    ";
		StringBuffer result = new StringBuffer();
		if (firstIndent)
			result.append(baseIndent);
		result.append("{\n");
		result.append(indent);
		result.append("NTP time = ");
		result.append(ntpTime.format(indent, false) + '\n');
		result.append(indent);
		result.append("offset = ");
		result.append(offset.format(indent, false) + '\n');
		result.append(indent);
		result.append("delay = ");
		result.append(delay.format(indent, false) + '\n');		
		result.append(indent);
		result.append("expiration = ");
		result.append(expiration.format(indent, false) + '\n');		
		// The block is left out when there are no leap events, so an empty leap sequence prints
		// the same as a missing one.
		if (leapEvents.size() > 0)
		{
			result.append(indent + "leap events\n" + indent + "{\n");
			for (int i = 0; i < leapEvents.size(); i++)
			{
				// Leap events use the same indent as the surrounding braces, not one level deeper.
				result.append(
					((Asn1Object)leapEvents.get(i)).format(indent, true) + "\n");
			}
			result.append(indent + "}\n");
		}
		result.append(baseIndent + "}");
		return result.toString();
	}
}
