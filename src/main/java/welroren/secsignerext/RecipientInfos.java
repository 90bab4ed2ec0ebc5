/*
 * Decodes the recipient list of an enveloped structure into parallel arrays with one slot per
 * recipient. The constructor sets the inherited sequence, and parse reads it after the superclass
 * parse has run. Each recipient element is either a key-transport entry (an untagged SEQUENCE) or
 * a key-agreement entry (context tag 1). Its identifier, its encrypted key and, for key agreement,
 * the originator's EC public key and key-wrap data go to the same index i in every array. An
 * unsupported version, identifier form or algorithm stops parsing with a ParseException.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;

public class RecipientInfos extends EncryptedContentInfo {
	/**
	 * All seven arrays share one index per recipient, and a recipient fills only the slots of its
	 * own kind. For example, a key-transport entry with a subject key identifier leaves
	 * recipientIssuers, recipientSerials, originatorKeys and keyWrapPairs null and keyWrapSizes at
	 * 0.
	 */
	private DistinguishedName[] recipientIssuers;
	private BigInteger[] recipientSerials;
	private byte[][] subjectKeyIds;
	private byte[][] encryptedKeys;
	private byte[][] originatorKeys;
	private int[] keyWrapSizes;
	private SharedInfoPair[] keyWrapPairs;
	
	/**
	 * The sequence must be stored in the inherited field before parse runs, because parse reads it
	 * from there; parsing is eager, so malformed input fails in this constructor.
	 */
	public RecipientInfos(Asn1Sequence sequence) throws ParseException {
		super();
		this.sequence = sequence;
		parse();
	}

	@Override
	protected void parse() throws ParseException {
		super.parse();
		// Locate the RecipientInfos, skipping an optional tagged element in front of them
		int seqIndex = 1;
		// Element 1 is either the recipient SEQUENCE or a tagged element in front of it; in the
		// tagged case the recipients sit at index 2.
		if(sequence.get(1) instanceof Asn1TaggedObject) {
			seqIndex = 2;
		}
		Asn1Sequence recipientInfos = (Asn1Sequence)sequence.get(seqIndex++);
		
		// Arrays are sized to the recipient count; an empty recipient SEQUENCE gives empty arrays
		// and no loop iterations.
		recipientIssuers = new DistinguishedName[recipientInfos.size()];
		recipientSerials = new BigInteger[recipientInfos.size()];
		subjectKeyIds = new byte[recipientInfos.size()][];
		originatorKeys = new byte[recipientInfos.size()][];
		encryptedKeys = new byte[recipientInfos.size()][];
		keyWrapSizes = new int[recipientInfos.size()];
		keyWrapPairs = new SharedInfoPair[recipientInfos.size()];
		
		// An element that is neither a SEQUENCE nor a tagged object matches neither branch, so its
		// slots stay empty and no error is raised.
		for(int i = 0; i < recipientInfos.size(); ++i) {
			Asn1Object recipientInfo = recipientInfos.get(i);
			
			if(recipientInfo instanceof Asn1Sequence) {
				// KeyTransRecipientInfo
				Asn1Sequence keyTransRecipientInfo = (Asn1Sequence)recipientInfo;
				
				Asn1Object ob = keyTransRecipientInfo.get(0);
				// -1 marks a first element that is not an integer, so the version check below
				// rejects it.
				int version = -1;
				if(ob instanceof Asn1Integer) {
					version = ((Asn1Integer)ob).getValue().intValue();
				}
				if(version != 0 && version != 2)
					throw new ParseException("version for KeyTransRecipientInfo must be 0 or 2", 0);
				
				// Identifier
				ob = keyTransRecipientInfo.get(1);
				// A tagged identifier is the subject key identifier form and requires version 2;
				// the untagged branch reads issuer and serial number and requires version 0.
				if(ob instanceof Asn1TaggedObject) {
					if(version != 2)
						throw new ParseException("version for KeyTransRecipientInfo must be 2 if the RecipientIdentifier is a subjectKeyIdentifier", 0);
					Asn1TaggedObject taggedObject = (Asn1TaggedObject)ob;
					if(taggedObject.getTagNumber() != 0)
						throw new ParseException("RecipientIdentifier must be issuerAndSN or SubjectKeyIdentfier", 0);
					
					// implicitly tagged OCTET STRING (universal tag 4)
					Asn1OctetString keyID = (Asn1OctetString)taggedObject.getImplicitObject(4);
					try {
						// Keeps the result of getEncoded, not getOctets as used for the encrypted
						// keys below, so code comparing identifiers must use the same form.
						subjectKeyIds[i] = keyID.getEncoded();
					} catch(Exception e) {
						throw new ParseException("could not ", 0); 
					}
				} else {
					if(version != 0)
						throw new ParseException("version for KeyTransRecipientInfo must be 0 if IssuerAndSerialNumber are given for the RecipientIdentifier", 0);
					
					Asn1Sequence issuerAndSerial = (Asn1Sequence)ob;
					recipientIssuers[i] = new DistinguishedName((Asn1Sequence)issuerAndSerial.get(0));	
					recipientSerials[i] = ((Asn1Integer)issuerAndSerial.get(1)).getValue();
				}
				// keyEncryptionAlgorithm
				AlgorithmIdentifier keyEncr = new AlgorithmIdentifier((Asn1Sequence)keyTransRecipientInfo.get(2));
				Asn1ObjectIdentifier keyEncrAlg = keyEncr.getAlgorithm();
				// Only the single KEY_TRANSPORT_ALGORITHM identifier is accepted; its parameters
				// are not examined.
				if (!keyEncrAlg.equals(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.KEY_TRANSPORT_ALGORITHM))) {
					throw new ParseException("keyEncrAlg " + keyEncrAlg.toString() + " not supported", 0);
				}
				// encryptedKey
				try {
					Asn1OctetString encryptedKey = (Asn1OctetString)keyTransRecipientInfo.get(3);
					encryptedKeys[i] = encryptedKey.getOctets();
				} catch(Exception eio) {
					Log.exception(eio);
					throw new ParseException("Could not extract the KeyTransRecipientInfo encrypted key: " + eio.toString(), 0);
				}
				
			} else if (recipientInfo instanceof Asn1TaggedObject) {
				// Must be a KeyAgreeRecipientInfo
				Asn1TaggedObject tagOb = (Asn1TaggedObject)recipientInfo;
				// Only tag 1 is handled; any other tagged recipient kind is rejected.
				if(tagOb.getTagNumber() != 1)
					throw new ParseException("Only KeyTransRecipientInfo and KeyAgreeRecipientInfo supported.", 0);
				
				// implicitly tagged SEQUENCE (universal tag 16)
				Asn1Sequence kari = (Asn1Sequence)tagOb.getImplicitObject(16);
				
				//version
				Asn1Integer version = (Asn1Integer)kari.get(0);
				// The version must be exactly 3.
				if(!version.getValue().equals(BigInteger.valueOf(3)))
					throw new ParseException("KeyAgreeRecipientInfo version " + version + " not supported.", 0);
				
				//originator
				Asn1TaggedObject originatorOrRecipient = (Asn1TaggedObject)kari.get(1);
				Asn1Object originatorOb = originatorOrRecipient.getObject();
				// The originator field must wrap a further tagged object with tag 1, the
				// originator public key form; an untagged issuer-and-serial originator is
				// rejected.
				if(!(originatorOb instanceof Asn1TaggedObject))
					throw new ParseException("KeyAgreeRecipientInfo OriginatorIdentifierOrKey IssuerAndSerialNumber not supported.", 0);
				if(((Asn1TaggedObject)originatorOb).getTagNumber() != 1)
					throw new ParseException("KeyAgreeRecipientInfo OriginatorIdentifierOrKey must be OriginatorPublicKey.", 0);
				Asn1Sequence originatorPublicKey = (Asn1Sequence)((Asn1TaggedObject)originatorOb).getImplicitObject(16);	
				AlgorithmIdentifier originatorPublicKeyAlgorithm = new AlgorithmIdentifier((Asn1Sequence)originatorPublicKey.get(0));
				if(!originatorPublicKeyAlgorithm.getAlgorithm().equalsOid(Asn1ObjectIdentifier.EC_PUBLIC_KEY))
					throw new ParseException("KeyAgreeRecipientInfo originator public key algorithm " + originatorPublicKeyAlgorithm.getAlgorithm() + " not supported.", 0);
				// Bytes of the originator public key
				Asn1BitString originatorKey = (Asn1BitString)originatorPublicKey.get(1);
				// Stores the raw BIT STRING bytes as this recipient's originator key.
				originatorKeys[i] = originatorKey.getBytes();
				
				//ukm
				Asn1Object ukmOb = kari.get(2);
				// With no tagged user keying material present, element 2 is the key encryption
				// algorithm; a tagged element there means keying material was supplied, and that
				// is rejected.
				if(ukmOb instanceof Asn1TaggedObject)
					throw new ParseException("KeyAgreeRecipientInfo UserKeyingMaterial not supported.", 0);
				// keyEncryptionAlgorithm
				AlgorithmIdentifier keyEncr = new AlgorithmIdentifier((Asn1Sequence)ukmOb);
				Asn1ObjectIdentifier keyEncrAlg = keyEncr.getAlgorithm();
				if (!keyEncrAlg.equalsOid(Asn1ObjectIdentifier.KEY_AGREEMENT_ALGORITHM)) {
					throw new ParseException("KeyAgreeRecipientInfo key encryption algorithm " + keyEncrAlg + " not supported.", 0);
				} 
				// keyEncryptionAlgorithm parameters can be a single objectIdentifier or a sequence
				// holding only one objectIdentifier
				Asn1ObjectIdentifier keyEncrAlgParamsOid;
				Asn1Object keyEncrAlgParams = keyEncr.getParameters();
				// Example: parameters given as SEQUENCE { oid } or SEQUENCE { oid, NULL } both
				// yield oid, while a sequence of size 3, or of size 2 whose second element is not
				// NULL, is rejected.
				if(keyEncrAlgParams instanceof Asn1ObjectIdentifier)
					keyEncrAlgParamsOid = (Asn1ObjectIdentifier)keyEncrAlgParams;
				else {
					Asn1Sequence keyEncrAlgSequence = (Asn1Sequence)keyEncrAlgParams;
					int s = keyEncrAlgSequence.size();
					if(s != 1) {
						if (s != 2|| !(keyEncrAlgSequence.get(1)instanceof Asn1Null))
							throw new ParseException("KeyAgreeRecipientInfo keyEncryptionAlgorithm parameters sequence must have size 1.", 0);
						// tolerate a trailing ASN.1 NULL after the oid
						Log.warning("KeyAgreeRecipientInfo keyEncryptionAlgorithm parameters with an extra ASN-Null accepted for Fabrikam.");
					}
					keyEncrAlgParamsOid = (Asn1ObjectIdentifier)keyEncrAlgSequence.get(0);
				}
				
				//recipientEncryptedKeys
				Asn1Sequence recipientEncryptedKeys = (Asn1Sequence)kari.get(3);
				// Exactly one recipient encrypted key is accepted per key-agreement entry, so each
				// entry maps to a single array slot.
				if(recipientEncryptedKeys.size() != 1)
					throw new ParseException("KeyAgreeRecipientInfo recipientEncryptedKeys must have size 1.", 0);
				Asn1Sequence recipientIdentifierAndKey = (Asn1Sequence)recipientEncryptedKeys.get(0);
				// KeyAgreeRecipientIdentifier
				Asn1Object recipientIdentifierOb = recipientIdentifierAndKey.get(0);
				// Only the issuer-and-serial identifier form is accepted here; a tagged key
				// identifier is rejected.
				if(!(recipientIdentifierOb instanceof Asn1Sequence))
					throw new ParseException("KeyAgreeRecipientInfo keyAgreeRecipientIdentifier must be IssuerAndSerialNumber.", 0);
				Asn1Sequence recipientIdentifier = (Asn1Sequence) recipientIdentifierOb;
				recipientIssuers[i] = new DistinguishedName((Asn1Sequence)recipientIdentifier.get(0));	
				recipientSerials[i] = ((Asn1Integer)recipientIdentifier.get(1)).getValue();
				
				// encryptedKey 
				try {
					Asn1OctetString encryptedKey = (Asn1OctetString)recipientIdentifierAndKey.get(1);
					encryptedKeys[i] = encryptedKey.getOctets();
				} catch(Exception eio) {
					Log.exception(eio);
					throw new ParseException("Could not extract the KeyAgreeRecipientInfo encrypted key: " + eio.toString(), 0);
				}
				
				// Create the key wrap pairs
				//key wrap oid
				int keyWrapSize;
				// Maps the wrap algorithm to its key length in bytes: 16, 24 or 32 for AES-128,
				// AES-192 and AES-256. Any other identifier throws before keyWrapSizes or
				// keyWrapPairs is written.
				if(keyEncrAlgParamsOid.equalsOid(Asn1ObjectIdentifier.AES128_KEY_WRAP)) {
					keyWrapSize = 16;
				} else if(keyEncrAlgParamsOid.equalsOid(Asn1ObjectIdentifier.AES192_KEY_WRAP)) {
					keyWrapSize = 24;
				} else if(keyEncrAlgParamsOid.equalsOid(Asn1ObjectIdentifier.AES256_KEY_WRAP)) {
					keyWrapSize = 32;
				} else
					throw new ParseException("ECC encryption key wrap only supported with AES, not with " + keyEncrAlgParamsOid, 0);
				keyWrapSizes[i] = keyWrapSize;

				// With implicitNull false, both encodings are built: sharedInfo has no algorithm
				// parameters and sharedInfoWithNull has an explicit NULL, so the pair holds both forms.
				boolean implicitNull = false;
				byte[] sharedInfo = encodeKeyWrap(keyEncrAlgParamsOid.getEncoded(), keyWrapSize, implicitNull);
				byte[] sharedInfoWithNull = null;
				if(!implicitNull)
					sharedInfoWithNull = encodeKeyWrap(keyEncrAlgParamsOid.getEncoded(), keyWrapSize, true);
				// Both encodings sit in one pair at index i, beside the wrap size in
				// keyWrapSizes[i].
				keyWrapPairs[i] = new SharedInfoPair(sharedInfo, sharedInfoWithNull);
			}
		}
	}
	
	/**
	 * Builds a SEQUENCE of the wrap algorithm identifier and an OCTET STRING tagged 2 that holds
	 * the key length in bits. When implicit is true the identifier carries a NULL parameter;
	 * otherwise it has none. Example: keyBytes 24 is shifted left by 3 to 192 before intToBytes
	 * turns it into bytes.
	 */
	private static byte[] encodeKeyWrap(byte[] oid, int keyBytes, boolean implicit) {
		// SEQUENCE { key wrap algorithm identifier, [2] key size in bits }
		Asn1Sequence ekAlg = new Asn1Sequence(true);
		ekAlg.add(new AlgorithmIdentifier(new Asn1ObjectIdentifier(oid), implicit ? new Asn1Null() : null));
		ekAlg.add(new Asn1TaggedObject(new Asn1OctetString(DnComparator.intToBytes(keyBytes << 3)), 2, false));
		
		return ekAlg.toByteArray();
	}
	
	
}
