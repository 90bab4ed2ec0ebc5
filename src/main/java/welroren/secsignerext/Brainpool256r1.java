/*
 * Supplies the brainpoolP256r1 curve as a fixed EcDomainParams. The values go to the superclass
 * constructor, and then setBasePoint attaches the base point.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public final class Brainpool256r1 extends EcDomainParams {
    /**
     Creates the brainpoolP256r1 domain parameter set with known base point.
    */
    public Brainpool256r1 () throws ParseException
    {
        // Order n is the fourth argument, and computeSharedPoint reduces by it. generateKeyPair
        // draws private keys with prime bit length minus one bits, so the 256-bit prime here gives
        // keys of at most 255 bits.
        super (
												  new BigInteger("A9FB57DBA1EEA9BC3E660A909D838D726E3BF623D52620282013481D1F6E5377", 16),
												  new BigInteger("7D5A0975FC2C3057EEF67530417AFFE7FB8055C126DC5C6CE94A4B44F330B5D9", 16),
												  new BigInteger("26DC5C6CE94A4B44F330B5D9BBD77CBF958416295CF7E1CE6BCCDC18FF8C07B6", 16),
		new BigInteger("A9FB57DBA1EEA9BC3E660A909D838D718C397AA3B561A6F7901E0E82974856A7", 16),
		BigInteger.ONE
        );
        super.setBasePoint (
			new EcPoint ( this,
												 new BigInteger("8BD2AEB9CB7E57CB2C4B482FFC81B7AFB9DE27E1E3BD23C23A4453BD9ACE3262", 16),

												 new BigInteger("547EF835C3DAC4FD97F8461A14611DC9C27745132DED8E545C1D54C72F046997", 16))
        );
    }
		@Override
		public String toString () {
			return "brainpoolP256r1";
		}
}
