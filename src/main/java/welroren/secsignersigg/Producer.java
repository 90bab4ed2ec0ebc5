package welroren.secsignersigg;

/**
 * Version of this library, written into the signature's build properties.
 */
final class Producer {

	private Producer() {
	}

	static String getVersion() {
		return "1.0";
	}
}
