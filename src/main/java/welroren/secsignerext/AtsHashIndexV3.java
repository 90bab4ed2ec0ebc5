package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;

/** Represents an ArchiveTimeStamp hash index attribute.
 * @see Attribute
 */
public class AtsHashIndexV3 extends Attribute {
	private Digest hashAlgorithm;
	private byte[][] certHashes;
	private byte[][] crlOcspHashes;
	private byte[][] unsignedAttrHashes;
	private Asn1Sequence hashIndexSequence;
	private boolean isV3;
	
	/** Creates a new ATSHashIndexV3 attribute from the supplied internal representation.
	 * @param atsHashIndexSet the representation of a hash index attribute
	 * @param isV3 true for an ATSHashIndexV3 attribute, false for an ATSHashIndex attribute
	 * @throws ParseException if the atsHashIndexSet is not a valid ATSHashIndexV3 representation 
	 */
	public AtsHashIndexV3 (Asn1Sequence atsHashIndexSet, boolean isV3) throws ParseException {
	  super(new Asn1ObjectIdentifier(isV3 ? Asn1ObjectIdentifier.ATS_HASH_INDEX_V3_OID : Asn1ObjectIdentifier.ATS_HASH_INDEX_OID), atsHashIndexSet);
		this.isV3 = isV3;
		if (atsHashIndexSet.size() != 1) {
			Log.warn("atsHashIndexSet = " + atsHashIndexSet);
			throw new ParseException("ATSHashIndexV3 attribute shall have only one value.", 0);
		}
		hashIndexSequence = (Asn1Sequence) atsHashIndexSet.get(0);
		
		// get the hash algorithm identifier; DER leaves out the default SHA-256, so only three lists remain
		int i = hashIndexSequence.size() - 3;
		if (i == 0) {
			hashAlgorithm = new Sha256Digest();
		} else {
			AlgorithmIdentifier algIdentifier = new AlgorithmIdentifier((Asn1Sequence) hashIndexSequence.get(0));		
			hashAlgorithm = DigestFactory.create(algIdentifier.getAlgorithm());
		}
		
		// get the digest list arrays
		certHashes = readHashList((Asn1Sequence) hashIndexSequence.get(i));
		crlOcspHashes = readHashList((Asn1Sequence) hashIndexSequence.get(i + 1));
		unsignedAttrHashes = readHashList((Asn1Sequence) hashIndexSequence.get(i + 2));
	}
	
	/** Reads an sequence of hashes and returns them as an array of byte arrays.
	 * @param hashList the sequence of hash values
	 * @return an array of hashes
	 */
	private final byte[][] readHashList(Asn1Sequence hashList) throws ParseException {
		byte[][] hashes = new byte[hashList.size()][];
		try {
			for (int i = 0; i < hashList.size(); i++) {
				hashes[i] = ((Asn1OctetString) hashList.get(i)).getOctets();
			}
		} catch (IOException e) {
			throw new ParseException("Cannot read hash list in ATSHashIndexV3 from sequence " + hashList + ": " + e.getMessage(), 0);
		}
		return hashes;
	}
	
  /** Returns a human readable representation of the atsHashIndexV3 attribute.
   * @param indent the line indentation; typically just spaces
   * @param indentFirstLine if true then indent the 1st. line
   */
  @Override
  public String format(String indent, boolean indentFirstLine) {
    String I4 = indent + "    ";
    String I8 = indent + "        ";
    StringBuffer result = new StringBuffer();
    if (indentFirstLine) result.append(indent);
    result.append("{\n");
    result.append(getAttrType().toIndentedString(I4, true) + '\n');
    result.append(I4 + "hash algorithm=" + hashAlgorithm.getName() + "\n");
    result.append(I4 + "certificate hashes\n");
    result.append(I4 + "{\n");
    for (byte[] certHash : certHashes) {
    	result.append(I8 + HexUtil.toHex(certHash) + "\n");
    }
    result.append(I4 + "}\n");
    result.append(I4 + "CRL and OCSP hashes\n");
    result.append(I4 + "{\n");
    for (byte[] crlOcspHash : crlOcspHashes) {
    	result.append(I8 + HexUtil.toHex(crlOcspHash) + "\n");
    }
    result.append(I4 + "}\n");
    result.append(I4 + "unsigned attribute hashes\n");
    result.append(I4 + "{\n");
    for (byte[] uattHash : unsignedAttrHashes) {
    	result.append(I8 + HexUtil.toHex(uattHash) + "\n");
    }
    result.append(I4 + "}\n");
    result.append(indent + "}");
    return result.toString();
  }
}
