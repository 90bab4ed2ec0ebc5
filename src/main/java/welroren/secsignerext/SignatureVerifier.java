package welroren.secsignerext;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 *Represents a crypto algorithm that yields signatures and has some date constraints.
 */
public abstract class SignatureVerifier {

	/**
	 * Used with getAlgorithmName in the log and error texts built by checkDates.
	 */
	abstract public String getName ();

	abstract public String getAlgorithmName ();

	abstract public int getErrorCode ();

	/**
	 *Returns the date until which the algorithm is considered secure for signing with the given parameters.
	 *@param bits
	 *Bit length of the (EC) modulus or ECC group order.
	 *@param paramBits
	 *ECC specific. Bit length of the order of the base point.
	 *@return
	 *A date if one is known or <code>null</code> if there is no known date.
	 */
	abstract public Date getExpiry ( int bits, int paramBits );
	/** Same as <code>getExpiry(int,int)</code>.
	@param chkOid
	<strong>Currently unused.</strong>
	*/
	public Date getExpiry ( boolean chkOid, int bits, int paramBits ) {
		// The chkOid flag is dropped, so both checks in checkDates get the same expiry.
		return getExpiry ( bits, paramBits );
	}


	/** Checks whether it is allowed to use the algorithm in general and for the specific parameters of this key.
	@param verificationTime
	The point in time where the signature was verified. If <code>null</code> then the current system date is used.
	@param signatureCreationTime
	The time and date when the signature was created. If <code>null</code> the check for the creation time is skipped and only logged.
	@param ignoreChecks
	Passed on to <code>getExpiry(boolean,int,int)</code>.
	@param bits
	Length of the modulus or ECC group order.
	@param paramBits
	ECC specific. Bit length of the order of the base point.
	@param strict
	If <code>true</code> an exception is thrown when an algorithm violation is found. Otherwise only a log entry is written.
	@param errors
	A vector where for each found error an entry is added when <code>strict</code> is <code>true</code>. May be <code>null</code>.
	@exception CertVerificationException
	Thrown when an algorithm check results in an error and when <code>strict==true</code>.
	*/
	public void checkDates ( Date verificationTime, Date signatureCreationTime, boolean ignoreChecks, int bits, int paramBits, boolean strict, Vector<ErrorEntry> errors )
		throws CertVerificationException
	{
		// Check whether it was allowed to use the signature algorithm at the time the signature was created
		{
			// A null expiry means no known limit, and the creation-time check is then skipped
			// entirely.
			Date d = getExpiry ( ignoreChecks, bits, paramBits );
			if ( null != d ) {
				if ( null == signatureCreationTime ) {
					String pstr = "Cannot check whether it was allowed to use the " + getName() + " " + getAlgorithmName()
						+ " employed in the verified signature at the creation time of this signature since the signer did not specify a signature creation time.";
					// A missing creation time never rejects the signature; strict mode logs it at
					// info level and non-strict mode logs it at warn level.
					if ( strict ) Log.info ( pstr );
					else Log.warn ( pstr );
				} else if ( d.before ( signatureCreationTime ) ) {
					String dstr = DateFormat.getDateTimeInstance().format ( d );
					String pstr = Messages.format ( 90001101, new String [] {
						getName(),
						dstr
					} );
					// The entry is added before the throw, so a strict caller still finds it in
					// errors. The throw ends the call, so there is at most one entry per call.
					if ( ( null != errors ) && strict )
						errors.add ( new ErrorEntry ( getErrorCode(), pstr ) );
					if ( ! strict ) Log.warn ( pstr );
					else {
						Log.debug("Algorithm " + getAlgorithmName() + " with first parameter " + bits
							+ " bit length and possibly second parameter " + paramBits + " bit length was used on " + signatureCreationTime);
						throw new CertVerificationException ( pstr );
					}

				}
			}
		}

		// Now check whether the algorithm is still allowed at the verification time
		{
			Date d = getExpiry ( bits, paramBits );
			if ( null != d ) {
				// Defaults to now only when an expiry exists. before() is strict, so an expiry
				// equal to the time still passes.
				if ( null == verificationTime ) verificationTime = new Date();
				if ( d.before ( verificationTime ) ) {
					String dstr = DateFormat.getDateTimeInstance().format ( d );
					String pstr = Messages.format ( 90000070, new String [] {
						getName(),
						dstr
					} );
					if ( ( null != errors ) && strict )
						errors.add ( new ErrorEntry ( getErrorCode(), pstr ) );
					// Non-strict mode only warns, so both blocks may warn about the same
					// signature.
					if ( ! strict ) Log.warn ( pstr );
					else
						throw new CertVerificationException ( pstr );
				}
			}
		}
	}

}
