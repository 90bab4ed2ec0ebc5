/*
 * Builds the secp256r1 domain from five constants, each parsed as radix-16 text by BigInteger.
 * Afterwards a generator point bound to this instance is stored through setBasePoint, so the
 * domain object is complete when the constructor returns.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Secp256r1 extends EcDomainParams {
    /**
     Creates the secp256r1 domain parameter set with known base point.
    */
    public Secp256r1 () throws ParseException
    {
        super (
            new BigInteger("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF", 16),
            new BigInteger("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC", 16),
            new BigInteger("5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B", 16),
            new BigInteger("FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551", 16),
            BigInteger.ONE
        );
        // This call must come second: the point takes this as its curve, and Java only allows this
        // after the parent constructor has run.
        super.setBasePoint (
            new EcPoint ( this,
                new BigInteger("6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296", 16),
                new BigInteger("4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5", 16))
        );
    }

    /**
     * Returns the curve's standard name, not a dump of its numbers.
     */
    @Override
    public String toString () {
        return "secp256r1";
    }
}
