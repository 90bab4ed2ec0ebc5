/*
 * Builds the secp256k1 parameter set. The second value is BigInteger.ZERO and the third is 7, both
 * passed before the base point is created. The base point is then set on this object.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Secp256k1 extends EcDomainParams {
    /**
     Creates the secp256k1 domain parameter set with known base point.
    */
    public Secp256k1 () throws ParseException
    {
        super (
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F", 16),
            BigInteger.ZERO,
            new BigInteger("7", 16),
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141", 16),
            BigInteger.ONE
        );
        // Comes after super because the point is created with this as its domain argument, which
        // is only usable once the parent constructor returns.
        super.setBasePoint (
            new EcPoint ( this,
                new BigInteger("79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798", 16),
                new BigInteger("483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8", 16))
        );
    }

    /**
     * Yields the standard curve name rather than its values.
     */
    @Override
    public String toString () {
        return "secp256k1";
    }
}
