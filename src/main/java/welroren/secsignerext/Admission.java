package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Vector;

/**
 * Encapsulation of one admission of an Admissions object, consisting of an optional admission
 * authority, an optional naming authority and a sequence of profession infos.
 */

public class Admission extends Asn1Object implements Encodable
{
	/**
	 * admissionAuthority and namingAuthority stay null when their tagged elements are absent.
	 */
	private GeneralName admissionAuthority;
	private NamingAuthority namingAuthority;
	private ProfessionInfo[] professionInfos;
	/**
	 * The received sequence is kept so that encoding returns the input bytes rather than
	 * re-encoding the parsed fields.
	 */
	private Asn1Sequence sequence;

	/**
	 * The constructor prepares this class to handle an admissions object.
	 *
	 * @param sequence
	 *            a sequence containing the object's description
	 * @throws ParseException
	 */
	public Admission(Asn1Sequence sequence) throws ParseException
	{
		this.sequence = sequence;
		for (int i = 0; i < sequence.size(); i++)
		{
			Asn1Object item = sequence.get(i);
			// Elements may come in any order. Tagged ones must be [0] or [1], and any untagged
			// element is taken as the SEQUENCE of profession infos.
			if (item instanceof Asn1TaggedObject)
			{
				Asn1TaggedObject taggedObject = (Asn1TaggedObject)item;
				Asn1Object taggedBase = taggedObject.getObject();
				if (taggedBase instanceof Asn1ObjectIdentifier)
				{
					// The implicit tag is encoded as the sequence's tag
					taggedBase = taggedObject.getImplicitObject(16);
				}
				// The tag number comes from the outer tagged object, even when the base was
				// replaced by the implicit view above.
				int tag = taggedObject.getTagNumber();
				switch (tag)
				{
					case 0:
						this.admissionAuthority =
							new GeneralName(
								(Asn1TaggedObject)taggedBase);
						break;
					case 1:
						this.namingAuthority =
							new NamingAuthority((Asn1Sequence)taggedBase);
						break;
					default:
						throw new ParseException("Admissions unknown tag: " + tag, 0);
				}
			}
			else
			{
				// After the tagged elements, a sequence containing the
				// professionInfos follows.
				Vector profVector = new Vector();
				// If more than one untagged element occurs, the last one replaces the earlier
				// profession infos.
				Asn1Sequence infos = (Asn1Sequence)item;
				for (int j = 0; j < infos.size(); j++)
				{
					profVector.addElement(new ProfessionInfo(
						(Asn1Sequence)infos.get(j)));
				}
				// professionInfos stays null if the sequence has no untagged element.
				professionInfos = (ProfessionInfo[])profVector
					.toArray(new ProfessionInfo[profVector.size()]);
			}
		}
	}

	/**
	 * Return the Admissions object encoded as an ASN.1 sequence
	 *
	 * @return the sequence
	 * @throws IOException
	 */
	@Override
	public byte[] getEncoded() throws IOException
	{
		// Encoding, writing and lengths all come from the stored sequence, so they match the input
		// exactly.
		return sequence.getEncoded();
	}

	/**
	 * Writes the Admissions object encoded as an ASN.1 sequence in the given
	 * stream
	 * 
	 * @param stream
	 *            the output stream to write to; stream must not be null
	 * @throws IOException
	 */
	@Override
	public void encode(OutputStream stream) throws IOException
	{
		sequence.writeTo(stream);
	}
	
	/**
	 * Get the encoded length of the encoded Admissions object.
	 *
	 * @return this object's length
	 */
	@Override
	public long getEncodedLength()
	{
		return sequence.getEncodedLength();
	}

	/**
	 * Get the header length of the encoded Admissions object.
	 *
	 * @return this object's header length
	 */
	@Override
	public long getHeaderLength()
	{
		return sequence.getHeaderLength();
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
	 * @return a string representation of this Admissions object
	 * @throws ParseException
	 */
	@Override
	public String format(String baseIndent, boolean firstIndent)
		throws ParseException
	{
		String indent = baseIndent + "    ";
		String proIndent = indent + "    ";
		StringBuffer result = new StringBuffer();
		if (firstIndent)
			result.append(baseIndent);
		result.append("{\n");

		if (null != this.admissionAuthority)
		{
			result.append(indent + "admissionAuthority = \n");
			result.append(this.admissionAuthority.format(indent,
				true) + "\n");
		}
		if (null != this.namingAuthority)
		{
			result.append(indent + "namingAuthority = \n");
			result.append(namingAuthority.format(indent, true) + "\n");
		}
		// A single profession info prints at indent with no extra braces. Two or more are wrapped
		// in braces and indented one more level at proIndent.
		boolean multipleSequences = (professionInfos.length > 1);
		result.append(indent + "professionInfos = \n");
		if (multipleSequences)
			result.append(indent + "{\n");
		for (int i = 0; i < professionInfos.length; i++)
		{
			result.append(professionInfos[i].format(multipleSequences ? proIndent
				: indent, true) + "\n");
		}
		if (multipleSequences)
			result.append(indent + "}\n");
		result.append(baseIndent + "}");
		return result.toString();
	}
}
