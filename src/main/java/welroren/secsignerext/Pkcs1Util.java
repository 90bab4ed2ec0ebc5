package welroren.secsignerext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Random;

/** Utility for PKCS#1 padding
 * 
 */
public class Pkcs1Util {
	public static Random random = new SecureRandom();
	
	/** Creates a byte array from digestInfo that is "length" long and left padded using PKCS#1 block type blockType.
	 * @param digestInfo the data to pad
	 * @param length the byte array length
	 * @param blockType the block type, 01 = PKCS#1 BT 01, 02 = PKCS#1 BT 02
	 * @return the padded byte array
	 * @throws PaddingException in case padding is not possible
	 * @throws IllegalArgumentException if the block type is unknown
	 */
	public static byte[] pad(byte[] digestInfo, int length, byte blockType) throws PaddingException {
		int n = digestInfo.length;
		byte[] paddedData = new byte[length];
		int numBytesPadLength;
		paddedData[1] = blockType;
		numBytesPadLength = length - 3 - n;
		if (numBytesPadLength < 2) {
			throw new PaddingException("Cannot pad: " + numBytesPadLength);
		}
		switch (blockType) {
			case 1: for (int i=0; i<numBytesPadLength; i++) paddedData[i+2] = (byte) 255; break;
			case 2: {
					byte[] nonZeroRandomBytes = new byte[numBytesPadLength];
					random.nextBytes(nonZeroRandomBytes);
					// replace 0x00 bytes by non-zero random bytes
					for (int i=0; i<numBytesPadLength; i++) {
						while (nonZeroRandomBytes[i] == 0) {
							nonZeroRandomBytes[i] = (byte) (random.nextInt() & 0xFF);
						}
					}
					System.arraycopy(nonZeroRandomBytes, 0, paddedData, 2, nonZeroRandomBytes.length);
				} break;
			default: throw new IllegalArgumentException("There is no PKCS#1 block type " + blockType);
		}
		System.arraycopy(digestInfo, 0, paddedData, length - n, n);
		return paddedData;
	} // pad(byte[],int,byte)
	
	/** Extracts the payload from decryptedHash and checks if there is a DigestInfo structure.
	 * @param decryptedHash the decrypted hash to check.
	 * @param checkOidTo the OID to which the hash OID in the padded data must match to; null = don't check the OID
	 * @return the payload (which is usually a DER structure or a digest hash). 
	 * @throws ParseException if the unpadding failed.
	 */
	public static byte[] extractPayload(byte[] decryptedHash, Asn1ObjectIdentifier checkOidTo) throws ParseException {
		return extractPayloadChecked(decryptedHash, true, checkOidTo);
	}
	
	/** Extracts the payload from decryptedHash and checks if there is a DigestInfo structure.
	 * @param decryptedHash the decrypted hash to check.
	 * @param checkDigestInfo true if there shall be an extra DigestInfo structure around the payload.
	 *        If false then the block type of the padding is checked to be BT00 or BT01 but the value of the padding bytes is not.
	 * @param checkOidTo the OID to which the hash OID in the padded data must match to; null = don't check the OID
	 *        If checkDigestInfo is false then no check is made at all and the caller can check the OID later or never. 
	 * @return the payload (which is usually a DER structure or a digest hash). 
	 * @throws ParseException if the unpadding failed.
	 */
	public static byte[] extractPayloadChecked(byte[] decryptedHash, boolean checkDigestInfo, Asn1ObjectIdentifier checkOidTo) throws ParseException {
		return parsePaddedHash(decryptedHash, checkDigestInfo, checkOidTo).getHash();
	}
	
	/** Parses the decryptedHash into its padding, hash and optional digest info structure.
	 * The leading 0x00, block type and 0xFF bytes plus the following 0x00 separator byte are skipped;
	 * if hasDigestInfo is true the hash OID must match checkOidTo.
	 * @param decryptedHash the decrypted hash to parse
	 * @param hasDigestInfo true if the payload is wrapped in a DigestInfo structure
	 * @param checkOidTo the OID to which the hash OID in the padded data must match to; null = don't check the OID
	 * @return the parsed structure
	 * @throws ParseException if the padding or the DigestInfo is invalid
	 */
	public static PaddedHash parsePaddedHash(byte[] decryptedHash, boolean hasDigestInfo, Asn1ObjectIdentifier checkOidTo) throws ParseException {
		if (null == decryptedHash) throw new ParseException("pkcs1 paddedhash is null", 0); 
		int len = decryptedHash.length;
		if (len < 3) throw new ParseException("pkcs1 paddedhash too short " + len, 0); 
		int i;
		if (decryptedHash[0] == 0 && decryptedHash[1] == 1) {
			i = 2;
		} else if (decryptedHash[0] == 1) {
			i = 1;
		} else {
			throw new ParseException("The padded hash is not padded using PKCS#1 Block Type 01", 0); 
		}

		// skip all 0xFF bytes
		while (i < len && decryptedHash[i] == (byte) 0xFF) i++;
		if (i >= len || decryptedHash[i] != 0) {
			throw new ParseException("The padded hash has no 0x00 separator after the PKCS#1 Block Type 01 padding", i);
		}
		i++;
		
		if (hasDigestInfo) {
			byte[] digestInfoBytes = new byte[len-i];
			System.arraycopy(decryptedHash, i, digestInfoBytes, 0, len-i);
			return parseDigestInfo(digestInfoBytes, checkOidTo);
		} else {
			byte[] hash = new byte[len-i];
			System.arraycopy(decryptedHash, i, hash, 0, len-i);
			return new PaddedHash(hash, null);
		}
	}
	
	/** Parses the DigestInfo structure and returns the contained hash and its OID.
	 * @param digestInfoBytes the DER encoded DigestInfo
	 * @param checkOidTo the OID to which the hash OID in the padded data must match to; null = don't check the OID
	 * @return the parsed hash, or null if the digest octets cannot be read. 
	 * @throws ParseException if the DigestInfo is invalid
	 */
	private static PaddedHash parseDigestInfo(byte[] digestInfoBytes, Asn1ObjectIdentifier checkOidTo) throws ParseException {
		Asn1OctetString digestOctets = null;

		// now we have the pure DER sequence and may parse it
		ByteArrayInputStream bais = new ByteArrayInputStream(digestInfoBytes);
		Asn1Sequence mainSequence;
		try {
			mainSequence = (Asn1Sequence) Asn1Parser.parse(bais, digestInfoBytes.length); 
		} catch (Exception e) {
			throw new ParseException ("The padded hash is not padded using PKCS#1 Block Type 01. No valid DER encoding found in " + HexUtil.toHex(digestInfoBytes), 0);
		}
		if (bais.available() > 0) {
			throw new ParseException("Found extra bytes after DigestInfo in padding", 0);
		}
		if (mainSequence.size() != 2) {
			throw new ParseException("DigestInfo in padding has " + mainSequence.size() + " elements.", 0);
		}

		// now we have the main DER sequence and may parse it

		Asn1Sequence algIdSequence = (Asn1Sequence) mainSequence.get(0);
		Asn1ObjectIdentifier algorithmOid = (Asn1ObjectIdentifier) algIdSequence.get(0);
		if (null != checkOidTo && !algorithmOid.equals(checkOidTo)) {
			throw new ParseException("Found hash OID " + algorithmOid + " in decrypted digest, but expected " + checkOidTo, 0);
		}

		digestOctets = (Asn1OctetString) mainSequence.get(1);
		try {
			return new PaddedHash(digestOctets.getDecodedOctets(), algorithmOid);
		} catch (IOException e) {
			return null;
		}
	}

	/** Verifies a PSS signature.
	 * @param signingHashOid the hash OID for the signing hash; must be the same as for the verify hash
	 * @param verifyHash the hash value to verify 
	 * @param encVerify encrypted verify data
	 * @param saltLength the number of salt bytes
	 * @throws ParseException in case of failure
	 */
	public static void verifyPss(Asn1ObjectIdentifier signingHashOid, byte[] verifyHash, byte[] encVerify, int saltLength) throws ParseException {
		int hLen = verifyHash.length;
		int emLen = encVerify.length;
		
		// 1.
		int emBits = new BigInteger(1, encVerify).bitLength();
		int modBits = 8*hLen + 8*saltLength + 9;
		emBits = Math.max(emBits, modBits);
		
		// 3.
		if (emLen < hLen + saltLength + 2) throw new ParseException("PSS encoded msg too short for hash.", 0);

		// 4.
		if (encVerify[emLen - 1] != (byte) 0xBC) throw new ParseException("PSS encoded msg does not end with BC.", 0);
		
		// 5.
		byte[] maskedDb = new byte[emLen-hLen-1];
		System.arraycopy(encVerify, 0, maskedDb, 0, emLen-hLen-1);
		byte[] h = new byte[hLen];
		System.arraycopy(encVerify, emLen-hLen-1, h, 0, hLen);
		
		// 6.
		byte b = (byte) octetMask(Math.min(8, 8*emLen - emBits));
		if ((maskedDb[0] & (0xff ^ b)) > 0) {
			throw new ParseException("PSS maskedDB left most octet has illegal ones.", 0);
		}
		
		// 7.
		Digest digest = DigestFactory.create(signingHashOid);
		byte[] mgf = mgf1(digest, h, emLen-hLen-1);
		
		// 8.
		byte[] db = DnComparator.xor(maskedDb, mgf);
		
		// 9.
		b = (byte) octetMask(Math.min(8, 8*emLen - emBits));
		db[0] &= b;
		
		// 10.
		for (int i = 0; i< emLen-hLen-saltLength-2; i++) {
			if (db[i] != 0) {
				throw new ParseException("PSS DB does not have value 0 at pos " + i + ": " + HexUtil.toHex(db), 0);				
			}
		}

		// 11.
		if (db[emLen-hLen-saltLength-2] != 1) {
			throw new ParseException("PSS DB does not have value 0x01 at pos " + (emLen-hLen-saltLength-1) + ": " + HexUtil.toHex(db), 0);
		}
		
		// 12.
		byte[] salt = new byte[saltLength];
		System.arraycopy(db, db.length-saltLength, salt, 0, saltLength);
		
		// 13.
		byte[] mPrime = new byte[8+hLen+saltLength];
		// the first 8 bytes stay 0x00
		System.arraycopy(verifyHash, 0, mPrime, 8, hLen);
		System.arraycopy(salt, 0, mPrime, 8+hLen, saltLength);
		
		// 14.
		digest.reset();
		digest.update(mPrime);
		byte[] hPrime = digest.digest();
		
		// 15.
		// H != H' means the signature is inconsistent, so we simply break with an exception
		if (!DnComparator.bytesEqual(h, hPrime)) {
			throw new ParseException("PSS hash inconsistent.", 0);
		}
	}
	
	/**
	 * Mask generation function MGF1.
	 */
	private static byte[] mgf1(Digest digest, byte[] Z, int l) {
		int hLen = digest.getDigestLength();
		int n = (l+hLen-1)/hLen;
		byte[] t = new byte[n*hLen];
		int i=0;
		byte[] hashBytes;
		for (int C=0; C<n; C++) {
			byte[] c = DnComparator.toOctets(C);
			digest.reset();
			digest.update(Z);
			digest.update(c);
			hashBytes = digest.digest();
			System.arraycopy(hashBytes, 0, t, i, hLen);
			i+=hLen;
		}
		byte[] mask = new byte[l];
		System.arraycopy(t, 0, mask, 0, l);
		return mask;
	}
	
	/** Returns an octet whose n leftmost bits are zero and whose other bits are one.
	 */
	private static int octetMask(int n) {
		switch (n) {
			case 0: return 0xff;
			case 1: return 0x7f;
			case 2: return 0x3f;
			case 3: return 0x1f;
			case 4: return 0x0F;
			case 5: return 0x07;
			case 6: return 0x03;
			case 7: return 0x01;
			case 8: return 0x00;
			default: throw new IllegalArgumentException("getOctetWithLeftmostBitsZero() called with " + n);
		}
	}
}
