package welroren.secsignersigg;

/**
 * Root of all PDF objects: values, references and pages.
 */
public abstract class PdfObject {

	/** Object number of an indirect object (0 for a direct one); for a reference the referenced number. */
	int objNum;
	/** Generation number belonging to {@link #objNum}. */
	int genNum;

	public int getObjectNumber() {
		return objNum;
	}

	public int getGenerationNumber() {
		return genNum;
	}

	/**
	 * @param name A bare name (without slash).
	 * @return Whether this object is the name given.
	 */
	public boolean matches(String name) {
		return false;
	}
}
