package welroren.secsignerext;

/**
 * A certificate serial number as a key, compared by its bytes.
 */
public class SerialNumberKey extends ByteKey {

	public SerialNumberKey(byte[] serial) {
		super(serial);
	}
}
