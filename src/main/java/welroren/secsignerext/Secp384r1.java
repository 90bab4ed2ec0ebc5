/*
 * Creates the secp384r1 domain parameters. The five hexadecimal constants pass straight to the
 * parent constructor. A base point made from two more constants and this instance is then
 * attached. Any ParseException from either step leaves the constructor without an object.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Secp384r1 extends EcDomainParams {
    /**
     Creates the secp384r1 domain parameter set with known base point.
    */
    public Secp384r1 () throws ParseException
    {
        // Each value is written as a 96-digit hexadecimal string and parsed with radix 16.
        super (
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF", 16),
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFC", 16),
            new BigInteger("B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF", 16),
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF581A0DB248B0A77AECEC196ACCC52973", 16),
            BigInteger.ONE
        );
        // Needs this, so it can only run after super; a base point built before would have no
        // domain to refer to.
        super.setBasePoint (
            new EcPoint ( this,
                new BigInteger("AA87CA22BE8B05378EB1C71EF320AD746E1D3B628BA79B9859F741E082542A385502F25DBF55296C3A545E3872760AB7", 16),
                new BigInteger("3617DE4A96262C6F5D9E98BF9292DC29F8F41DBD289A147CE9DA3113B5F0B8C00A60B1CE1D7E819D7A431D7C90EA0E5F", 16))
        );
    }

    /**
     * Supplies the standard curve name instead of the parameters.
     */
    @Override
    public String toString () {
        return "secp384r1";
    }
}
