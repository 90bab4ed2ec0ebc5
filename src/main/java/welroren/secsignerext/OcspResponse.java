/*
 * Decodes a DER-encoded OCSP response and keeps both the raw ASN.1 tree and the values parsed from
 * it. A constructor either reads a complete response or wraps a bare basic response in a newly
 * built successful envelope; both paths end in parse, which fills every field once. parse reads
 * the status, unwraps the basic response, decodes responder, time, single responses and
 * extensions, picks a digest from the signature algorithm, hashes the signed data and looks for
 * the signer among the included certificates. The Encodable methods write back the outer sequence,
 * and format renders the parsed tree as indented text.
 */
package welroren.secsignerext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import welroren.secsignersigg.LogFormatter;

/**
 * OCSP response object as defined in RFC 2560, section 4.2.
 * <pre>
 *     OCSPResponse ::= SEQUENCE {
 *         responseStatus         OCSPResponseStatus,
 *         responseBytes          [0] EXPLICIT ResponseBytes OPTIONAL }
 *
 *     OCSPResponseStatus ::= ENUMERATED {
 *         successful            (0),  --Response has valid confirmations
 *         malformedRequest      (1),  --Illegal confirmation request
 *         internalError         (2),  --Internal error in issuer
 *         tryLater              (3),  --Try again later
 *                                     --(4) is not used
 *         sigRequired           (5),  --Must sign the request
 *         unauthorized          (6)   --Request unauthorized
 *     No other values are defined.
 *
 *     ResponseBytes ::=       SEQUENCE {
 *         responseType   OBJECT IDENTIFIER,
 *         response       OCTET STRING }
 *
 * The only supported response type is basicResponse, accordingly responses
 * contained in ResponseBytes are DER encoded BasicOCSPResponse objects.
 *
 *  BasicOCSPResponse ::= SEQUENCE {
 *      tbsResponseData      ResponseData,
 *      signatureAlgorithm   AlgorithmIdentifier
 *      signature            BIT STRING,
 *      certs            [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 *
 *  ResponseData ::= SEQUENCE {
 *      version              [0] EXPLICIT Version DEFAULT v1,
 *      responderID              ResponderID,
 *      producedAt               GeneralizedTime,
 *      responses                SEQUENCE OF SingleResponse,
 *      responseExtensions   [1] EXPLICIT Extensions OPTIONAL }
 *
 *  ResponderID ::= CHOICE {
 *     byName               [1] Name,
 *     byKey                [2] KeyHash }
 *
 *  Version ::= INTEGER {  v1(0) }
 *
 *  KeyHash ::= OCTET STRING --SHA-1 hash of responder's public key
 *      -- (i.e., the SHA-1 hash of the value of the BIT STRING
 *      -- subjectPublicKey [excluding the tag, length, and number
 *      -- of unused bits] in the responder's certificate)
 *
 *  SingleResponse ::= SEQUENCE {
 *      certID                       CertID,
 *      certStatus                   CertStatus,
 *      thisUpdate                   GeneralizedTime,
 *      nextUpdate           [0]     EXPLICIT GeneralizedTime OPTIONAL,
 *      singleExtensions     [1]     EXPLICIT Extensions OPTIONAL }
 *
 *  CertStatus ::= CHOICE {
 *      good                [0]     IMPLICIT NULL,
 *      revoked             [1]     IMPLICIT RevokedInfo,
 *      unknown             [2]     IMPLICIT UnknownInfo }
 * </pre>
 */
public class OcspResponse extends Asn1Object implements  Encodable {

    /**
     * The response has valid confirmations.
     */
    public static int SUCCESSFUL = 0;

    /**
     * The request was invalid.
     */
    public static int MALFORMED_REQUEST = 1;

    /**
     * Internal error in the issuer.
     */
    public static int INTERNAL_ERROR = 2;

    /**
     * Try again later.
     */
    public static int TRY_LATER = 3;

    /**
     * The request must be signed.
     */
    public static int SIG_REQUIRED = 5;

    /**
     * The request is unauthorized.
     */
    public static int UNAUTHORIZED = 6;

    
    /**
     * The complete OCSP response structure.
     */
    private Asn1Sequence response;


    /**
     * The data section in the basic response to be signed.
     */
    private Asn1Sequence responseData;


    /**
     * The responder name, if the responder ID is given by name.
     */
    private DistinguishedName responderName;

    /**
     * The time when the response was generated.
     */
    private Asn1Time producedAt;


    /**
     * The certificate that signed this response, if found among the included certificates.
     */
    private X509Certificate2 signingCert;


    /**
     * The signature algorithm of the basic response.
     */
    private Asn1ObjectIdentifier signatureAlgorithmOid;

    
    /**
     * The raw binary data of the signature.
     */
    private byte[] signatureBytes;


    /**
     * The digest belonging to the signature algorithm.
     */
    private Digest digest;

    /**
     * The PSS parameters, if the signature algorithm is RSASSA-PSS.
     */
    private PssParameters pssParams;

    /**
     * The digest of the response data.
     */
    private byte[] tbsDigest;

    /**
     * The response status.
     */
    private Asn1Enumerated responseStatus;

    
    /**
     * The response type.
     */
    private Asn1ObjectIdentifier responseTypeOid;

    
    /**
     * The response bytes, or null if the response status is not successful.
     */
    private Asn1Sequence responseBytes;

    
    /**
     * The version of the response data (encoded value plus one).
     */
    private int version;

    
    /**
     * The tag of the responder ID: 1 by name, 2 by key hash.
     */
    private int responderIdType;
    
    
    /**
     * The responder key hash, if the responder ID is given by key.
     */
    private Asn1OctetString responderKeyHash;
    
    
    /**
     * The certificates included in the response.
     */
    private X509Certificate2[] certs;
    

    /**
     * The sequences of responses are contained herein.
     */
    private Asn1Sequence responses;
    
    /**
     * A list of extensions found in the response.
     */
    private Hashtable responseExtensions = new Hashtable();


	/**
	 * The basic OCSP response.
	 */
	private Asn1Sequence basicResponse;

	/**
	 * The parsed single responses.
	 */
	private SingleResponse[] singleResponses;


    /**
     * Wraps the bytes in a stream and passes them to the stream constructor, so parsing and error
     * handling are the same for both inputs.
     */
    public OcspResponse(byte[] encoded) throws ParseException, IOException {
        this(new ByteArrayInputStream(encoded));
    }

    public OcspResponse(InputStream in) throws ParseException, IOException {
        // The top-level element must be a SEQUENCE. Any other class ends in a ParseException at
        // offset 0, and no fields are set.
        Asn1Object decoded = Asn1Parser.parse(in);
        if (decoded instanceof Asn1Sequence) {
            this.response = (Asn1Sequence) decoded;
            parse(false);
        } else {
            throw new ParseException("Invalid OCSP resp class: " + decoded.getClass().getName(), 0);
        }
    }

    /**
     * If isBasicResponse is true, decoded is a BasicOCSPResponse and a successful OCSPResponse
     * envelope is built around it. If it is false, decoded is taken as a complete OCSPResponse.
     */
    public OcspResponse(Asn1Sequence decoded, boolean isBasicResponse) throws ParseException {
    	if (isBasicResponse) {
    		// Builds the envelope in the order the OCSPResponse grammar gives: status first, then
    		// responseBytes under context tag 0.
    		this.response = new Asn1Sequence(true);
    		this.responseStatus = new Asn1Enumerated(BigInteger.valueOf(SUCCESSFUL));
    		response.add(responseStatus);
    		responseBytes = new Asn1Sequence(true);
    		response.add(new Asn1TaggedObject(responseBytes, 0, false));
    		responseTypeOid = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OCSP_BASIC_RESPONSE);
    		responseBytes.add(responseTypeOid);
    		basicResponse = decoded;
    		// The octet string carries the basic response's encoding, so getEncoded and encode
    		// output the full envelope and not the bare basic response.
    		responseBytes.add(new Asn1OctetString(basicResponse.getEncoded()));
    	} else {
    		this.response = decoded;
    	}
        // When true is passed, parse skips envelope decoding, because responseStatus,
        // responseTypeOid, responseBytes and basicResponse are already set above.
        parse(isBasicResponse);
    }

    /**
     * Fills the parsed fields in grammar order: envelope, ResponseData, single responses, response
     * extensions, signature algorithm and digest, signature and certificates. Elements are read by
     * position and cast, so a structure that breaks the expected layout ends in a ParseException
     * or a ClassCastException.
     */
    private final void parse(boolean hasBasicResponse) throws ParseException {
    	if (!hasBasicResponse) {
    		// Cleared first, so that for a non-successful status responseBytes stays null and
    		// format prints only the status.
    		responseBytes = null;

    		this.responseStatus = (Asn1Enumerated) (response.get(0));
    		// For any status other than 0 parsing stops here. responseData, producedAt,
    		// singleResponses and the digest stay unset.
    		if (responseStatus.getValue().intValue() != 0) {
    			// Only a successful response carries response bytes.
    			return;
    		}

           	// Element 1 is the [0] EXPLICIT wrapper, and its inner object is the ResponseBytes
           	// sequence of type OID and octet string.
           	responseBytes = (Asn1Sequence) ((Asn1TaggedObject) response.get(1)).getObject();
               responseTypeOid = (Asn1ObjectIdentifier) responseBytes.get(0);

    			    	// Only the basic response type is accepted. Any other OID throws with the
    			    	// OID text in the message.
    			    	if (responseTypeOid.matches(Asn1ObjectIdentifier.OCSP_BASIC_RESPONSE)) {
    						// nop
    			    	} else {
    			    		throw new ParseException("OCSP response type must be basic, but is: "
    					    		+ (responseTypeOid.toString()), 0);
    			    	}

                // The octet string content is itself DER, so it is parsed a second time to get the
                // BasicOCSPResponse sequence.
                Asn1OctetString responseOctets = (Asn1OctetString) responseBytes.get(1);

                basicResponse = null;
                // The response octets contain the DER encoded basic response.
                try {
                	InputStream rin = new ByteArrayInputStream(responseOctets.getContent());
                	Asn1Object der = Asn1Parser.parse(rin);
                	if (der instanceof Asn1Sequence) {
                		basicResponse = (Asn1Sequence) der;
                	} else {
                		throw new ParseException(
                		"Invalid basic OCSP resp class: "
                				+ der.getClass().getName(),
                				0);
                	}
                } catch (IOException ex) {
                	// An I/O error while re-parsing the inner bytes turns into a ParseException at
                	// offset 0, so callers of this path see only ParseException.
                	throw new ParseException("OCSP response: error reading basic response: "
                				+ ex.getMessage(), 0);
                }
    	}

        // After ResponseData is taken from element 0 of the basic response, nextIndex becomes 1.
        // The same counter is then reused as the position inside ResponseData, where 1 is right
        // when a version element sits at 0.
        int nextIndex = 0;
        responseData = (Asn1Sequence) (basicResponse.get(nextIndex));
        nextIndex++;

        Asn1TaggedObject taggedObject = (Asn1TaggedObject) responseData.get(0);

        // The version is optional and explicitly tagged [0], so a tag 0 on the first element means
        // it is present.
        if (taggedObject.getTag() == 0) {
            // The stored version is the encoded value plus one: an encoded 0 (v1) gives 1.
            version = ((Asn1Integer) (taggedObject.getObject())).getValue().
                      intValue() +
                          1;
        } else {
            // With no version, the responder ID is element 0. So producedAt is at 1, responses at
            // 2 and extensions at 3, instead of 2, 3 and 4 when a version is present.
            nextIndex = 0;
            version = 1; // Default
        }

        Asn1TaggedObject taggedObjectResponderId = (Asn1TaggedObject)
            responseData.get(nextIndex);
        nextIndex++;
        // The tag chooses the CHOICE branch: 1 is a Name and 2 is a key-hash octet string. Any
        // other tag throws, so after parse responderIdType is always 1 or 2.
        responderIdType = taggedObjectResponderId.getTag();
        switch (responderIdType) {
            // Responder ID by name
        case 1:
            parseResponderName (taggedObjectResponderId);
            break;
        case 2:
            responderKeyHash = (Asn1OctetString) taggedObjectResponderId.getObject();
            break;
        default:
            throw new ParseException("OCSP responserID has unknown tag: " +
                                      taggedObjectResponderId.getTag(),
                                      0);
        }

        producedAt = (Asn1Time) responseData.get(nextIndex);
        nextIndex++;

        responses = (Asn1Sequence) (responseData.get(nextIndex));
        nextIndex++;
        // One SingleResponse is made per entry, in the same order, so singleResponses[i] always
        // belongs to responses.get(i). format relies on this pairing.
        singleResponses = new SingleResponse[responses.size()];

        for (int idx = 0; idx < responses.size(); idx++) {
            SingleResponse singleResponse = new SingleResponse();
            singleResponses[idx] = singleResponse;

            Asn1Sequence singleResponseSeq = (Asn1Sequence) (responses.get(idx));
            // CertID holds, by position, hashAlgorithm, issuerNameHash, issuerKeyHash and
            // serialNumber.
            Asn1Sequence certId = (Asn1Sequence) (singleResponseSeq.get(0));

            AlgorithmIdentifier certIdAI = new AlgorithmIdentifier(
                (Asn1Sequence)
                certId.get(0));
            Asn1OctetString issuerNameHash = (Asn1OctetString) (certId.get(1));
            Asn1OctetString issuerKeyHash = (Asn1OctetString) certId.get(2);
            Asn1Integer serialNumber = (Asn1Integer) (certId.get(3));
            try {
                singleResponse.setCertId(new CertId(certIdAI,
                    issuerNameHash.getContent(),
                    issuerKeyHash.getContent(),
                    serialNumber.getValue()));
            } catch (IOException e) {
                // An I/O error while building the CertId becomes a ParseException at offset 0.
                throw new ParseException("Cannot read OCSP-CertID " + e, 0);
            }

            Asn1TaggedObject certStatusTagged = (Asn1TaggedObject)
                (singleResponseSeq.get(1));
            // The context tag itself is stored as the status: 0 good, 1 revoked, 2 unknown.
            int certStatusTag = certStatusTagged.getTag();
            singleResponse.setStatus( certStatusTag);
            switch (certStatusTag) {
            case 0:
            	// 05 -> NULL
            	Asn1Object asn1Object = certStatusTagged.getImplicitObject(5);
            	    
            	  asn1Object = (Asn1Null) (asn1Object);
                break;
            case 1:
                // 16 is the universal SEQUENCE tag, so the content is read as RevokedInfo:
                // revocationTime first, then an optional tagged reason.
                Asn1Object ocspStatusObject = certStatusTagged.getImplicitObject(16);
                Asn1Sequence revokedInfo = (Asn1Sequence) ocspStatusObject;
                singleResponse.setRevocationTime(((Asn1Time) revokedInfo.get(0)).getDate());

                // The reason is read only when RevokedInfo has a second element. Otherwise it is
                // set to null, and SingleResponse then leaves out the reason block.
                if (revokedInfo.size() > 1) {
                    Asn1TaggedObject revocationReason = (Asn1TaggedObject)
                        (revokedInfo.get(1));
                    singleResponse.setRevocationReason(
                        new Integer(((Asn1Enumerated)
                                   (revocationReason.getObject())).getValue().intValue()));
                } else {
                    singleResponse.setRevocationReason(null);
                }
                break;
            case 2:

                // The unknown status carries an implicit NULL as well. It is checked by type only
                // and nothing is stored.
                ocspStatusObject = certStatusTagged.getImplicitObject(5);
                // 05 -> NULL
                ocspStatusObject = (Asn1Null) (ocspStatusObject);

                break;
            default:
                // Any status tag other than 0, 1 or 2 fails the whole response.
                throw new ParseException(
                    "OCSP response has unknown status: " +
                    certStatusTag,
                    0);
            }

            Asn1Time thisUpdate = (Asn1Time) (singleResponseSeq.get(2));
            singleResponse.setThisUpdate(thisUpdate);

            // Optional fields begin at element 3. They are matched by tag, not by position, so
            // extensions without a nextUpdate still land in case 1.
            int fieldIndex = 3;

            while (singleResponseSeq.size() > fieldIndex) {
                Asn1TaggedObject optionalSRField =
                    (Asn1TaggedObject) (singleResponseSeq.
                                                   get(fieldIndex));
                fieldIndex++;
                int tag = optionalSRField.getTag();
                Asn1Object optionalSRFieldValue = optionalSRField.getObject();

                switch (tag) {
                case 0:
                    Asn1Time nextUpdate = (Asn1Time) optionalSRFieldValue;
                    singleResponse.setNextUpdate(nextUpdate);
                    break;

                case 1:
                    Asn1Sequence singleResponseExtensions =
                        (Asn1Sequence) optionalSRFieldValue;
                    for (int seIdx = 0;
                         seIdx < singleResponseExtensions.size();
                         seIdx++) {
                        Asn1Sequence singleResponseExtension = (Asn1Sequence)
                            (singleResponseExtensions.get(seIdx));
                        
                        
                        try {
                            CertificateExtension cex = CertificateExtension.parse(
                                singleResponseExtension);

                            // Extensions are stored by their OID, so a second extension with the
                            // same OID replaces the first.
                            singleResponse.addExtension(cex.getExtensionId(), cex);
                        } catch (IOException e) {
                            // The error offset given here is the extension's index within
                            // singleExtensions.
                            throw new ParseException(
                                "Cannot parse single OCSP response " +
                                "extension:  " + e.getMessage(),
                                seIdx);

                        }
                    }
                    break;
                default:
                    // An optional field with a tag other than 0 or 1 throws, and the error offset
                    // is the index of the single response.
                    throw new ParseException(
                                "Unknown tag in single response: " + tag,
                                idx);

                }

            }
        }

        // Any element left after responses is taken as the [1] responseExtensions wrapper. Its tag
        // is not checked, only that it can be cast to a tagged object.
        if (nextIndex < responseData.size()) {
            // Extensions present

            taggedObject = (Asn1TaggedObject) (responseData.get(nextIndex));
            nextIndex++;
            Asn1Sequence singleResponseExtensions =
                (Asn1Sequence) (taggedObject.getObject());
            for (int seIdx = 0;
                 seIdx < singleResponseExtensions.size();
                 seIdx++) {
                Asn1Sequence singleResponseExtension = (Asn1Sequence)
                    (singleResponseExtensions.get(seIdx));
                try {
                    CertificateExtension cex = CertificateExtension.parse(
                        singleResponseExtension);

                    // Stored by extension OID, so duplicates overwrite one another. Any exception
                    // from parsing an extension, not only an I/O error, becomes a ParseException
                    // at that extension's index.
                    responseExtensions.put(cex.getExtensionId(), cex);
                } catch (Exception e) {
                    throw new ParseException(
                                "Cannot parse OCSP response " +
                                "extension:  " + e.getMessage(),
                                seIdx);

                }
            }
        }

        // Parse signature
        AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier((Asn1Sequence) (basicResponse.get(1)));

        // The signature algorithm is element 1 of the basic response. Its OID selects the digest
        // that computeTbsDigest will later use.
        signatureAlgorithmOid = signatureAlgorithm.getAlgorithm();

        if (signatureAlgorithmOid.matches
            (Asn1ObjectIdentifier.RSASSA_PSS)) {
            // For RSASSA-PSS the hash is not implied by the OID, so it is taken from the PSS
            // parameters and built through DigestFactory.
            pssParams = new PssParameters(
                (Asn1Sequence) signatureAlgorithm.getParameters(),
                null);
            digest = DigestFactory.create(pssParams.getHashAlgorithm());
        } else if (signatureAlgorithmOid.matches(Asn1ObjectIdentifier.SHA1_WITH_RSA)) {
            // Several OIDs share a digest. For example, SHA1_WITH_RSA, SHA1_SIGNATURE and
            // ECDSA_WITH_SHA1 all pick SHA-1, because only the hash part matters here.
            digest = new Sha1Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.MD5_SIGNATURE)) {
            digest = new Md5Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.SHA256_SIGNATURE)) {
            digest = new Sha256Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.SHA384_SIGNATURE)) {
            digest = new Sha384Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.SHA512_SIGNATURE)) {
            digest = new Sha512Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.SHA3_512_SIGNATURE)) {
            digest = new Sha3_512Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.SHA3_384_SIGNATURE)) {
            digest = new Sha3_384Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.SHA3_256_SIGNATURE)) {
            digest = new Sha3_256Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.SHA512_256_SIGNATURE)) {
            digest = new Sha512_256Digest();
        } else if (signatureAlgorithmOid.matches(Asn1ObjectIdentifier.MD2_SIGNATURE)) {
            digest = new Md2Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.RIPEMD160_SIGNATURE)) {
            digest = new Ripemd160Digest();
        } else if (signatureAlgorithmOid.matches(Asn1ObjectIdentifier.SHA1_SIGNATURE)) {
            digest = new Sha1Digest();
        } else if (signatureAlgorithmOid.matches(Asn1ObjectIdentifier.SHA224_SIGNATURE)) {
            digest = new Sha224Digest();
        } else if (signatureAlgorithmOid.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA1)) {
            digest = new Sha1Digest();
        } else if (
            signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.ECDSA_WITH_SHA512)) {
        	digest = new Sha512Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.ECDSA_WITH_MD5)) {
            digest = new Md5Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.ECDSA_WITH_SHA256)) {
            digest = new Sha256Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.ECDSA_WITH_SHA384)) {
            digest = new Sha384Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.ECDSA_WITH_SHA512_256)) {
            digest = new Sha512_256Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.ECDSA_WITH_SHA3_512)) {
            digest = new Sha3_512Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.ECDSA_WITH_SHA3_384)) {
            digest = new Sha3_384Digest();
        } else if (
             signatureAlgorithmOid.matches(
                 Asn1ObjectIdentifier.ECDSA_WITH_SHA3_256)) {
            digest = new Sha3_256Digest();
        } else {
            // Unknown response signature hash algorithm
            throw new ParseException("Unknown hash algorithm used by this "+
                                     "OCSP response: " +
                                     signatureAlgorithm.toString(),
                                     0);
        }

        // Precompute the digest of the response data
        tbsDigest = computeTbsDigest();

        // Element 2 of the basic response is the signature BIT STRING. Its bytes are kept as they
        // are for later verification.
        Asn1BitString ocspResponseSignature = (Asn1BitString) (basicResponse.
            get(2));
        signatureBytes = ocspResponseSignature.getBytes();

        // Certificates are optional element 3, wrapped in [0] EXPLICIT. With three elements, certs
        // stays null.
        if (basicResponse.size() > 3) {

            // Certificates are present
            Asn1TaggedObject certsTagged = (Asn1TaggedObject) (basicResponse.get(3));
            Asn1Sequence certSeq = (Asn1Sequence) certsTagged.getObject();
            // The signer is searched among the certificates in order. A later match replaces an
            // earlier one, so the last matching certificate wins.
            signingCert=null;
            LinkedList certList = new LinkedList();

            for (int idx = 0; idx < certSeq.size(); idx++) {
                X509Certificate2 responseCert = new X509Certificate2(
                    (Asn1Sequence)
                    (certSeq.get(idx)));
                certList.add(responseCert);
                // The match is by subject name when the responder is identified by name, and by
                // public-key hash when it is identified by key.
                if (responderName != null) {
                    if ((responseCert.getSubject()).equals(responderName)) {
                        signingCert = responseCert;
                    }
                } else if (responderKeyHash != null) {
                	// Responder given by key hash: compare it with the hash
                	// of the certificate's public key.
                	Sha1Digest keyDigest = new Sha1Digest();
                	// The SHA-1 of the certificate's encoded public key is compared byte for byte
                	// with the responder key hash. An exception during the comparison is only
                	// logged at debug level and leaves signingCert unchanged.
                	byte[] publicKeyBytes = responseCert.getEncodedPublicKey();
					keyDigest.update(publicKeyBytes);
                	try {
 					if (DnComparator.bytesEqual(
                			responderKeyHash.getContent(),
                			keyDigest.digest())) {
                	 signingCert = responseCert;
                	} 
    				} catch (Exception e) {
    					Log.log("OCSPKeyHashComp "+e, LogFormatter.DEBUG);
    				}
                } else {
                    // Reached only when neither a responder name nor a key hash was set. The
                    // default isSigningCertificate throws, so a subclass must override it for this
                    // path to finish.
                    if (isSigningCertificate(responseCert)) {
                        signingCert = responseCert;
                    }
                }
            }
            // Copies the list into an array in the same order in which the certificates appear in
            // the response.
            this.certs = new X509Certificate2[certList.size()];
            for (int idx = 0; idx < this.certs.length; idx++) {
                this.certs[idx] =
                    (X509Certificate2) certList.get(idx);
            }
        }
        if (null == signingCert) {
				// A missing signer only logs a warning. Parsing still finishes, and signingCert
				// stays null.
				Log.warn("This OCSP response does not "+
						"contain the signing certificate of this OCSP response.");
        }
    }

        // May be overridden.
    protected boolean isSigningCertificate(X509Certificate2 certificate) throws
        ParseException {
         // The base class cannot identify the signer on its own, so by default the call ends the
         // parse with a ParseException.
         throw new  ParseException("OCSPNoRespId", 0);
    }

    /**
     * Hashes the DER encoding of ResponseData, which is the signed part. It uses a fresh instance
     * from digest.newInstance, so the field's own digest state is never changed. This needs a
     * successful parse, because both responseData and digest are set only on that path.
     */
    public byte[] computeTbsDigest() {
        byte[] tbs = responseData.getEncoded();
        Digest d = digest.newInstance();
        d.update(tbs);
        return d.digest();
    }

    final void parseResponderName(Asn1TaggedObject taggedObj) throws
        ParseException {
        // The [1] wrapper's inner object is read as the Name sequence and turned into a
        // DistinguishedName.
        Asn1Sequence seq = (Asn1Sequence) (taggedObj.getObject());

        responderName = new DistinguishedName(seq);
    }


    @Override
    public byte[] getContent() throws IOException {
        // All Encodable methods delegate to the outer OCSPResponse sequence. For a wrapped basic
        // response, that is the envelope built in the constructor.
        return response.getContent();
    }


    @Override
    public void encode(OutputStream out) throws IOException {
        response.writeTo(out);
    }

    @Override
    public byte[] getEncoded() {
        return response.getEncoded();
    }

    @Override
    public long getEncodedLength() {
        return response.getEncodedLength();
    }

    @Override
    public long getContentLength() {
        return response.getContentLength();
    }


    public Date getProducedAt() {
        // producedAt is set only when the status is successful.
        return producedAt.getDate();
    }


    public DistinguishedName getResponderName() {
        return responderName;
    }


    public SingleResponse[] getSingleResponses() {
        // Returns the internal array itself, so changes made through it are seen by this object
        // and by format.
        return singleResponses;
    }

    @Override
    public String format(String indent, boolean includeIndent) throws ParseException
    {
        // Each indent level adds four spaces to the given indent. The numbered trailing comments
        // below mark the brace depth that each block opens or closes.
        String indent1 = indent + "    ";
        String indent2 = indent + "        ";
        String indent3 = indent + "            ";
        String indent4 = indent + "                ";
        String indent5 = indent + "                    ";
        String indent6 = indent + "                        ";
        String indent7 = indent + "                            ";
        String indent8 = indent + "                                ";
        StringBuffer sb = new StringBuffer();

        if (includeIndent)
            sb.append(indent);
        sb.append("{\n");

        sb.append(indent1 + "responseStatus = ");
        sb.append(getResponseStatusText() + "\n");

        // The whole ResponseBytes body is printed only for a successful response, which is the
        // case in which parse sets responseBytes.
        if (responseBytes != null) {
        sb.append(indent1 + "[responseBytes]\n");
        sb.append(indent1 + "{\n");
                                                                  // 1
        sb.append(indent2 + "responseType = ");
        sb.append(responseTypeOid.toString() + '\n');
        sb.append(indent2 + "response =\n");
        sb.append(indent2 + "{\n");
                                                                  // 2
        sb.append(indent3 + "tbsResponseData =\n");
        sb.append(indent3 + "{\n");
                                                                  // 3
        sb.append(indent4 + "version = " + version + '\n');
        sb.append(indent4 + "[responderID ");
        // Only tags 1 and 2 reach this point, since parse rejects other responder tags.
        switch (responderIdType) {
        case 1:sb.append("(name)]\n");
                 sb.append(indent4 + "{\n");
                                                                   // 4
                 sb.append(formatResponderName(indent5, true) + '\n');
                 sb.append(indent4 + "}\n");
                                                                   // 4
                 break;
        case 2:sb.append("(key)]\n");
                 sb.append(indent4 + "{\n");
                                                                   // 4
                 sb.append(responderKeyHash.toIndentedString(indent5, true) + '\n');
                 sb.append(indent4 + "}\n");
                                                                   // 4
                 break;
        }
        sb.append(indent4 + "producedAt = ");
        sb.append(producedAt.toString() + '\n');
        sb.append(indent4 + "responses =\n");
        sb.append(indent4 + "{\n");
                                                                  // 4
        for (int i = 0; i < responses.size(); i++) {
            sb.append(indent5 + "{\n");
                                                                  // 5
            Asn1Sequence singleResponse = (Asn1Sequence) (responses.get(i));
            Asn1Sequence certId = (Asn1Sequence) (singleResponse.get(0));
            sb.append(indent6 + "certID =\n");
            sb.append(indent6 + "{\n");
                                                                  // 6
            sb.append(indent7 + "hashAlgorithm =\n");
            sb.append(
                new AlgorithmIdentifier((Asn1Sequence) (certId.get(0))).
                              toIndentedString(indent7, true) + '\n');
            sb.append(indent7 + "issuerNameHash=\n");
            sb.append(certId.get(1).toIndentedString(indent8,
                true) + '\n');
            sb.append(indent7 + "issuerKeyHash=\n");
            sb.append(certId.get(2).toIndentedString(indent8,
                true) + '\n');
            sb.append(indent7 + "serialNumber=\n");
            sb.append(certId.get(3).toIndentedString(indent8,
                true) + '\n');
            sb.append(indent6 + "}\n");                           // 6
            sb.append(indent6 + "certStatus =\n");
            sb.append(singleResponses[i].toIndentedString(indent6, true));
            sb.append(indent6 + "\n");
            Asn1Time thisUpdate = (Asn1Time) (singleResponse.get(2));
            sb.append(indent6 + "thisUpdate = ");
            sb.append(thisUpdate.toString() + '\n');

            // Only element 3 is checked, and only tag 0 is printed as nextUpdate. When element 3
            // holds extensions, nothing is printed here, and the extensions appear under
            // singleExtensions.
            if (singleResponse.size() > 3) {
                Asn1TaggedObject optionalSRField =
                    (Asn1TaggedObject) (singleResponse.
                                                   get(3));
                if (optionalSRField.getTag() == 0) {
                    Asn1Time nextUpdate = (Asn1Time) optionalSRField.getObject();
                    sb.append(indent6 + "nextUpdate = ");
                    sb.append(nextUpdate.toString() + '\n');
                }
            }
            sb.append(indent6 + "singleExtensions =\n");
            sb.append(singleResponses[i].formatExtensions(indent6, true) + '\n');
            sb.append(indent5 + "}\n");
                                                                  // 5
        }
        sb.append(indent4 + "}\n");
                                                                  // 4
        if (responseExtensions.size() > 0) {                      //responseData -> tbsData

            // The extensions are listed in Hashtable enumeration order, which need not match their
            // order in the encoding.
            sb.append(indent4 + "[responseExtensions]\n");
            sb.append(indent4 + "{\n");                           // 5
            for (Enumeration e = responseExtensions.elements();
                 e.hasMoreElements();) {
                CertificateExtension cex = (CertificateExtension) (e.
                    nextElement());
                sb.append(cex.getExtensionId().toIndentedString(indent5,
                                    true));
                sb.append(" = ");
                sb.append(cex.toIndentedString(indent5, false) + '\n');
            }
            sb.append(indent4 + "}\n");
        }                                                         //tbsData
        sb.append(indent3 + "}\n");
                                                                  // 3
        sb.append(indent3 + "signatureAlgorithm =\n");
        // The algorithm identifier is decoded again from the raw basic response instead of being
        // taken from the stored OID, so its parameters are printed as well.
        sb.append(
            new AlgorithmIdentifier((Asn1Sequence) (basicResponse.get(
                1))).
                toIndentedString(indent3, true) + '\n');
        sb.append(indent3 + "signature =\n");
        sb.append(indent3 + "{\n");
                                                                  // 3
        sb.append(((Asn1BitString) (basicResponse.get(2))).toIndentedString(indent4,
            true)                                                 // basic.signature
                + '\n');
        sb.append(indent3 + "}\n");
                                                                  // 3
        if (this.certs != null) {
            // This block is printed only when parse found certificates, that is, when the basic
            // response had a fourth element.
            sb.append(indent3 + "[certs]\n");
            sb.append(indent3 + "{\n");                           // 3
            for (int i = 0; i < certs.length; i++) {
                sb.append(certs[i].toIndentedString(indent4, true) + '\n');
            }
            sb.append(indent3 + "}\n");
                                                                  // 3
        }
        sb.append(indent2 + "}\n");
                                                                  // 2
        sb.append(indent1 + "}\n");
                                                                  // 1
        }
        // The closing brace goes at the caller's indent level, matching the opening brace.
        sb.append(indent);
        sb.append("}");

        return sb.toString();
    }

    public String formatResponderName(String indent, boolean includeIndent)  throws ParseException
    {
        // format calls this only for responder type 1. For a key-hash responder, responderName is
        // null.
        return getResponderName().toIndentedString(indent, includeIndent);
    }


    public String getResponseStatusText() {
    	// Uses the same numbers as the status constants. Value 4 and any undefined value fall
    	// through to "unknown".
    	int status = responseStatus.getValue().intValue();

        String result = null;
        switch (status) {
        case 0:
            result = "successful";
            break;
        case 1:
            result = "malformed request";
            break;
        case 2:
            result = "internal error in issuer";
            break;
        case 3:
            result = "try again later";
            break;
        case 5:
            result = "must sign the request";
            break;
        case 6:
            result = "request unauthorized";
            break;
        default:
            result = "unknown";
            break;
        }
        return result;
    }
}
