/*
 * Derives the file key of the standard PDF security handler from the user password, then encrypts
 * or decrypts string and stream data object by object. The constructor picks the method from /V
 * and the stream crypt filter and checks the password against /U, throwing FormatException on a
 * mismatch. decrypt and encrypt both go through objectKey, which mixes object and generation
 * numbers into the key for RC4 and AES-128, while AES-256 uses the file key unchanged. After
 * construction the key no longer changes.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The standard security handler of PDF: RC4 (40 to 128 bit), AES-128 (AESV2) and AES-256 (AESV3, revisions 5 and 6),
 * opened with the user password.
 */
public class Encryption {

	/**
	 * Padding bytes that fill a password shorter than 32 bytes up to 32, and the input of the /U
	 * check.
	 */
	private static final byte[] PAD = {
		(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
		(byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
		(byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
		(byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A };

	private static final int NONE = 0;
	private static final int RC4 = 1;
	private static final int AES_128 = 2;
	private static final int AES_256 = 3;

	private final int method;
	/**
	 * The file key: for RC4 and AES-128 a prefix of an MD5 digest, for AES-256 the key decrypted
	 * from /UE.
	 */
	private byte[] key;
	private final SecureRandom random = new SecureRandom();

	/**
	 * @param doc The document; its file ID is part of the key.
	 * @param dict The encryption dictionary.
	 * @param userPassword The user password, <code>null</code> for the empty one.
	 * @throws FormatException If the handler is unknown or the password is wrong.
	 */
	public Encryption(PdfDocument doc, PdfDictionary dict, String userPassword) throws ParseException, FormatException {
		PdfObject filter = dict.getResolved("Filter");
		if (filter == null || !filter.matches("Standard")) throw new FormatException("Unsupported PDF security handler " + filter);
		// Absent or non-numeric entries give V 0, R 2 and 40 bits; V 0 then fails the check below.
		int v = intValue(dict, "V", 0);
		int r = intValue(dict, "R", 2);
		// /Length is in bits, e.g. 128 becomes a 16-byte key; V 1 always uses 5 bytes.
		int length = intValue(dict, "Length", 40) / 8;
		if (v == 1) length = 5;
		// V 1 and 2 use RC4; V 4 may switch to AES-128 or no encryption by its crypt filter.
		int m = v == 5 ? AES_256 : RC4;
		if (v == 4) {
			PdfObject stmF = dict.getResolved("StmF");
			PdfDictionary cf = dict.getAs("CF", PdfDictionary.class);
			PdfDictionary cryptFilter = stmF == null || cf == null ? null : cf.getAs(stmF.toString(), PdfDictionary.class);
			PdfObject cfm = cryptFilter == null ? null : cryptFilter.getResolved("CFM");
			// Only the filter named by /StmF decides the method; a missing filter or method /None
			// leaves data unencrypted.
			if (cfm == null || cfm.matches("None")) m = NONE;
			else if (cfm.matches("AESV2")) m = AES_128;
			else if (!cfm.matches("V2")) throw new FormatException("Unsupported crypt filter method " + cfm);
			length = 16;
		}
		else if (v != 1 && v != 2 && v != 5) throw new FormatException("Unsupported encryption algorithm V " + v);
		this.method = m;

		// Revision 5 and 6 passwords are UTF-8, older ones ISO-8859-1; null is the empty password.
		byte[] pw = userPassword == null ? new byte[0] : userPassword.getBytes(v == 5 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
		byte[] o = stringValue(dict, "O");
		byte[] u = stringValue(dict, "U");
		try {
			if (v == 5) {
				if (pw.length > 127) pw = Arrays.copyOf(pw, 127);
				if (u.length < 48) throw new FormatException("Invalid /U entry of the encryption dictionary");
				// /U holds a 32-byte hash, an 8-byte validation salt (bytes 32 to 39) and an
				// 8-byte key salt (40 to 47); the password matches if its hash with the validation
				// salt equals the first 32 bytes.
				if (!Arrays.equals(hash(r, pw, Arrays.copyOfRange(u, 32, 40)), Arrays.copyOf(u, 32)))
					throw new FormatException("The PDF document is protected by a user password.");
				// The hash with the key salt is the AES key that decrypts /UE, with a zero IV and
				// no padding, into the file key.
				byte[] k = hash(r, pw, Arrays.copyOfRange(u, 40, 48));
				Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(new byte[16]));
				key = c.doFinal(stringValue(dict, "UE"));
			}
			else {
				PdfObject encryptMetadata = dict.getResolved("EncryptMetadata");
				byte[] id0 = doc.getFileId() == null ? new byte[0] : doc.getFileId();
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				// The password is cut to 32 bytes and filled from the start of PAD, e.g. a 5-byte
				// password takes 27 bytes of PAD.
				md5.update(Arrays.copyOf(pw, Math.min(pw.length, 32)));
				md5.update(PAD, 0, 32 - Math.min(pw.length, 32));
				md5.update(Arrays.copyOf(o, 32));
				int p = intValue(dict, "P", 0);
				// /P enters as four bytes, low byte first.
				md5.update(new byte[] {(byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24)});
				md5.update(id0);
				if (r >= 4 && encryptMetadata instanceof PdfBoolean && !((PdfBoolean) encryptMetadata).booleanValue())
					md5.update(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
				byte[] h = md5.digest();
				// From revision 3 the first length bytes are rehashed 50 times; revision 2 keeps 5
				// bytes of one digest.
				if (r >= 3) for (int i = 0; i < 50; i++) h = md5.digest(Arrays.copyOf(h, length));
				key = Arrays.copyOf(h, r >= 3 ? length : 5);

				// check the key against /U
				byte[] check;
				// Revision 2: /U must equal PAD encrypted with the key, all 32 bytes compared.
				if (r == 2) check = rc4(key, PAD);
				else {
					// digest() reset md5, so this is a fresh MD5 of PAD and the file ID; it is
					// RC4-encrypted with the key and then 19 times with the key XORed by 1 to 19,
					// and only 16 bytes of /U are compared.
					md5.update(PAD);
					check = rc4(key, md5.digest(id0));
					for (int i = 1; i <= 19; i++) {
						byte[] ki = key.clone();
						for (int j = 0; j < ki.length; j++) ki[j] ^= i;
						check = rc4(ki, check);
					}
				}
				int n = r == 2 ? 32 : 16;
				if (u.length < n || !Arrays.equals(check, 0, n, u, 0, n))
					throw new FormatException("The PDF document is protected by a user password.");
			}
		} catch (GeneralSecurityException e) {
			// A missing JCE algorithm or a rejected key surfaces as ParseException at offset 0.
			throw new ParseException("Cannot compute the PDF encryption key: " + e, 0);
		}
	}

	private static int intValue(PdfDictionary dict, String key, int def) throws ParseException {
		PdfObject o = dict.getResolved(key);
		return o instanceof PdfNumber ? ((PdfNumber) o).intValue() : def;
	}

	/**
	 * A required string entry; its absence is a FormatException, not a null.
	 */
	private static byte[] stringValue(PdfDictionary dict, String key) throws ParseException, FormatException {
		PdfObject o = dict.getResolved(key);
		if (!(o instanceof PdfString)) throw new FormatException("Missing /" + key + " in the encryption dictionary");
		return ((PdfString) o).getBytes();
	}

	/** Password hash of revision 5 (SHA-256) or 6 (ISO 32000-2, algorithm 2.B), without user key data. */
	private static byte[] hash(int r, byte[] pw, byte[] salt) throws GeneralSecurityException {
		// Revision 5 ends after one SHA-256 of password and salt; revision 6 goes on with rounds.
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		sha256.update(pw);
		byte[] k = sha256.digest(salt);
		if (r < 6) return k;
		for (int round = 1;; round++) {
			ByteArrayOutputStream k1 = new ByteArrayOutputStream();
			// Password plus current hash, repeated 64 times; as k is 32, 48 or 64 bytes the total
			// is a multiple of 16, so AES without padding accepts it.
			for (int i = 0; i < 64; i++) {
				k1.write(pw, 0, pw.length);
				k1.write(k, 0, k.length);
			}
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(k, 16, 16));
			byte[] e = c.doFinal(k1.toByteArray());
			int sum = 0;
			for (int i = 0; i < 16; i++) sum += e[i] & 0xFF;
			// The sum of the first 16 encrypted bytes modulo 3 picks the next digest, e.g. a sum
			// of 1000 gives 1 and SHA-384.
			k = MessageDigest.getInstance(new String[] {"SHA-256", "SHA-384", "SHA-512"}[sum % 3]).digest(e);
			// Ends at round 64 or later once the last byte of e is at most round minus 32, e.g. a
			// last byte of 40 can end no earlier than round 72.
			if (round >= 64 && (e[e.length - 1] & 0xFF) <= round - 32) return Arrays.copyOf(k, 32);
		}
	}

	private static byte[] rc4(byte[] k, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("ARCFOUR");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "ARCFOUR"));
		return c.doFinal(data);
	}

	/** @return The key of one object (algorithm 1); AES-256 uses the file key. */
	private byte[] objectKey(int objNum, int genNum) throws GeneralSecurityException {
		if (method == AES_256) return key;
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(key);
		// Three low bytes of the object number and two of the generation, low byte first.
		md5.update(new byte[] {(byte) objNum, (byte) (objNum >> 8), (byte) (objNum >> 16), (byte) genNum, (byte) (genNum >> 8)});
		if (method == AES_128) md5.update(new byte[] {'s', 'A', 'l', 'T'});
		// Key length plus 5, at most 16: a 5-byte key gives 10 bytes, a 16-byte key 16.
		return Arrays.copyOf(md5.digest(), Math.min(key.length + 5, 16));
	}

	public boolean isEncrypted() {
		return method != NONE;
	}

	/**
	 * @param data Encrypted string or stream data.
	 * @return The plain data.
	 * @throws ParseException If the data cannot be decrypted.
	 */
	public byte[] decrypt(byte[] data, int objNum, int genNum) throws ParseException {
		if (method == NONE || data == null || data.length == 0) return data;
		try {
			if (method == RC4) return rc4(objectKey(objNum, genNum), data);
			// AES data is a 16-byte IV plus at least one 16-byte block, so shorter or unaligned
			// data is rejected first.
			if (data.length < 32 || data.length % 16 != 0) throw new ParseException("Invalid length " + data.length + " of AES encrypted data in object " + objNum, 0);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(objectKey(objNum, genNum), "AES"), new IvParameterSpec(data, 0, 16));
			return c.doFinal(data, 16, data.length - 16);
		} catch (GeneralSecurityException e) {
			throw new ParseException("Cannot decrypt data of object " + objNum + ": " + e, 0);
		}
	}

	/**
	 * @param data Plain string or stream data.
	 * @param packSignature True for a signature's /Contents, which is never encrypted.
	 * @return The encrypted data.
	 * @throws ParseException If the data cannot be encrypted.
	 */
	public byte[] encrypt(byte[] data, int objNum, int genNum, boolean packSignature) throws ParseException {
		if (method == NONE || packSignature || data == null) return data;
		try {
			if (method == RC4) return rc4(objectKey(objNum, genNum), data);
			// A fresh random IV for each call, stored in front of the ciphertext where decrypt
			// reads it back.
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(objectKey(objNum, genNum), "AES"), new IvParameterSpec(iv));
			byte[] enc = c.doFinal(data);
			byte[] out = Arrays.copyOf(iv, 16 + enc.length);
			System.arraycopy(enc, 0, out, 16, enc.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new ParseException("Cannot encrypt data of object " + objNum + ": " + e, 0);
		}
	}
}
