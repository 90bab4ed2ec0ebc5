package welroren.secsignersigg;

/**
 * The structure of a PDF document does not allow further processing.
 */
public class FormatException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorOffset;

	public FormatException(String message) {
		this(message, 0);
	}

	public FormatException(String message, int errorOffset) {
		super(message);
		this.errorOffset = errorOffset;
	}

	public int getErrorOffset() {
		return errorOffset;
	}
}
