/*
 * Sets up the secp224r1 curve in two steps. First the five domain values go to the parent
 * constructor. Then a base point created against this instance is registered with setBasePoint.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Secp224r1 extends EcDomainParams {
    /**
     Creates the secp224r1 domain parameter set with known base point.
    */
    public Secp224r1 () throws ParseException
    {
        super (
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000000000000000000000001", 16),
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFE", 16),
            new BigInteger("B4050A850C04B3ABF54132565044B0B7D7BFD8BA270B39432355FFB4", 16),
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFF16A2E0B8F03E13DD29455C5C2A3D", 16),
            BigInteger.ONE
        );
        // Ordered after super because the new point receives this; referencing this earlier is not
        // allowed in Java, so the two steps cannot be merged.
        super.setBasePoint (
            new EcPoint ( this,
                new BigInteger("B70E0CBD6BB4BF7F321390B94A03C1D356C21122343280D6115C1D21", 16),
                new BigInteger("BD376388B5F723FB4C22DFE6CD4375A05A07476444D5819985007E34", 16))
        );
    }

    /**
     * Names the curve in its standard form, e.g. for printing.
     */
    @Override
    public String toString () {
        return "secp224r1";
    }
}
