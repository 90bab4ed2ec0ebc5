package welroren.secsignerext;

/**
 * An object of this class contains an issuer and a serial number, and can be
 * used to uniquely identify certificates. An object of this class can be used
 * in hashtables as a key.
 */
public class IssuerSerial {

	/** The hash code. */
	private int hash;

	/** The issuer. */
	private DistinguishedName issuer;

	/** The serial number. */
	private SerialNumberKey serial;

	/**
	 * Creates a new object of this class.
	 *
	 * @param issuer
	 *            the issuer (may not be null)
	 * @param serial
	 *            the serial number (is allowed to be null, but this is not
	 *            useful because pairs of an issuer without a serial number
	 *            cannot identify any certificate)
	 * @throws NullPointerException
	 *             if the issuer is null
	 */
	public IssuerSerial(DistinguishedName issuer, byte[] serial) {
		if (null == issuer) {
			throw new NullPointerException("Issuer null");
		}
		this.issuer = issuer;
		hash = issuer.hashCode();
		if (null != serial) {
			this.serial = new SerialNumberKey(serial);
			hash ^= this.serial.hashCode();
		}
	}

	/** @see Object#equals(Object) */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IssuerSerial)) {
			return false;
		}

		IssuerSerial is = (IssuerSerial) o;
		if (!is.issuer.equals(this.issuer)) {
			return false;
		}
		if ((is.serial == null) != (this.serial == null)) {
			return false;
		}
		if (null != this.serial) {
			if (!(this.serial.equals(is.serial))) {
				return false;
			}
		}

		return true;
	}

	/** @see Object#hashCode() */
	@Override
	public int hashCode() {
		return hash;
	}
}
