package welroren.secsignersigg;

/**
 * Settings a signature is made with; the signer keeps them with the update.
 */
public class SecuritySettings {

	private final String digestAlgorithm;
	private final String signatureAlgorithm;

	public SecuritySettings(String digestAlgorithm, String signatureAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
		this.signatureAlgorithm = signatureAlgorithm;
	}
}
