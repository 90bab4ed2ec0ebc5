/*
 * Supplies the brainpoolP192r1 curve as a fixed EcDomainParams. The superclass constructor checks
 * the cofactor, and then setBasePoint attaches the point.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Brainpool192r1 extends EcDomainParams {
    /**
     Creates the brainpoolP192r1 domain parameter set with known base point.
    */
    public Brainpool192r1 () throws ParseException
    {
        // Arguments follow the superclass order: prime, a, b, order of the base point, cofactor.
        super (
												  new BigInteger("C302F41D932A36CDA7A3463093D18DB78FCE476DE1A86297", 16),
												  new BigInteger("6A91174076B1E0E19C39C031FE8685C1CAE040E5C69A28EF", 16),
												  new BigInteger("469A28EF7C28CCA3DC721D044F4496BCCA7EF4146FBF25C9", 16),
		new BigInteger("C302F41D932A36CDA7A3462F9E9E916B5BE8F1029AC4ACC1", 16),
		BigInteger.ONE
        );
        // This must come after super and run only once, since setBasePoint throws
        // IllegalStateException if a point is already set.
        super.setBasePoint (
			new EcPoint ( this,
												 new BigInteger("C0A0647EAAB6A48753B033C56CB0F0900A2F5C4853375FD6", 16),

												 new BigInteger("14B690866ABD5BB88B5F4828C1490002E6773FA2FA299B8F", 16))
        );
    }
		@Override
		public String toString () {
			return "brainpoolP192r1";
		}
}
