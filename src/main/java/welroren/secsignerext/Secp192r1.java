/*
 * Defines the secp192r1 curve. The parent constructor receives five fixed values parsed from
 * hexadecimal (radix 16). A generator point built on this object is then attached as the base
 * point.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Secp192r1 extends EcDomainParams {
    /**
     Creates the secp192r1 domain parameter set with known base point.
    */
    public Secp192r1 () throws ParseException
    {
        super (
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF", 16),
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFC", 16),
            new BigInteger("64210519E59C80E70FA7E9AB72243049FEB8DEECC146B9B1", 16),
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFF99DEF836146BC9B1B4D22831", 16),
            BigInteger.ONE
        );
        // Must follow the super call: the point is constructed with this as its curve, which Java
        // permits only once the parent constructor has finished.
        super.setBasePoint (
            new EcPoint ( this,
                new BigInteger("188DA80EB03090F67CBF20EB43A18800F4FF0AFD82FF1012", 16),
                new BigInteger("7192B95FFC8DA78631011ED6B24CDD573F977A11E794811", 16))
        );
    }

    /**
     * Returns the short standard name, not the parameter values.
     */
    @Override
    public String toString () {
        return "secp192r1";
    }
}
