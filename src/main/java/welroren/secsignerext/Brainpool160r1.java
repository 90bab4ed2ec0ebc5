/*
 * Supplies the brainpoolP160r1 curve as a fixed EcDomainParams. The superclass constructor
 * receives prime, a, b, base-point order and cofactor, and then the base point is attached once.
 * fromAsn1 builds this class for the matching identifier.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Brainpool160r1 extends EcDomainParams {
    /**
     Creates the brainpoolP160r1 domain parameter set with known base point.
    */
    public Brainpool160r1 () throws ParseException
    {
        // Cofactor ONE must equal floor((p + 1 + floor(sqrt(4p))) / n), otherwise ParseException
        // is thrown.
        super (
												  new BigInteger("E95E4A5F737059DC60DFC7AD95B3D8139515620F", 16),
												  new BigInteger("340E7BE2A280EB74E2BE61BADA745D97E8F7C300", 16),
												  new BigInteger("1E589A8595423412134FAA2DBDEC95C8D8675E58", 16),
		new BigInteger("E95E4A5F737059DC60DF5991D45029409E60FC09", 16),
		BigInteger.ONE
        );
        super.setBasePoint (
			new EcPoint ( this,
												 new BigInteger("BED5AF16EA3F6A4F62938C4631EB5AF7BDBCDBC3", 16),

												 new BigInteger("1667CB477A1A8EC338F94741669C976316DA6321", 16))
        );
    }
		@Override
		public String toString () {
			return "brainpoolP160r1";
		}
}
