package welroren.secsignersigg;

/**
 * The structure of a PDF document does not allow further processing.
 */
public class FormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public FormatException(String message) {
		super(message);
	}

	/** @return The byte offset of the fault; 0 as none is known. */
	public int getErrorOffset() {
		return 0;
	}
}
