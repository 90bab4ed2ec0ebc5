/*
 * Supplies the brainpoolP224t1 curve as a fixed EcDomainParams, sharing prime and order with
 * brainpoolP224r1 but with a equal to the prime minus 3.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Brainpool224t1 extends EcDomainParams {
    /**
     Creates the brainpoolP224t1 domain parameter set with known base point.
    */
    public Brainpool224t1 () throws ParseException
    {
        super (
												  new BigInteger("D7C134AA264366862A18302575D1D787B09F075797DA89F57EC8C0FF", 16),
												  new BigInteger("D7C134AA264366862A18302575D1D787B09F075797DA89F57EC8C0FC", 16),
												  new BigInteger("4B337D934104CD7BEF271BF60CED1ED20DA14C08B3BB64F18A60888D", 16),
		new BigInteger("D7C134AA264366862A18302575D0FB98D116BC4B6DDEBCA3A5A7939F", 16),
		BigInteger.ONE
        );
        // The EcPoint is given this domain, whose prime, a and b have already been set by super.
        super.setBasePoint (
			new EcPoint ( this,
												 new BigInteger("6AB1E344CE25FF3896424E7FFE14762ECB49F8928AC0C76029B4D580", 16),

												 new BigInteger("0374E9F5143E568CD23F3F4D7C0D4B1E41C8CC0D1C6ABD5F1A46DB4C", 16))
        );
    }
		/**
		 * The inherited equals still compares prime, a, b and base point, not this name.
		 */
		@Override
		public String toString () {
			return "brainpoolP224t1";
		}
}
