/*
 * Decodes the single value of a signature policy identifier attribute and prints its parts. The
 * constructor accepts either a NULL, which means the implied policy, or a SEQUENCE of policy OID,
 * hash algorithm with hash value, and optional qualifiers. In the NULL case it logs a warning and
 * returns with all four fields null. format writes each field only when it is non-null, so that
 * case prints just the attribute type.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;

/**
 * Representation of the SignaturePolicyIdentifier attribute
 *
 * <pre>
 *   SignaturePolicyIdentifier ::= CHOICE {
 *      signaturePolicyId SignaturePolicyId,
 *      signaturePolicyImplied SignaturePolicyImplied}
 *
 *   SignaturePolicyId ::= SEQUENCE {
 *      sigPolicyId SigPolicyId,
 *      sigPolicyHash SigPolicyHash
 *      sigPolicyQualifiers SEQUENCE OF
 *             SigPolicyQualifiers OPTIONAL }
 *
 *   SigPolicyId ::= OBJECT IDENTIFIER
 *
 *   SigPolicyHash ::= OtherHashAlgAndValue
 *
 *   OtherHashAlgAndValue ::= SEQUENCE {
 *   hashAlgorithm    AlgorithmIdentifier,
 *   hashValue        OCTET STRING }
 *
 *   SignaturePolicyImplied ::= NULL
 * </pre>
 *
 *  Note that the <code>SigPolicyQualifiers</code> field of the <code>SignaturePolicyId</code>
 *  will not be strictly parsed.
 *
 */
public class SignaturePolicyIdentifier extends Attribute {
	
	private Asn1ObjectIdentifier policyId;
	private AlgorithmIdentifier hashAlgorithm;
	private byte[] hashValue;
	private Asn1Sequence qualifiers;

	public SignaturePolicyIdentifier(Asn1Sequence attrValues) throws ParseException {
		super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SIGNATURE_POLICY_IDENTIFIER), attrValues);
		// Exactly one value is required; an empty or multi-valued set is logged and rejected.
		if(attrValues.size() != 1) {
			Log.error("signaturePolicyIdentifierSet = " + attrValues);
			throw new ParseException("SignaturePolicyIdentifier attribute shall have only one value.", 0);
		}
		
		Asn1Object signatureIdentifierObject = attrValues.get(0);
		if(signatureIdentifierObject instanceof Asn1Null) {
			// Found signaturePolicyImplied
			Log.warning("Found a signaturePolicyImplied choice. It shall not be used according to ETSI EN 319 122-1 V1.1.0.");
			return;
		}
		
		Asn1Sequence signaturePolicyIdentifierChoiceSequence = (Asn1Sequence)signatureIdentifierObject;
		policyId = (Asn1ObjectIdentifier)signaturePolicyIdentifierChoiceSequence.get(0);
		Asn1Sequence sigPolicyHash = (Asn1Sequence)signaturePolicyIdentifierChoiceSequence.get(1);
		hashAlgorithm = new AlgorithmIdentifier((Asn1Sequence)sigPolicyHash.get(0));
		try {
			// The constructor declares only ParseException, so an IOException from reading the
			// hash octets is rethrown as one.
			hashValue = ((Asn1OctetString)sigPolicyHash.get(1)).getOctets();
		} catch(IOException eio) {
			throw new ParseException("IOException in sigPolicyHash: " + eio.getMessage(), 0);
		}

		// Qualifiers are optional, and a two-element SEQUENCE leaves qualifiers null; a third
		// element is kept as a raw SEQUENCE without checking its contents.
		if(signaturePolicyIdentifierChoiceSequence.size() > 2) {
			// Handle signaturePolicyQualifiers
			qualifiers = (Asn1Sequence)signaturePolicyIdentifierChoiceSequence.get(2);
		}
	}

	@Override
	public String format(String indent, boolean isTagged) throws ParseException {
		String realIndent = indent + "    ";
		StringBuffer out = new StringBuffer();
		if(isTagged)
			out.append(indent);
		out.append("{\n");
		out.append(getAttrType().toStringIndented(realIndent, true) + '\n');
		
		if(null != policyId) {
			out.append(realIndent + "Signature policy ID = " + policyId + '\n');
		}

		if(null != hashAlgorithm) {
			out.append(realIndent + "hashAlgorithm = " + hashAlgorithm.toStringIndented(realIndent, false) + '\n');
		}
		
		if(null != hashValue) {
			out.append(realIndent + "hashValue = " + HexUtil.toHex(hashValue) + '\n');
		}

		if(null != qualifiers) {
			out.append(realIndent + "sigPolicyQualifiers = " + qualifiers.toStringIndented(realIndent, false) + '\n');			
		}

		out.append(indent + "}");
		return out.toString();
	}
}
