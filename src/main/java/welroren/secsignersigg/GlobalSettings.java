package welroren.secsignersigg;

import java.net.Proxy;

/**
 * Settings shared by the whole process.
 */
public class GlobalSettings {

	private static final GlobalSettings INSTANCE = new GlobalSettings();

	private Proxy connectionSettings = Proxy.NO_PROXY;

	public static GlobalSettings getInstance() {
		return INSTANCE;
	}

	/**
	 * The proxy for outgoing HTTP connections; direct by default.
	 */
	public Proxy getConnectionSettings() {
		return connectionSettings;
	}
}
