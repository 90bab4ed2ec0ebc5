/*
 * Supplies the brainpoolP384r1 curve as a fixed EcDomainParams. fromAsn1 returns a new instance
 * for the matching object identifier, so each call rebuilds and rechecks the parameters.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Brainpool384r1 extends EcDomainParams {
    /**
     Creates the brainpoolP384r1 domain parameter set with known base point.
    */
    public Brainpool384r1 () throws ParseException
    {
        // Cofactor ONE passes only if floor((p + 1 + floor(sqrt(4p))) / n) is 1; otherwise the
        // constructor throws ParseException before any base point exists.
        super (
																 new BigInteger("8CB91E82A3386D280F5D6F7E50E641DF152F7109ED5456B412B1DA197FB71123ACD3A729901D1A71874700133107EC53", 16),
    new BigInteger("7BC382C63D8C150C3C72080ACE05AFA0C2BEA28E4FB22787139165EFBA91F90F8AA5814A503AD4EB04A8C7DD22CE2826", 16),

		new BigInteger("04A8C7DD22CE28268B39B55416F0447C2FB77DE107DCD2A62E880EA53EEB62D57CB4390295DBC9943AB78696FA504C11", 16),

																 new BigInteger("8CB91E82A3386D280F5D6F7E50E641DF152F7109ED5456B31F166E6CAC0425A7CF3AB6AF6B7FC3103B883202E9046565", 16),
		BigInteger.ONE
        );
        // A second call to setBasePoint would throw IllegalStateException.
        super.setBasePoint (
			new EcPoint ( this,
																 new BigInteger("1D1C64F068CF45FFA2A63A81B7C13F6B8847A3E77EF14FE3DB7FCAFE0CBD10E8E826E03436D646AAEF87B2E247D4AF1E", 16),
																 new BigInteger("8ABE1D7520F9C2A45CB1EB8E95CFD55262B70B29FEEC5864E19C054FF99129280E4646217791811142820341263C5315", 16))
        );
    }
		@Override
		public String toString () {
			return "brainpoolP384r1";
		}
}
