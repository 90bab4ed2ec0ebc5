package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;

/**
Representation of the ASN.1 SEQUENCE IssuerAndSerialNumber.<p>
<pre>
	IssuerAndSerialNumber ::=SEQUENCE {
		issuer Name,
		serialNumber CertificateSerialNumber
}
</pre>
 * Also implements all methods to convert an IssuerAndSerialNumber to and from an ASN.1 encoding,
 * see {@link Encodable}.<br>
 */


public class IssuerAndSerialNumber extends Asn1Object  implements Encodable {
	// Object data
	private Asn1Sequence sequence;
	
	/** 
	 * The distinguished name of the issuer.
	 */
	protected DistinguishedName issuer;
	
	/** 
	 * The serial number of the certificate.
	 */
	protected BigInteger serialNumber;
	
	// If set, the fields are parsed when they are first requested
	private boolean parsedLazily;

	// Constructor
	
	/**
	 * Creates an issuer and serial number structure from the given issuer and serial number
	 *
	 * @param issuer The distinguished name of the certificate authority that issued the certificate.
	 * @param serialNumber The serial number from the certificate issued by the issuer.
	 */
	protected IssuerAndSerialNumber(DistinguishedName issuer, BigInteger serialNumber) throws ParseException {
		// The sequence built here is the only source of the encoding. Later changes to the
		// protected fields do not alter getEncoded().
		super();
		sequence = new Asn1Sequence(true);
		this.issuer = issuer;
		this.serialNumber = serialNumber;
		
		sequence.add(this.issuer);
		sequence.add(new Asn1Integer(this.serialNumber));
		
		// The fields are already set, so the getters never parse.
		parsedLazily = false;
	}

	/**
	 * Creates an IssuerAndSerialNumber structure from the ASN.1 sequence. It
	 * consists of two parts:<br>
	 * <code>issuer</code> as a Name (see {@link DistinguishedName Name}) and<br>
	 * <code>serialNumber</code> as an Integer.<br>
	 *
	 * @param sequence	The ASN.1 sequence of an IssuerAndSerialNumber value.
	 */
	protected IssuerAndSerialNumber(Asn1Sequence sequence) throws ParseException {
		// Nothing is parsed here. A malformed sequence is only reported, as a ParseException or a
		// cast failure, on the first getter call.
		this.sequence = sequence;
		parsedLazily = true;
	}

	/**
	 * Parses the sequence fields.
	 */
	private final void parseFields() throws ParseException {
		// Both fields are parsed together. The flag is cleared only after both succeed, so a
		// failed parse is retried on the next getter call.
		issuer = new DistinguishedName((Asn1Sequence)sequence.get(0));
		serialNumber = ((Asn1Integer)sequence.get(1)).getValue();
		
		parsedLazily = false;
	}
	
	// Access Routines 
	/**
	 * Returns the issuer name of the IssuerAndSerialNumber structure. 
	 * @return The issuer name as a DistinguishedName object. 
	 */
	public DistinguishedName getIssuer() throws ParseException {
		if(parsedLazily)
			parseFields();
		return issuer;
	}
	/**
	 * Returns the serial number, as found in the encoding.
	 * @return the serial number.
	 */
	public BigInteger getSerialNumber() throws ParseException {
		if(parsedLazily)
			parseFields();
		return serialNumber;
	}

	// Implement Object methods
	/**
	 * Checks for equality. 
	 * @return <code>true</code>, if the other is instance of type <code>IssuerAndSerialNumber</code> and contains the same data. 
	 */
	@Override
	public boolean equals(Object other) {
		return matches(other, false);
	}

	/**
	 * Compares serial numbers and issuers; the flag is passed on to the issuer comparison.
	 */
	protected boolean matches(Object other, boolean skipNonSequences) {
		// Serial numbers are compared first, then issuers. A null or foreign object, or any
		// exception on either side, counts as not equal.
		if( ! (other instanceof IssuerAndSerialNumber) )
			return false;
		try {
			if( ! ((IssuerAndSerialNumber)other).getSerialNumber().equals(getSerialNumber()))
				return false;
			return ((IssuerAndSerialNumber)other).getIssuer().equalsWithOptions(getIssuer(), skipNonSequences);
		} catch( Exception ex ) {
			return false;
		}
	}
	
	/**
	 * Returns the encoding of the issuer and serial number structure.
	 *
	 * @return The encoding as a byte array
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		// The encoding always comes from the stored sequence, so a parsed instance re-encodes the
		// sequence it was given.
		return sequence.getEncoded();
	}
	
	@Override
	public void encode(OutputStream stream) throws IOException {
		sequence.encodeTo(stream);
	}

	// Methods to support ASN.1 Objects
	
	/**
	 * Returns the encoded length of the underlying sequence.
	 *
	 * @return The length as a long
	 */
	@Override
	public long getEncodedLength() {
		return sequence.getEncodedLength();
	}
	
	/**
	 * Returns the DER length of the underlying sequence.
	 *
	 * @return The length as a long.
	 */
	@Override
	public long getEncodedLengthDer() {
		return sequence.getEncodedLengthDer();
	}
	
	/**
	 * Converts the issuer and serial number to a readable string.
	 *
	 * @param indent    A <code>String</code> with whitespace for formatting
	 * @param firstIndent  A <code>boolean</code>, that indicates whether the first line is indented as well
	 */
	@Override
	public String format(String indent, boolean firstIndent) throws ParseException {
		// This calls the getters, so a lazily parsed instance is parsed here and may throw
		// ParseException.
		String realIndent = indent + "    ";
		StringBuffer out = new StringBuffer();
		if(firstIndent)
			out.append(indent);
		out.append("{\n");
		out.append(realIndent + "issuer =\n");
		out.append(getIssuer().toStringIndented(realIndent, true) + '\n');
		out.append(realIndent + "serial number = " + getSerialNumber() + '\n');
		out.append(indent);
		out.append("}");
		return out.toString();
	}
}
