package welroren.secsignerext;

/**
 * The name of an ID.
 */
public class NamedEntry {

	private final String name;

	public NamedEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
