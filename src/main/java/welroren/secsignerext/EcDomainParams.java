package welroren.secsignerext;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Random;

/**
 *A set of ECC domain parameters with respect to the short Weierstrass equation of an elliptic curve.
 */
public class EcDomainParams implements Comparable<EcDomainParams> {
	private BigInteger prime, curveA, curveB;

	private EcPoint basePoint;

	private BigInteger order, cofactor;

	/** Creates an new parameter set based on the parameters given with respect to the short Weierstrass equation for the elliptic curve.
	@param primeP
	The prime p of the finite field so that all elements with values from 0 to p-1 (incl.) belong to the field.
	@param curveDefParamA
	The value a in the Weierstrass equation y^2 = x^3 + ax + b
	@param curveDefParamB
	The value b in the Weierstrass equation y^2 = x^3 + ax + b
	@param orderNOfBasePoint
	n = The order of the base point g on the curve (where n * g = 0).
	@param cofactorH
	The cofactor of the domain parameters. If <code>null</code> it is set to (sqrt(p)+1)^2/n, rounded down.
	@throws ParseException
	Thrown if a given cofactor does not equal (sqrt(p)+1)^2/n, rounded down.
	*/
	public EcDomainParams ( BigInteger primeP, BigInteger curveDefParamA, BigInteger curveDefParamB, BigInteger orderNOfBasePoint, BigInteger cofactorH )
		throws ParseException
	{
		prime = primeP;
		curveA = curveDefParamA;
		curveB = curveDefParamB;
		order = orderNOfBasePoint;
		cofactor = cofactorH;

		// The curve has h*n points, at most (sqrt(p)+1)^2 (Hasse), so h = (p + 1 + floor(2 sqrt(p))) / n
		// rounded down; e.g. prime 23 and order 7 give 4. An order of zero throws
		// ArithmeticException before any check.
		BigInteger rightCof = prime.add ( BigInteger.ONE ).add ( prime.shiftLeft ( 2 ).sqrt() ).divide ( order );

		// The fields are already assigned when this throws, but the object never reaches the
		// caller.
		if ( null == cofactor ) cofactor = rightCof; else
			if ( ! cofactor.equals ( rightCof ) )
				throw new ParseException ( "Wrong cofactor given: " + cofactor + " != " + rightCof, 0 );
	}

	/** Returns the prime of the finite field.
	*/
	public BigInteger getPrime () {
		return prime;
	}

	/** Returns the value a in the Weierstrass equation y^2 = x^3 + ax + b.
	*/
	public BigInteger getCurveA () {
		return curveA;
	}

	/** Returns The value b in the Weierstrass equation y^2 = x^3 + ax + b.
	*/
	public BigInteger getCurveB () {
		return curveB;
	}

	/** Returns the base point on the curve.
	*/
	public EcPoint getBasePoint () {
		return basePoint;
	}

	/** Sets the base point on the curve.
	@param point
	The point.
	@throws ParseException
	Thrown if the point is invalid.
	*/
	public void setBasePoint ( EcPoint point )
		throws ParseException
	{
		// The base point can be set only once. Subclasses set it in their constructor, and equals
		// and toString need it set.
		if ( basePoint != null )
			throw new IllegalStateException ( "A base point was set already" );
		// Stores what onDomain returns, not the point passed in.
		basePoint = point.onDomain ( this );
	}


	public BigInteger getOrder () {
		return order;
	}


	/** Generates a key pair for this parameter set.
	*/
	public EcKeyPair generateKeyPair ( Random rand )
		throws ParseException
	{
		// The private key is a random value below 2^(k-1) for a k-bit prime; e.g. a 256-bit prime
		// gives keys below 2^255. The base point must be set.
		BigInteger privKey = new BigInteger ( prime.bitLength() - 1, rand );
		EcPoint pubPoint = basePoint.multiply ( privKey );
		return new EcKeyPair ( privKey, pubPoint );
	}


	/** Computes the secret value, producing a shared point.
	@param mySecretKey
	The own private key.
	@param otherPartyPublicKey
	The public key point of the other party.
	@return
	(h * Q_B) * (mySecretKey * h^-1 mod n).
	@throws ParseException
	Thrown if the result is the point at infinity.
	*/
	public EcPoint computeSharedPoint ( BigInteger mySecretKey, EcPoint otherPartyPublicKey )
		throws ParseException
	{
		// Throws ArithmeticException if the cofactor has no inverse mod order. With cofactor 1 the
		// result is simply the secret times the other key.
		BigInteger cofactorInverse = cofactor.modInverse ( order );
		// Multiplying by h and then by h^-1 mod n leaves the scalar unchanged on the order-n
		// subgroup while clearing components of small order.
		EcPoint sharedPoint = otherPartyPublicKey.multiply ( cofactor ).multiply ( mySecretKey.multiply ( cofactorInverse ).mod ( order ) );

		// A null x coordinate marks the point at infinity.
		if ( sharedPoint.getX() == null ) throw new ParseException ( "ECKA produced the point at infinity.", 0 );
		return sharedPoint;
	}

	@Override
	public int hashCode () {
		// Uses only the prime, which equals also compares, so equal objects hash alike.
		return prime.hashCode();
	}

	@Override
	public boolean equals ( Object o ) {
		if ( ! ( o instanceof EcDomainParams ) ) return false;
		EcDomainParams b = (EcDomainParams) o;

		// Order and cofactor are not compared. Both base points must be set, or this throws
		// NullPointerException.
		return    b.prime.equals ( prime )
			&& b.curveA.equals ( curveA )
			&& b.curveB.equals ( curveB )
			&& b.basePoint.getX().equals ( basePoint.getX() )
			&& b.basePoint.getY().equals ( basePoint.getY() )
		;
	}

	@Override
	public String toString () {
		return
			  "primeP="              + prime.toString(16)
			+ ", curveDefParamA="    + curveA.toString(16)
			+ ", curveDefParamB= "   + curveB.toString(16)
			+ ", basePointG="        + basePoint
			+ ", orderNOfBasePoint=" + order.toString(16)
			+ ", cofactorH="         + cofactor.toString(16);
	}


	@Override
	public int compareTo ( EcDomainParams other ) {
		// Orders by prime, a, b, order and cofactor; unlike equals, the base point plays no part.
		int v = prime.compareTo(other.prime);
		if ( v != 0 ) return v;
		v = curveA.compareTo ( other.curveA );
		if ( v != 0 ) return v;
		v = curveB.compareTo ( other.curveB );
		if ( v != 0 ) return v;
		v = order.compareTo ( other.order );
		if ( v != 0 ) return v;
		return cofactor.compareTo(other.cofactor);
	}
	
	/** Creates a domain parameters object from a domain parameter identifier in the ASN.1 encoding.
	@param idOrParams
	Either an OBJECT IDENTIFIER for a named curve or an ECParameters sequence.
	@throws ParseException
	If an invalid value was given.
	*/
	public static EcDomainParams fromAsn1 ( Asn1Object idOrParams )
		throws ParseException
	{
		if ( idOrParams instanceof Asn1Sequence ) {
			Asn1Sequence sq = (Asn1Sequence) idOrParams;
			// Expected layout: version, fieldID, curve, base point, order, then an optional
			// cofactor. Only version 1 and prime fields are accepted.
			int v = ( (Asn1Integer) sq.get ( 0 ) ).getValue().intValue();
			if ( v != 1 )				throw new ParseException ( "ECParameters.version has to be 1, not " + v, 0 );

			Asn1Sequence fieldID = (Asn1Sequence) ( sq.get ( 1 ) );
			Asn1ObjectIdentifier fieldType = (Asn1ObjectIdentifier) ( fieldID.get ( 0 ) );
			if ( ! fieldType.isEqual ( Asn1ObjectIdentifier.PRIME_FIELD ) ) throw new ParseException ( "ECParameters.fieldID.fieldType " + fieldType + " not supported.", 0 );
			BigInteger primeP = ( (Asn1Integer) fieldID.get ( 1 ) ).getValue();


			Asn1Sequence curve = (Asn1Sequence) sq.get ( 2 );
			BigInteger a, b;
			try {
				// a and b are read as unsigned big-endian octets.
				a = new BigInteger ( 1, ( (Asn1OctetString) curve.get ( 0 ) ).getOctets() );
				b = new BigInteger ( 1, ( (Asn1OctetString) curve.get ( 1 ) ).getOctets() );
			} catch ( IOException exc ) {
				throw new ParseException ( "Could not get curve def params from ECParameters: " + exc.getMessage(), 0 );
			}

			// A third curve element only produces a log line and has no effect on the result.
			if ( curve.size() > 2 ) {
				Asn1BitString seed = (Asn1BitString) curve.get(2);  // read but not used
				Log.info ( "Ignoring the seed found in the EC domain parameters." );
			}

			byte [] basePoint;
			try {
				basePoint = ( (Asn1OctetString) sq.get ( 3 ) ).getOctets();
			} catch ( IOException exc ) {
				throw new ParseException ( "Could not get base point from ECParameters: " + exc.getMessage(), 0 );
			}

			BigInteger order = ( (Asn1Integer) sq.get(4) ).getValue();

			// A missing cofactor stays null, so the constructor derives it from prime and order.
			BigInteger cofactor = null;
			if ( sq.size() > 5 )
				cofactor = ( (Asn1Integer) sq.get ( 5 ) ).getValue();

			EcDomainParams ret = new EcDomainParams ( primeP, a, b, order, cofactor );
			// The base point is decoded against ret, so ret must first exist with its prime and
			// curve values.
			ret.setBasePoint ( new EcPoint ( ret, basePoint ) );

			return ret;
		} else if ( idOrParams instanceof Asn1ObjectIdentifier ) {
			// Each recognised identifier yields a new instance. Any other identifier, or any other
			// object type, gives ParseException.
			if      ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.SECP192R1  ) ) return new Secp192r1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.SECP224R1  ) ) return new Secp224r1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.SECP256R1  ) ) return new Secp256r1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.SECP384R1  ) ) return new Secp384r1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.SECP521R1  ) ) return new Secp521r1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.SECP256K1  ) ) return new Secp256k1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.SECP192K1  ) ) return new Secp192k1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.PRIME192V2  ) ) return new Prime192v2();

			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.BRAINPOOL_P160R1  ) ) return new Brainpool160r1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.BRAINPOOL_P160T1  ) ) return new Brainpool160t1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.BRAINPOOL_P192R1  ) ) return new Brainpool192r1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.BRAINPOOL_P192T1  ) ) return new Brainpool192t1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.BRAINPOOL_P224R1  ) ) return new Brainpool224r1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.BRAINPOOL_P224T1  ) ) return new Brainpool224t1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.BRAINPOOL_P256R1  ) ) return new Brainpool256r1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.BRAINPOOL_P256T1  ) ) return new Brainpool256t1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.BRAINPOOL_P384R1  ) ) return new Brainpool384r1();
			else if ( ( (Asn1ObjectIdentifier) idOrParams ).isEqual ( Asn1ObjectIdentifier.BRAINPOOL_P384T1  ) ) return new Brainpool384t1();

			else throw new ParseException ( "Unsupported elliptic curve " + idOrParams, 0 );
		} else throw new ParseException ( "Invalid EC param class", 0 );
	}
	
	
	
}
