/*
 * Parses a revocation values attribute whose single value is a SEQUENCE of tagged choices, keeps
 * only the OCSP responses and formats them for display. The constructor does all the work: tag 1
 * holds a SEQUENCE of OCSP responses, each decoded and appended in order; tags 0 and 2 are logged
 * and skipped; any other tag throws a ParseException.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the LTV revocation values attribute.
 *
 */
public class RevocationValues extends Attribute {
	private ArrayList<OcspResponse> ocspResponses = new ArrayList<OcspResponse>();
	
	public RevocationValues(Asn1Sequence attrValues) throws ParseException {
		super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.REVOCATION_VALUES), attrValues);
		// An attribute set with zero values or more than one is rejected before any element is
		// read.
		if(attrValues.size() != 1) {
			Log.error("revocationValuesSet = " + attrValues);
			throw new ParseException("LTES RevocationValues attribute shall have only one value.", 0);
		}
		
		Asn1Sequence revocationValues = (Asn1Sequence)attrValues.get(0);
		for(int i = 0;i < revocationValues.size(); ++i) {
			Asn1TaggedObject taggedObject = (Asn1TaggedObject)revocationValues.get(i);
			int tag = taggedObject.getTagNumber();
			// Only support OCSP-Response
			switch(tag) {
				case 0:
					Log.debug("Ignoring CRL in SignedData LTES RevocationValues.");
					break;
				case 1:
					Asn1Sequence ocspResponsesSequence = (Asn1Sequence)taggedObject.getObject();
					for(int j = 0; j < ocspResponsesSequence.size(); ++j) {
						OcspResponse ocspResponse = new OcspResponse((Asn1Sequence)ocspResponsesSequence.get(j), true);
						ocspResponses.add(ocspResponse);
						Log.debug("Found an OCSP response in SignedData LTES RevocationValues.");
					}
					break;
				case 2:
					Log.debug("Ignoring otherRevInfo in SignedData LTES RevocationValues.");
					break;
				default:
					throw new ParseException("Illegal tag " + taggedObject.getTagNumber() + " found in SignedData LTES RevocationValues.", 0);
			}
		}
		
	}
	
	/**
	 * Get the list of OCSP responses.
	 * 
	 * @return the OCSP responses found in the attribute
	 */
	public List<OcspResponse> getOcspResponses() {
		// Returns the field itself, not a copy, so a caller's changes alter what format later
		// prints.
		return ocspResponses;
	}
	
	@Override
	public String format(String indent, boolean withTag) throws ParseException {
		StringBuffer out = new StringBuffer();
		String realIndent = indent + "    ";
		if(withTag)
			out.append(indent);
		out.append("{\n");
		out.append(realIndent + "LTES OCSP responses\n");
		// Only OCSP responses are printed; skipped CRL and other entries leave nothing to show
		// here.
		for(OcspResponse ocspResponse : ocspResponses) {
			out.append(ocspResponse.toStringIndented(realIndent, true));
			out.append("\n");
		}
		out.append(indent + "}");
		return out.toString();
	}
}
