/*
 * Supplies the brainpoolP192t1 curve as a fixed EcDomainParams with the same prime and order as
 * brainpoolP192r1.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Brainpool192t1 extends EcDomainParams {
    /**
     Creates the brainpoolP192t1 domain parameter set with known base point.
    */
    public Brainpool192t1 () throws ParseException
    {
        // The a value here is the prime minus 3, and b is the only other curve constant that
        // differs from the r1 set.
        super (
												  new BigInteger("C302F41D932A36CDA7A3463093D18DB78FCE476DE1A86297", 16),
												  new BigInteger("C302F41D932A36CDA7A3463093D18DB78FCE476DE1A86294", 16),
												  new BigInteger("13D56FFAEC78681E68F9DEB43B35BEC2FB68542E27897B79", 16),
		new BigInteger("C302F41D932A36CDA7A3462F9E9E916B5BE8F1029AC4ACC1", 16),
		BigInteger.ONE
        );
        super.setBasePoint (
			new EcPoint ( this,
												 new BigInteger("3AE9E58C82F63C30282E1FE7BBF43FA72C446AF6F4618129", 16),

												 new BigInteger("097E2C5667C2223A902AB5CA449D0084B7E5B3DE7CCC01C9", 16))
        );
    }
		/**
		 * Overrides the superclass text, which lists every parameter, so that only the curve name
		 * is returned.
		 */
		@Override
		public String toString () {
			return "brainpoolP192t1";
		}
}
