package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TreeSet;

/** Verifies ECDSA signatures for a given set of EC domain parameters.
 */
public final class EcdsaVerifier extends SignatureVerifier {
	private EcDomainParams domain;

	/** Creates and initializes a verifier.
	@param domain
	The domain parameter set to use.
	*/
	public EcdsaVerifier ( EcDomainParams domain ) {
		this.domain = domain;
	}


	/** Checks the signature of a signed value for this crypto set.
	@param sig
	The signature as ASN.1 encoded sequence with two Integer values.
	@param digest
	Message digest of value to check.
	@param pubKey
	Public key point.
	@return
	<code>true</code> if the signature is valid and <code>false</code> if the signature is invalid.
	@throws ParseException
	Thrown if one of the arguments is invalid.
	*/
	public boolean verify ( Asn1Sequence sig, byte [] digest, EcPoint pubKey )
		throws ParseException
	{
		// Elements 0 and 1 must be Asn1Integer (r, then s); other types throw ClassCastException
		// rather than ParseException.
		BigInteger r = ( (Asn1Integer) sig.get ( 0 ) ).getValue(),
				s = ( (Asn1Integer) sig.get ( 1 ) ).getValue();
		return verify ( r, s, digest, pubKey );
	}

	/** Checks the signature of a signed value for this crypto set.
	@param r
	The r value.
	@param s
	The s value.
	@param digest
	Message digest of value to check.
	@param pubKey
	Public key point.
	@return
	<code>true</code> if the signature is valid and <code>false</code> if the signature is invalid.
	@throws ParseException
	Thrown if one of the arguments is invalid.
	*/
	public boolean verify ( BigInteger r, BigInteger s, byte [] digest, EcPoint pubKey )
		throws ParseException
	{
		// First check the signature against the parameter set conditions (0 < r,s < n)
		BigInteger n = domain.getOrder();

		// r and s must both lie in 1..n-1; every out-of-range value returns false rather than
		// throwing.
		if ( r.compareTo ( n ) >= 0 ) {
			Log.debug("r>n");
			return false;
		}

		if ( r.compareTo ( BigInteger.ONE ) < 0 ) {
			Log.debug("r<1");
			return false;
		}

		if ( s.compareTo ( n ) >= 0 ) {
			Log.debug("s>n");
			return false;
		}

		if ( s.compareTo ( BigInteger.ONE ) < 0 ) {
			Log.debug("s<1");
			return false;
		}

		{
			int bitLen = n.bitLength();
			int hashLen = digest.length;
			// The digest is cut to bitLen/8 bytes; e.g. a 256-bit order with a 48-byte digest
			// keeps 32 bytes. Orders whose length is not a multiple of 8 then throw.
			if ( bitLen < ( hashLen * 8 ) ) { // The hash is longer than the order.
				digest = DnComparator.truncate ( digest, bitLen / 8 );
				if ( ( bitLen % 8 ) != 0 )
					throw new ParseException("The case where the bit length of the order of the base point is not an even multiple of 8 and the hash is longer is not implemented yet.", 0 );



			}
		}

		// e = digest as a positive integer
		BigInteger e = new BigInteger(1,digest);

		// Compute u1 = e * s^-1 mod n
		if ( s.gcd(n).compareTo ( BigInteger.ONE ) != 0 ) {
			// modInverse would throw ArithmeticException for a non-invertible s, so this returns
			// false first.
			Log.debug("gcd(s,n)!=1");
			return false;
		}
		BigInteger si = s.modInverse(n);

		BigInteger u1 = e.multiply(si).mod(n);
		// Compute u2 = r * s^-1 mod n

		BigInteger u2 = r.multiply(si).mod(n);

		// Compute the curve point (x1,y1) = u1*g + u2 * Q_A
		EcPoint p = domain.getBasePoint().multiply ( u1 ).add ( pubKey.multiply(u2) );


		// The signature is valid if x1 mod n equals r
		BigInteger rs = p.getX().mod(n);

		return rs.equals ( r );
	}

	@Override
	public String getAlgorithmName () {
		return "ECDSA";
	}

	@Override
	public String getName () {
		return Messages.text ( 90000073 );
	}

	@Override
	public int getErrorCode () {
		return 6029;
	}

	private static TreeSet<Cutoff> cutoffs;

	@Override
	public Date getExpiry ( int bits, int paramBits )
	{
		// Walks the cutoffs from the latest date down and returns the first one whose two bit
		// thresholds are both met, so the latest qualifying date wins. Without cutoffs the
		// built-in table applies.
		if ( null != cutoffs )
			for ( Iterator<Cutoff> i = cutoffs.descendingIterator(); i.hasNext(); ) {
				Cutoff co = i.next();
				if ( ( bits >= co.getBits() ) && ( paramBits >= co.getParamBits() ) )
					return co.getDate();
			}

		// Ordered from most to least secure.
		if ( bits >= 250 )
			return new GregorianCalendar ( 2029, 0, 1 ).getTime();
		// e.g. bits=256 hits the first branch; bits=200 with paramBits=192 hits the third;
		// bits=200 with paramBits=160 hits the fourth.
		if ( bits >= 224 )
			return new GregorianCalendar ( 2016, 0, 1 ).getTime();
		if ( ( bits >= 180 )&&( paramBits >= 192 ) )
			return new GregorianCalendar ( 2010, 0, 1 ).getTime();
		if ( bits >= 160 )
			return new GregorianCalendar ( 2007, 0, 1 ).getTime();
		// Keys under 160 bits get a date far in the past, so both checks in checkDates treat them
		// as expired.
		return new GregorianCalendar ( 1700, 0, 1 ).getTime();
	}
}
