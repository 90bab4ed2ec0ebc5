/*
 * Defines the prime192v2 elliptic-curve domain parameters as fixed constants, with toString giving
 * the curve's name.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Prime192v2 extends EcDomainParams {
    /**
     Creates the prime192v2 domain parameter set with known base point.
    */
    public Prime192v2 () throws ParseException
    {
        super (
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF", 16),
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFC", 16),
            new BigInteger("CC22D6DFB95C6B25E49C0D6364A4E5980C393AA21668D953", 16),
            new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFE5FB1A724DC80418648D8DD31", 16),
            BigInteger.ONE
        );
        // The base point is set after super returns because EcPoint needs this parameter set,
        // which exists only once the base constructor has run.
        super.setBasePoint (
            new EcPoint ( this,
                new BigInteger("EEA2BAE7E1497842F2DE7769CFE9C989C072AD696F48034A", 16),
                new BigInteger("6574D11D69B6EC7A672BB82A083DF2F2B0847DE970B2DE15", 16))
        );
    }

    @Override
    public String toString () {
        return "prime192v2";
    }
}
