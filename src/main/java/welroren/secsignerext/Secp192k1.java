/*
 * Defines the secp192k1 curve. The super call hands over five fixed hexadecimal domain values. The
 * constructor then builds the generator point on this same object and stores it with setBasePoint.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Secp192k1 extends EcDomainParams {
    /**
     Creates the secp192k1 domain parameter set with known base point.
    */
    public Secp192k1 () throws ParseException
    {
        super (
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFEE37", 16),
            BigInteger.ZERO,
            new BigInteger("3", 16),
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFE26F2FC170F69466A74DEFD8D", 16),
            BigInteger.ONE
        );
        // The point is built only after super returns, because it takes this as its domain and
        // Java allows no use of this before that call.
        super.setBasePoint (
            new EcPoint ( this,
                new BigInteger("DB4FF10EC057E9AE26B07D0280B7F4341DA5D1B1EAE06C7D", 16),
                new BigInteger("9B2F2F6D9C5628A7844163D015BE86344082AA88D95E2F9D", 16))
        );
    }

    /**
     * Gives the standard curve name instead of the numbers.
     */
    @Override
    public String toString () {
        return "secp192k1";
    }
}
