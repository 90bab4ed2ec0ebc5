package welroren.secsignerext;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

public abstract class AttributeCertificateBase extends Asn1Object implements Comparable, Encodable
{
    /**
     * The digest algorithm of the signature.
     */
	protected Digest digest;
	protected boolean hasSignatureAlgParameters = true;
    protected BigInteger version;
    protected BigInteger serialNumber;
    protected Asn1Time notAfter;
    protected Asn1Time notBefore;
    private Date verificationDate;

    /**
     * The index of this certificate in a certificate path.
     */
    private Integer pathIndex;
    
    /**
     * The signature of the certificate in binary form.
     */
    protected byte[] signature;

    protected DistinguishedName issuer;


    /**
     * X509v3 extensions. Extensions are defines in the X.509 v3 format.
     * They extends the X.509 v2 format by standard and non-standard
     * attributes. Every extension has a unique ID called object identifier (OID)
     * which may be registered by an organization. Note that the list may be
     * empty.
     */
    protected LinkedList<CertificateExtension> extensions;
	
    /** Signature algorithm. (Read-only.) */
    protected Asn1ObjectIdentifier signatureAlgorithm;
    
    /**
     * The number of bits in the signing key.
     */
    private int signatureBits = -1;
	protected PssParameters pssParams;

    /**
     * Returns the certificate issuer.
     *
     * @return The certificate issuer.
     */
    public DistinguishedName getIssuer()
    {
        return issuer;
    }
    /**
     * Returns the certificate serial number.
     *
     * @return The certificate serial number.
     */
    public BigInteger getSerialNumber()
    {
        return serialNumber;
    }

    /**
     * Returns the end time for the certificate validity.
     *
     * @return The end time.
     */
    public Date getNotAfter()
    {
        return notAfter.getDate();
    }
    /**
     * Returns the start time for the certificate validity.
     *
     * @return The start time.
     */
    public Date getNotBefore()
    {
        return notBefore.getDate();
    }
    /**
     * @return the verificationDate
     */
    public Date getVerificationDate() {
    	return verificationDate;
	}
	/**
	 * @param verificationDate the verificationDate to set
	 */
	public void setVerificationDate(Date verificationDate) {
		this.verificationDate = verificationDate;
	}
	/**
	 * Returns the digest of the to-be-signed part of this certificate.
	 * @return The digest.
     * @throws IOException 
	 */
	public abstract byte[] getTbsDigest() throws IOException;
	/**
	 * @return the pathIndex
	 */
	public Integer getPathIndex() {
		return pathIndex;
	}
	/**
	 * @param pathIndex the pathIndex to set
	 */
	public void setPathIndex(Integer pathIndex) {
		this.pathIndex = pathIndex;
	}

	/**
     * Returns the extensions with the given ID.
     *
     * @param oid ID for attribute to return.
     * @return The attribute(s).
     */
	public abstract CertificateExtension[] getAttributes(Asn1ObjectIdentifier oid);
	
	public boolean hasIdentityAttributes()
	{
		CertificateExtension[] attributes = getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.IDENTITY_ATTRIBUTE));
		boolean isId = (null != attributes && attributes.length > 0);
		
		attributes = getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.EXEMPTION_EXTENSION));
		boolean hasExemptionExtension = (null != attributes && attributes.length > 0);
		
		return isId || hasExemptionExtension;
	}
	
	/**
	 * Checks whether an extension or a certificate policy marks this
	 * certificate as exempt from revocation checking.
	 * 
	 * @return True if the certificate is exempt and false otherwise.
	 */
	public boolean isExemptFromRevocation() {
		CertificateExtension[] ext = getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.EXEMPTION_EXTENSION));
		if (ext != null && ext.length > 0) {
			ExtensionSequence exemption = (ExtensionSequence) ext[0];
			if (exemption.hasSpecialOid()) {
				return true;
			}
		}
		
		CertificateExtension[] policies = getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.CERTIFICATE_POLICIES));
        if (policies != null && policies.length > 0) {
        	CertificatePoliciesExtension p = (CertificatePoliciesExtension)policies[0];
        	if (p.hasAnyPolicy()) {
        		return true;
        	}
        }
       
   	
		return false;
	}

	/**
     * Verifies the signature of this certificate with the public key
     * of the given issuer certificate.
     *
     * @param caCert The certificate that issued this certificate.
     * @return A 'true' if the signature is valid. A 'false'
     *         is returned otherwise.
     * @throws IOException  If the signed data could not be encoded.
     * @throws CertVerificationException If we tries to verify a certificate with an unsupported
     * 																	 signature algorithm.
     * @throws ParseException If the signature could not be decoded or checked.
     */
    public boolean verifySignature(X509Certificate2 caCert) throws IOException, CertVerificationException, ParseException
    {
    	SignaturePadding padding = null;
    	
    	boolean hasPss = signatureAlgorithm.matches(Asn1ObjectIdentifier.RSASSA_PSS);
    	if (hasPss) {
			padding = new PssPadding();
    	}

    	SignatureVerifier verifier;
        boolean sigOK;
        byte[] digest = getTbsDigest();     

        boolean hasRsaPkcs = signatureAlgorithm.matches(Asn1ObjectIdentifier.RSA_ENCRYPTION) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA3_512_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA3_384_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA1_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.RSA_SIGNATURE) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.MD5_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA256_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA384_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA512_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.MD2_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA512_224_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA512_256_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA3_256_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA224_WITH_RSA) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.RIPEMD160_WITH_RSA);
    	
		if (hasRsaPkcs) {
			padding = new Pkcs1Padding();
		}

        int moduloBits = -1;
        if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_SIGNATURE) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA512) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA224) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_MD5) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA256) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA384) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_MD2) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA512_224) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA512_256) ||
        		signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA3_256)) {

        	// ECDSA X9.62
        	// The signature is encoded in ASN.1
        	Asn1Sequence sigDerTree = (Asn1Sequence) Asn1Parser.decode(signature);
        	EcPoint pk = caCert.getEcKey();
        	moduloBits = pk.getKeyBits();
        	signatureBits = pk.getDomain().getOrder().bitLength();
        	try {
				EcdsaVerifier ecdsa = new EcdsaVerifier(pk.getDomain());
				verifier = ecdsa; 
				sigOK = ecdsa.verify(sigDerTree, digest, pk);
			} catch (Exception e) {
				throw new ParseException("ECDSA X9.62 cert verify: " + e.toString(), 0);
			}
		}
		else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.PLAIN_ECDSA_SHA1) ||
				signatureAlgorithm.matches(Asn1ObjectIdentifier.PLAIN_ECDSA_SHA224) ||
				signatureAlgorithm.matches(Asn1ObjectIdentifier.PLAIN_ECDSA_SHA256) ||
				signatureAlgorithm.matches(Asn1ObjectIdentifier.PLAIN_ECDSA_SHA384) ||
				signatureAlgorithm.matches(Asn1ObjectIdentifier.PLAIN_ECDSA_SHA512) ||
				signatureAlgorithm.matches(Asn1ObjectIdentifier.PLAIN_ECDSA_SHA3_224) ||
				signatureAlgorithm.matches(Asn1ObjectIdentifier.PLAIN_ECDSA_SHA3_256) ||
				signatureAlgorithm.matches(Asn1ObjectIdentifier.PLAIN_ECDSA_SHA3_384) ||
				signatureAlgorithm.matches(Asn1ObjectIdentifier.PLAIN_ECDSA_SHA3_512) ||
				signatureAlgorithm.matches(Asn1ObjectIdentifier.PLAIN_ECDSA_RIPEMD160)) {
			// The signature is the plain concatenation of r and s.
			EcPoint pk = caCert.getEcKey();
			moduloBits = pk.getKeyBits();
        	signatureBits = pk.getDomain().getOrder().bitLength();

			int orderOctets = moduloBits / 8;
			if(moduloBits / 4 != signature.length)
				throw new ParseException("Plain ECDSA cert signature has wrong length " + HexUtil.toHex(signature), 0);

			byte[] rbytes = new byte[orderOctets];
			System.arraycopy(signature, 0, rbytes, 0, orderOctets);
			BigInteger r = new BigInteger(1, rbytes);

			byte[] sbytes = new byte[orderOctets];
			System.arraycopy(signature, orderOctets, sbytes, 0, orderOctets);
			BigInteger s = new BigInteger(1, sbytes);
			
			try {
				EcdsaVerifier verifyEcdsa = new EcdsaVerifier(pk.getDomain());
				verifier = verifyEcdsa;
				sigOK = verifyEcdsa.verify(r, s, digest, pk);
			} catch (Exception e) {
				throw new ParseException("ECDSA plain cert verify: " + e.toString(), 0);
			}
		} else {
			// Assume RSA signature
			if (!hasPss && !hasRsaPkcs) {
				// Reject unknown algorithms instead of trying RSA verification.
				String algorithm = signatureAlgorithm.toString(); 
				throw new CertPathException("Unsupported cert signature alg: " + algorithm, algorithm);
			}

			verifier = new RsaVerifier();
			
			int saltLength = 0;
			if (hasPss) {
				saltLength = pssParams.getSaltLength();
				Log.debug("Validating a RSA PSS certificate signature with hash alg=" + this.digest.getAlgorithmName() + " and salt length=" + saltLength + ".");
			}
        	RsaKeyParams pk = new RsaKeyParams(new BigInteger(1, caCert.getModulus()), new BigInteger(1, caCert.getPublicExponent()));
			signatureBits = caCert.getModulusLength() << 3;
			sigOK = RsaVerifier.verify(	signature, 
									digest, 
									saltLength, 
									this.digest.getHashId(), 
									pk );
		}

        if (! sigOK) {
        	byte[] pk = caCert.getEncodedPublicKey();
        	Log.error("Certificate verify failed. Sig=" + HexUtil.toHex(signature) + ", tbsRespHash=" + HexUtil.toHex(digest) + ", pub key=" + HexUtil.toHex(pk));
        }

        Date verificationDate = null;
        boolean trustAnchor = false;
        Vector policyOids = null;
        Date notBeforeDate = notBefore.getDate();
        boolean isLeafCert = true;
        this.digest.checkDates(	verificationDate, 
    							notBeforeDate, 
    							isLeafCert, 
    							-1, 
    							-1, 
    							trustAnchor, 
    							policyOids );
        if (padding != null) {
        	padding.checkDates(verificationDate, notBeforeDate, isLeafCert, -1, -1, trustAnchor, policyOids);
        }
        verifier.checkDates( verificationDate, notBeforeDate, isLeafCert, signatureBits, moduloBits, trustAnchor, policyOids );

        return sigOK;
    }
    
    /**
     * Get the DER parsed tree.
     * @return Our current DER tree.
     * @throws IOException.
     */
    protected abstract Asn1Sequence getSequence() throws IOException;

    /**
     * Get the DER encoded certificate.
     * @return The DER encoded tree.
     */
	@Override
	public byte[] getEncoded() throws IOException {
		return getSequence().getEncoded();
	}

    /**
     * Returns the encoded length of the DER tree.
     */
	@Override
	public long getEncodedLength() {
		try {
		return getSequence().getEncodedLength();
		} catch (IOException e) {
			Log.exception(e);
			throw new IllegalArgumentException("cert.gvdl " + e.getMessage());
		}
	}

    /**
     * Returns the encoded offset of the DER tree.
     */
	@Override
	public long getHeaderLength() {
		try {
		return getSequence().getEncodedOffset();
		} catch (IOException e) {
			Log.exception(e);
			throw new IllegalArgumentException("cert.gdl " + e.getMessage());
		}
	}

    /**
     * Compares this certificate with an object in certificate
     * serial number/issuer name order.
     * @param obj The object to compare with.
     * @return An integer value as defined by the Comparable interface.
     */
    public int compareTo(Object obj)
    {
        AttributeCertificateBase rhs = (AttributeCertificateBase)obj;
        int diff = serialNumber.compareTo(rhs.serialNumber);
        return 0 != diff ? diff : issuer.compareTo(rhs.issuer);
    }

	@Override
	public boolean equals(Object obj) {
		return 0 == compareTo(obj);
	}

	@Override
	public int hashCode() {
		// Calculate the hash code.
    	return serialNumber.intValue();
	}
}
