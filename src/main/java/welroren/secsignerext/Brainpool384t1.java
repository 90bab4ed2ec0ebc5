/*
 * Supplies the brainpoolP384t1 curve as a fixed EcDomainParams, reusing the prime and order of
 * brainpoolP384r1 with a set to the prime minus 3.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Brainpool384t1 extends EcDomainParams {
    /**
     Creates the brainpoolP384t1 domain parameter set with known base point.
    */
    public Brainpool384t1 () throws ParseException
    {
        // compareTo orders by prime, then a, b, order and cofactor, so against brainpoolP384r1,
        // whose prime is the same, the a values decide.
        super (
																 new BigInteger("8CB91E82A3386D280F5D6F7E50E641DF152F7109ED5456B412B1DA197FB71123ACD3A729901D1A71874700133107EC53", 16),
																 new BigInteger("8CB91E82A3386D280F5D6F7E50E641DF152F7109ED5456B412B1DA197FB71123ACD3A729901D1A71874700133107EC50", 16),
																 new BigInteger("7F519EADA7BDA81BD826DBA647910F8C4B9346ED8CCDC64E4B1ABD11756DCE1D2074AA263B88805CED70355A33B471EE", 16),
														new BigInteger("8CB91E82A3386D280F5D6F7E50E641DF152F7109ED5456B31F166E6CAC0425A7CF3AB6AF6B7FC3103B883202E9046565", 16),
																 BigInteger.ONE
																 );
        super.setBasePoint (
			new EcPoint ( this,
																 new BigInteger("18DE98B02DB9A306F2AFCD7235F72A819B80AB12EBD653172476FECD462AABFFC4FF191B946A5F54D8D0AA2F418808CC", 16),
																 new BigInteger("25AB056962D30651A114AFD2755AD336747F93475B7A1FCA3B88F2B6A208CCFE469408584DC2B2912675BF5B9E582928", 16))
        );
    }
		/**
		 * Returns the curve name only, whereas the superclass version lists all parameters in
		 * hexadecimal.
		 */
		@Override
		public String toString () {
			return "brainpoolP384t1";
		}
}
