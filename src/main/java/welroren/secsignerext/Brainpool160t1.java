/*
 * Supplies the brainpoolP160t1 curve as a fixed EcDomainParams, built the same way as its r1
 * counterpart: domain values first, then the base point.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Brainpool160t1 extends EcDomainParams {
    /**
     Creates the brainpoolP160t1 domain parameter set with known base point.
    */
    public Brainpool160t1 () throws ParseException
    {
        // Prime and order match brainpoolP160r1, and a is the prime minus 3, so only a, b and the
        // base point differ.
        super (
												  new BigInteger("E95E4A5F737059DC60DFC7AD95B3D8139515620F", 16),
												  new BigInteger("E95E4A5F737059DC60DFC7AD95B3D8139515620C", 16),
												  new BigInteger("7A556B6DAE535B7B51ED2C4D7DAA7A0B5C55F380", 16),
		new BigInteger("E95E4A5F737059DC60DF5991D45029409E60FC09", 16),
		BigInteger.ONE
        );
        super.setBasePoint (
			new EcPoint ( this,
												 new BigInteger("B199B13B9B34EFC1397E64BAEB05ACC265FF2378", 16),

												 new BigInteger("ADD6718B7C7C1961F0991B842443772152C9E0AD", 16))
        );
    }
		@Override
		public String toString () {
			return "brainpoolP160t1";
		}
}
