/*
 * Wraps the single value of a signature time stamp attribute as a TimeStampToken, which
 * getTimeStamp returns and format prints after the attribute type.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;

/**
 * Representation of the signature time stamp attribute.
 *
 */
public class SignatureTimeStamp extends Attribute {
	private TimeStampToken timeStamp;
	
	public SignatureTimeStamp(Asn1Sequence attrValues) throws ParseException {
		super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SIGNATURE_TIME_STAMP), attrValues);
		// A set with zero values or several is rejected, so timeStamp is never null once
		// construction succeeds.
		if(attrValues.size() != 1) {
			Log.error("signatureTimeStampSet = " + attrValues);
			throw new ParseException("SignatureTimeStamp attribute shall have only one value.", 0);
		}
		
		try {
			timeStamp = new TimeStampToken((Asn1Sequence)attrValues.get(0));
		} catch (IOException e) {
			Log.exception(e);
			throw new ParseException("IOException in SignatureTimeStamp attribute: " + e.getMessage(), 0);
		}
	}

	public TimeStampToken getTimeStamp() {
		return timeStamp;
	}

	@Override
	public String format(String indent, boolean withTag) throws ParseException {
		String realIndent = indent + "    ";
		StringBuffer out = new StringBuffer();
		if(withTag)
			out.append(indent);
		out.append("{\n");
		out.append(getAttrType().toStringIndented(realIndent, true) + '\n');
		out.append(timeStamp.toStringIndented(realIndent, true) + "\n");
		out.append(indent + "}");
		return out.toString();
	}
}
