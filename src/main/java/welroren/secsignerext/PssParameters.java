package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;

/** ASN.1/DER PSS algorithm paramaters as in
 * RSASSA-PSS-params ::=  SEQUENCE  {
 * 		hashAlgorithm      [0] HashAlgorithm DEFAULT	sha1,
 * 		maskGenAlgorithm   [1] MaskGenAlgorithm DEFAULT	mgf1SHA1,
 * 		saltLength         [2] INTEGER DEFAULT 20,
 * 		trailerField       [3] INTEGER DEFAULT	1  }
 */
public class PssParameters extends Asn1Object implements Encodable {
	private Asn1ObjectIdentifier hashAlgorithm = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.DEFAULT_HASH_OID);
	private boolean maskParamsPresent = false;
	private boolean usesMgf1Params = false;
	private int saltLength = 20; 
	
	/** Creates PSS parameters from capsulated ASN.1/DER Sequence.
     * @param pssSeq RSASSA-PSS-params to parse
     * @param expectedHashOid null if the hash OID should not be checked, otherwise the expected hash OID. 
	 * @throws ParseException if the parsing of the parameters fails.
	 */
	public PssParameters(Asn1Sequence pssSeq, Asn1ObjectIdentifier expectedHashOid) throws ParseException {
		// set default values
		Asn1ObjectIdentifier maskOid = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.MGF1_OID);
		Asn1ObjectIdentifier mgf1HashOid = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.DEFAULT_HASH_OID);
		int trailerField = 1;
		
		// go through all explicit parameters
		Asn1TaggedObject tagged;
		for (int i=0; i<pssSeq.size(); i++) {
			tagged = (Asn1TaggedObject) pssSeq.get(i);
			int tagNo = tagged.getTagNo();
			Asn1Object obj = tagged.getObject();
			Asn1Sequence paramSeq;
			switch (tagNo) {
				case 0:
					AlgorithmIdentifier algId = new AlgorithmIdentifier((Asn1Sequence) obj);
					hashAlgorithm = algId.getAlgorithm();
					maskParamsPresent = (null != algId.getParameters());
					break;
				case 1:
					algId = new AlgorithmIdentifier((Asn1Sequence) obj);
					maskOid = algId.getAlgorithm(); 
					paramSeq = (Asn1Sequence) algId.getParameters();
					int maskParamsCount = paramSeq.size();
					switch (maskParamsCount) {
						case 1:
							// only the hash algorithm
							break;
						case 2:
							Asn1Object mgfHashParam = paramSeq.get(1);
							if (!(mgfHashParam instanceof Asn1Null)) {
								throw new ParseException("The 2nd. PSS mask generation function's parameter needs to be null. " + paramSeq, 0);
							}
							usesMgf1Params = true;
							break;
						default:
							throw new ParseException("The PSS mask generation function needs to have exactly 1 or 2 parameters, not " + paramSeq.size(), 0);
					}
					mgf1HashOid = (Asn1ObjectIdentifier) paramSeq.get(0);
					break;
				case 2:
					saltLength = ((Asn1Integer) obj).getValue().intValue();
					break;
				case 3:
					trailerField = ((Asn1Integer) obj).getValue().intValue();
					break;
				default:
					throw new ParseException("RSASSA-PSS-params contain unknown tag " + tagNo, 0);
			}
		}
		
		if (null != expectedHashOid) {
			if (!hashAlgorithm.equals(expectedHashOid)) {
				throw new ParseException("The SignerInfo's hash algorithm " +
						expectedHashOid + " does not match the PSS hash algorithm " + hashAlgorithm + ".", 0);
			}
		}
		
		// check only known hash algorithms and values
		if (!maskOid.matches(Asn1ObjectIdentifier.MGF1_OID)) {
			throw new ParseException("The PSS mask generation function " + maskOid + " is not supported. Only MGF1 is supported.", 0);
		}
		if (!mgf1HashOid.equals(hashAlgorithm)) {
			throw new ParseException("The PSS MGF1 hash algorithm " +
					mgf1HashOid + " does not match the PSS hash algorithm " + hashAlgorithm + ".", 0);
		}
		if (trailerField != 1) {
			throw new ParseException("The PSS trailer is not 1 but " + trailerField, 0);
		}
  }
  
  /** Returns the OID of the hash algorithm.
   * @return the OID of the hash algorithm.
   */
  public Asn1ObjectIdentifier getHashAlgorithm() {
  	return hashAlgorithm;
  }
  
  /** The saltLength used.
   * @return the saltLength used.
   */
  public int getSaltLength() {
  	return saltLength;
  }
  
  /** Creates the ASN.1/DER encoding of the parameters.
   * @return the ASN.1/DER encoding of the parameters.
   */
  private final Asn1Sequence buildStructure() {
  	Asn1Sequence pssSeq = new Asn1Sequence(true);
  	if (!hashAlgorithm.matches(Asn1ObjectIdentifier.DEFAULT_HASH_OID)) {
      AlgorithmIdentifier tagAlgId = new AlgorithmIdentifier(hashAlgorithm, maskParamsPresent ? new Asn1Null() : null);
			pssSeq.add(new Asn1TaggedObject(tagAlgId, 0, false));
  	}
  	if (!hashAlgorithm.matches(Asn1ObjectIdentifier.DEFAULT_HASH_OID)) {
  		Asn1Sequence maskSeq = new Asn1Sequence(true);
  		maskSeq.add(hashAlgorithm);
  		if (usesMgf1Params) {
  			maskSeq.add(new Asn1Null());
  		}
  		AlgorithmIdentifier tagAlgId = 
  			new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.MGF1_OID), maskSeq);
  		pssSeq.add(new Asn1TaggedObject(tagAlgId, 1, false));
  	}
  	if (saltLength != 20) {
  		pssSeq.add(new Asn1TaggedObject(new Asn1Integer(BigInteger.valueOf(saltLength)), 2, false));
  	}
  	return pssSeq;
  }
  
  /** Returns the ASN.1/DER encoding of the PSS parameters.
   * @return the ASN.1/DER encoding of the PSS parameters.
   */
  @Override
  public byte[] getEncoded() {
  	return buildStructure().getEncoded();
  }  
	/** Writes its ASN.1/DER byte array encoding to the supplied output stream.
	 * @param out the OutputStream to write the ASN.1/DER encoding to.
	 */
	@Override
	public void encode (OutputStream out) throws IOException {
		buildStructure().encode(out);		
  }
	/** Returns the length of its ASN.1/DER encoding.
	 * @return the length of its ASN.1/DER encoding.
	 * @see #getDefiniteLength()
	 * @see #getEncoded()
	 * @see #encode(OutputStream)
	 */
  @Override
  public long getEncodedLength() {
  	return buildStructure().getEncodedLength();
  }
	/** Returns the number of bytes of the encoding if it is of definite length; -1 else.
	 * @return the number of bytes of the encoding if it is of definite length; -1 else.
	 * @see #getEncodedLength()
	 * @see #getEncoded()
	 * @see #encode(OutputStream)
	 */
	@Override
	public long getDefiniteLength() {
  	return buildStructure().getDefiniteLength();
	}

  /** 
   * {@inheritDoc} */
  @Override
  public String format(String indent, boolean indentFirstLine) throws ParseException {
  	return buildStructure().toIndentedString(indent, indentFirstLine);
  }
}
