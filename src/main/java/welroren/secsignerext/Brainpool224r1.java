/*
 * Supplies the brainpoolP224r1 curve as a fixed EcDomainParams. The constructor can throw
 * ParseException from the cofactor check or from setBasePoint.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Brainpool224r1 extends EcDomainParams {
    /**
     Creates the brainpoolP224r1 domain parameter set with known base point.
    */
    public Brainpool224r1 () throws ParseException
    {
        // With cofactor ONE, the superclass recomputes floor((p + 1 + floor(sqrt(4p))) / n) and
        // rejects the set unless the result is 1.
        super (
												  new BigInteger("D7C134AA264366862A18302575D1D787B09F075797DA89F57EC8C0FF", 16),
												  new BigInteger("68A5E62CA9CE6C1C299803A6C1530B514E182AD8B0042A59CAD29F43", 16),
												  new BigInteger("2580F63CCFE44138870713B1A92369E33E2135D266DBB372386C400B", 16),
		new BigInteger("D7C134AA264366862A18302575D0FB98D116BC4B6DDEBCA3A5A7939F", 16),
		BigInteger.ONE
        );
        super.setBasePoint (
			new EcPoint ( this,
												 new BigInteger("0D9029AD2C7E5CF4340823B2A87DC68C9E4CE3174C1E6EFDEE12C07D", 16),

												 new BigInteger("58AA56F772C0726F24C6B89E4ECDAC24354B9E99CAA3F6D3761402CD", 16))
        );
    }
		/**
		 * Returns only the curve name, not the parameters.
		 */
		@Override
		public String toString () {
			return "brainpoolP224r1";
		}
}
