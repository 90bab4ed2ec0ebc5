/*
 * Supplies the brainpoolP256t1 curve as a fixed EcDomainParams, with the prime and order of
 * brainpoolP256r1 and a set to the prime minus 3.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Brainpool256t1 extends EcDomainParams {
    /**
     Creates the brainpoolP256t1 domain parameter set with known base point.
    */
    public Brainpool256t1 () throws ParseException
    {
        super (
												  new BigInteger("A9FB57DBA1EEA9BC3E660A909D838D726E3BF623D52620282013481D1F6E5377", 16),
												  new BigInteger("A9FB57DBA1EEA9BC3E660A909D838D726E3BF623D52620282013481D1F6E5374", 16),
												  new BigInteger("662C61C430D84EA4FE66A7733D0B76B7BF93EBC4AF2F49256AE58101FEE92B04", 16),
		new BigInteger("A9FB57DBA1EEA9BC3E660A909D838D718C397AA3B561A6F7901E0E82974856A7", 16),
		BigInteger.ONE
        );
        super.setBasePoint (
			new EcPoint ( this,
												 new BigInteger("A3E8EB3CC1CFE7B7732213B23A656149AFA142C47AAFBC2B79A191562E1305F4", 16),

												 new BigInteger("2D996C823439C56D7F7B22E14644417E69BCB6DE39D027001DABE8F35B25C9BE", 16))
        );
    }
		/**
		 * The superclass hashCode uses only the prime, so this set and brainpoolP256r1 hash alike,
		 * while equals still tells them apart by a and b.
		 */
		@Override
		public String toString () {
			return "brainpoolP256t1";
		}
}
