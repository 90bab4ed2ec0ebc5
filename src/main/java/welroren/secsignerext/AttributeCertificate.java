package welroren.secsignerext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

// Version ::= INTEGER v1 or v2.
// AttributeCertificateInfo ::= SEQUENCE {
//   version                  Version,
//   holder                	  Holder,
//   issuer                 AttCertIssuer,
//   signature              AlgorithmIdentifier,
//   serialNumber           INTEGER,
//   attrCertValidityPeriod AttCertValidityPeriod,
//   attributes             SEQUENCE OF Attribute,
//   issuerUniqueID         UniqueIdentifier OPTIONAL,
//   extensions             Extensions OPTIONAL,
//   signatureAlg           AlgorithmIdentifier,
//   signatureValue         BIT STRING
//}
//
//  AttCertIssuer ::= CHOICE {
//   v1Form                 GeneralNames ,  -- MUST NOT be used in this
//                           -- profile
//   v2Form                 [0] V2Form       -- v2 only
//}


//  V2Form ::= SEQUENCE {
//   issuerName             GeneralNames  OPTIONAL,
//   baseCertificateID      [0] IssuerSerial  OPTIONAL,
//   objectDigestInfo       [1] ObjectDigestInfo  OPTIONAL
//   -- issuerName MUST be present in this profile
//   -- baseCertificateID and objectDigestInfo MUST NOT
//   -- be present in this profile
//}
// IssuerSerial  ::=  SEQUENCE {
//           issuer         GeneralNames,
//           serial         CertificateSerialNumber,
//           issuerUid      UniqueIdentifier OPTIONAL
// }
//  CertificateSerialNumber  ::=  INTEGER
// UniqueIdentifier  ::=  BIT STRING

// Extension  ::=  SEQUENCE  {
//   extnID  OBJECT IDENTIFIER,
//   critical  BOOLEAN DEFAULT FALSE,
//   extnValue  OCTET STRING
// }

// Extensions  ::=  SEQUENCE SIZE (1..MAX) OF Extension

// Holder ::= SEQUENCE {
//    baseCertificateID   [0] IssuerSerial OPTIONAL,
//              -- the issuer and serial number of
//              -- the holder's Public Key Certificate
//    entityName      [1] GeneralNames OPTIONAL,
//              -- the name of the claimant or role
//    objectDigestInfo    [2] ObjectDigestInfo OPTIONAL
//              -- used to directly authenticate the holder,
//              -- for example, an executable
// }

// ObjectDigestInfo  ::=  SEQUENCE {
//       digestedObjectType  ENUMERATED {
//               publicKey            (0),
//               publicKeyCert        (1),
//               otherObjectTypes     (2) },
//              -- otherObjectTypes MUST NOT
//              -- be used in this profile
//       otherObjectTypeID   OBJECT IDENTIFIER OPTIONAL,
//       digestAlgorithm     AlgorithmIdentifier,
//       objectDigest        BIT STRING
// }

//           AttCertValidityPeriod  ::= SEQUENCE {
//                notBeforeTime  GeneralizedTime,
//                notAfterTime   GeneralizedTime
//           }

//  Attribute  ::=  SEQUENCE {
//               type     OBJECT IDENTIFIER,
//               values   SET OF AttributeValue
//    	}
//      AttributeValue ::= ANY DEFINED BY type
//
//     AlgorithmIdentifier  ::=  SEQUENCE  {
//        algorithm               OBJECT IDENTIFIER,
//        parameters              ANY DEFINED BY algorithm OPTIONAL  }

/**
 * A X.509V2 Attribute Certificate.
 */
public class AttributeCertificate extends AttributeCertificateBase {
    private HashMap<Asn1ObjectIdentifier, CertificateExtension[]> attributes;

    /**
     * The issuer names of the base certificate, if the holder
     * refers to a base certificate.
     */
    private DistinguishedName baseCertIssuer;
    private BigInteger baseCertSerialNumber; // if the holder refers to a base certificate
    private Vector<GeneralName> entityNames; // if the holder is given by entity names
    private byte[] objectDigest; // if the holder is given by an object digest
    private Asn1ObjectIdentifier digestAlgorithm; // if the holder is given by an object digest
    private Asn1Sequence certificateSequence;
    private Asn1Sequence attributeCertificateInfo;
    private PssParameters pssParameters;
    private String attributesString;
    
    /**
     * Creates a certificate based on the ASN.1 tree in its
     * DER encoded form. 
     * 
     * @param derData The DER encoded certificate.
     * @throws ParseException If it is not a certificate.
     * @throws IOException 
     */
    public AttributeCertificate(byte[] derData) throws ParseException, IOException {
    	this( new ByteArrayInputStream(derData));
    }

    /**
     * Creates a certificate based on the ASN.1 tree in its
     * DER encoded form read from the specified stream. 
     * 
     * @param is The DER encoded certificate stream.
     * @throws ParseException If it is not a certificate.
     * @throws IOException 
     */
    public AttributeCertificate(InputStream is) throws ParseException, IOException {
        Asn1Object tree = Asn1Parser.readObject(is);
        if (tree instanceof Asn1Sequence == false) {
        	throw new ParseException("Invalid attrCert class: " + tree.getClass().getName(), 0);
        }
        	
        this.certificateSequence = (Asn1Sequence) tree;
        attributes = new HashMap<Asn1ObjectIdentifier, CertificateExtension[]>();
        parse();
    }

    public AttributeCertificate(Asn1Sequence asn1Sequence) throws ParseException {
    	certificateSequence = asn1Sequence;
        attributes = new HashMap<Asn1ObjectIdentifier, CertificateExtension[]>();
        parse();
    }

    @Override
    protected Asn1Sequence getSequence() {
    	return certificateSequence;
    }
    
    /**
     * Parses the attribute certificate from its ASN.1 tree.
     */
    protected synchronized void parse() throws ParseException {
    	// The certificate may be preceded by a content type OID.
		Asn1Object cert = certificateSequence.get(0);
		if (cert instanceof Asn1ObjectIdentifier) {
			Asn1ObjectIdentifier contentObjId = (Asn1ObjectIdentifier)cert;
			if (contentObjId.matches(Asn1ObjectIdentifier.ATTR_CERT_CONTENT_TYPE)) {
				certificateSequence = (Asn1Sequence)certificateSequence.get(1);
			}
		}

		attributeCertificateInfo = (Asn1Sequence)certificateSequence.get(0);
		// Version is optional
		int idx = 0;
        Asn1Object versionInt = attributeCertificateInfo.get(idx);
        byte [] zeroVers = { 0 }; // Default version is v0
        
        version = new BigInteger(zeroVers);
        if (versionInt instanceof Asn1Integer) {
        	idx++;
        	version = ((Asn1Integer)versionInt).getBigInteger();
        }
        
        // Holder
        Asn1Object subject = attributeCertificateInfo.get(idx++);
        if (version.intValue() == 1) {
        	Asn1Sequence subjectSet = (Asn1Sequence)subject;
        	for (int i = 0; i < subjectSet.size(); i++) {
        		parseSubject((Asn1TaggedObject)subjectSet.get(i));
        	}
        } else {
        	parseSubject((Asn1TaggedObject)subject);
        }
        
        // Issuer, either tagged (v2Form) or a plain sequence
        Asn1Object issuer = attributeCertificateInfo.get(idx++);
        if (issuer instanceof Asn1TaggedObject) {
        	Asn1Sequence element = (Asn1Sequence)((Asn1TaggedObject) issuer).getImplicit(16);
        	for (int i = 0; i < element.size(); i++) {
        		Asn1Object curElement = element.get(i);
        		if (curElement instanceof Asn1TaggedObject) {
        			Asn1TaggedObject taggedObject = (Asn1TaggedObject)curElement;
        			throw new ParseException("attrCert issuer V2 tag " + taggedObject.getTagNumber(), 0);
        		}
        		else {
        			parseIssuer((Asn1Sequence)curElement);
        		}
        	}
        } else {
        	parseIssuer((Asn1Sequence)issuer);
        }
        
        AlgorithmIdentifier tbsAlgUse = new AlgorithmIdentifier((Asn1Sequence)attributeCertificateInfo.get(idx++));
        if (tbsAlgUse.getAlgorithm().matches(Asn1ObjectIdentifier.RSASSA_PSS)) {
        	pssParameters = new PssParameters((Asn1Sequence)tbsAlgUse.getParameters(), null);
        }
        
        serialNumber = ((Asn1Integer)attributeCertificateInfo.get(idx++)).getBigInteger();
        Asn1Sequence valSeq = (Asn1Sequence)attributeCertificateInfo.get(idx++);
        notBefore = (Asn1Time)valSeq.get(0);
        notAfter = (Asn1Time)valSeq.get(1);

        // Parse the attributes
        Asn1Sequence attrSeq = (Asn1Sequence) attributeCertificateInfo.get(idx++);
        this.attributes = parseAttributes(attrSeq);
        this.attributesString = AttributeCertificate.attributesToString(this.attributes);
 
        // Parse the X509 v3 extensions
        extensions = new LinkedList<CertificateExtension>();
        for(; idx < attributeCertificateInfo.size(); idx++) {
        	Asn1Object extensionsObject = attributeCertificateInfo.get(idx);
        	if (extensionsObject instanceof Asn1Sequence == false) {
            	throw new ParseException("attrUniqueId", 0);
        	}
        	Asn1Sequence extensionsSequence = (Asn1Sequence)extensionsObject;
        	// The sequence may contain more than one extension.
	        for(int i = 0; i < extensionsSequence.size(); i++) {
	            Asn1Sequence next = (Asn1Sequence) extensionsSequence.get(i);
	            
	            CertificateExtension xtn;
				try {
					xtn = CertificateExtension.parse(next);
				} catch (IOException e) {
					throw new ParseException("Cannot parse attrCert ext:  " + e.getMessage(), idx);
				}
				extensions.add(xtn);
	        }
        }

        // Parse signature
        AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier((Asn1Sequence)certificateSequence.get(1));
        signatureAlgorithm = algorithmIdentifier.getAlgorithm();
        hasSignatureAlgParameters = algorithmIdentifier.getSize() > 1;
        if (signatureAlgorithm.matches(Asn1ObjectIdentifier.RSASSA_PSS)) {
        	if (null == this.pssParameters) {
        		throw new ParseException("Found RSA-PSS parameters in the signature algorithm of the certificate but not in TBSCertificate.", 0);
        	} else {
            	Asn1ObjectIdentifier pssHashAlg = this.pssParameters.getHashAlgorithm();
        		pssParams = new PssParameters((Asn1Sequence)algorithmIdentifier.getParameters(), pssHashAlg);
        		digest = DigestFactory.create(pssParams.getHashAlgorithm());
        	}
        } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA1_WITH_RSA)) {
        	digest = new Sha1Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.MD5_WITH_RSA)) {
        	digest = new Md5Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA256_WITH_RSA)) {
        	digest = new Sha256Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA384_WITH_RSA)) {
        	digest = new Sha384Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA512_WITH_RSA)) {
        	digest = new Sha512Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA512_224_WITH_RSA)) {
        	digest = new Sha512_224Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA512_256_WITH_RSA)) {
        	digest = new Sha512_256Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA3_256_WITH_RSA)) {
        	digest = new Sha3_256Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.MD2_WITH_RSA)) {
        	digest = new Md2Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.RIPEMD160_WITH_RSA)) {
        	digest = new Ripemd160Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA3_384_WITH_RSA)) {
        	digest = new Sha3_384Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA3_512_WITH_RSA)) {
        	digest = new Sha3_512Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA224_WITH_RSA)) {
        	digest = new Sha224Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA512)) {
        	digest = new Sha512Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_MD5)) {
        	digest = new Md5Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA256)) {
        	digest = new Sha256Digest();
        }
        else if(signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA384)) {
        	digest = new Sha384Digest();
        }
        else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_MD2)) {
        	digest = new Md2Digest();
        }
        else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA512_224)) {
        	digest = new Sha512_224Digest();
        }
        else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA512_256)) {
        	digest = new Sha512_256Digest();
        }
        else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA3_256)) {
        	digest = new Sha3_256Digest();
        }
        else {
        	throw new ParseException("Unknown hash algorithm used by this attribute certificate: " + algorithmIdentifier.toString(), 0);
        }

        Asn1BitString  asn1BitString = (Asn1BitString )certificateSequence.get(2);
        signature = asn1BitString.getBytes();
    }
    
    private final void parseSubject(Asn1TaggedObject sourceObject) throws ParseException {
        // Subject
        switch (sourceObject.getTagNumber()) {
        case 0:
			// Base certificate ID
        	Asn1Sequence seq = (Asn1Sequence) sourceObject.getImplicit(16);
        	if (seq.size() < 2) {
        		// The issuer serial is wrapped in a further sequence
        		seq = (Asn1Sequence) sourceObject.getObject();
        	}
			Asn1TaggedObject refObj = (Asn1TaggedObject)((Asn1Sequence) seq.get(0)).get(0);
			switch(refObj.getTagNumber()) {
            case 0:
                Asn1Sequence directoryNames = (Asn1Sequence) refObj.getImplicit(16);
				Asn1ObjectIdentifier oid = (Asn1ObjectIdentifier)directoryNames.get(0);
				if(oid.matches(Asn1ObjectIdentifier.OTHER_NAME_DIRECTORY_NAME)) {
					Asn1TaggedObject taggedRfc822Name = (Asn1TaggedObject)directoryNames.get(1);
					Asn1Sequence taggedRfc822NameSequence = (Asn1Sequence) taggedRfc822Name.getImplicit(16);
					Asn1Sequence rfc822Name = (Asn1Sequence)taggedRfc822NameSequence.get(0);
					baseCertIssuer = new DistinguishedName(rfc822Name);
				}
				else {
					throw new ParseException("Found unknown type " + oid.toString() + " in base cert issuer other name", 0);
				}
				break;
            case 4:
				try {
					Asn1Sequence directoryName = (Asn1Sequence) refObj.getObject();
					baseCertIssuer = new DistinguishedName(directoryName);
				} catch (Exception e) {
					// Fall back to implicit tagging
					Asn1Sequence directoryName = (Asn1Sequence) refObj.getImplicit(16);
					baseCertIssuer = new DistinguishedName(directoryName);
				}
				break;
            default:
				break;
			}
			// The issuer serial
			Asn1Integer refNo = (Asn1Integer)seq.get(1);
			baseCertSerialNumber = refNo.getBigInteger();
			
            break;
        case 1:
        	// Use of entity names
            Asn1Sequence entities = (Asn1Sequence) sourceObject.getImplicit(16);
        	entityNames = new Vector<GeneralName>();
        	for (int i = 0; i < entities.size(); i++) {
            	Asn1TaggedObject reference = (Asn1TaggedObject)entities.get(i);
            	GeneralName entityName = new GeneralName(reference);
            	entityNames.add(entityName);
            }
            break;
        case 2:
        	Asn1Sequence objDigestInfo = (Asn1Sequence) sourceObject.getImplicit(16);
        	// 1: otherObjectTypeID   OBJECT IDENTIFIER OPTIONAL
        	int startIdxDigestAlgId = 1;
        	if (objDigestInfo.get(1) instanceof Asn1ObjectIdentifier) {
        		startIdxDigestAlgId++;
        	}
        	
        	Asn1Sequence digestAlgIdSeq =  (Asn1Sequence)objDigestInfo.get(startIdxDigestAlgId++);
    		digestAlgorithm = (Asn1ObjectIdentifier) digestAlgIdSeq.get(0);

    		Asn1BitString objectDigestDer = (Asn1BitString)objDigestInfo.get(startIdxDigestAlgId);
        	objectDigest = objectDigestDer.getBytes();
            break;
        default:
        	throw new ParseException("Found tag " + sourceObject.getTagNumber() + " in AttributeCertificateInfo.subject. " +
        			"But only 0, 1 and 2 are allowed.", 0);
		}
    }
    
    private final void parseIssuer(Asn1Sequence issuer) throws ParseException {
    	for (int i = 0; i < issuer.size(); i++) {
			Asn1TaggedObject next = (Asn1TaggedObject)issuer.get(i);
			GeneralName generalName = new GeneralName(next);
			this.issuer = generalName.getDirectoryName();
    	}
    }
    
    /**
     * Returns the attributes and extensions with the given ID.
     *
     * @param oid ID of the attributes and extensions to return.
     * @return The attribute value(s) and extension(s), or null if there are none.
     */
    @Override
    public CertificateExtension[] getAttributes(Asn1ObjectIdentifier oid) {
		LinkedList<CertificateExtension> matching = new LinkedList<CertificateExtension>();
		if (attributes.containsKey(oid)) {
			matching.addAll(Arrays.asList(attributes.get(oid)));
		}
		for(CertificateExtension atts : extensions){
			if(atts.getExtensionId().equals(oid)) {
				matching.add(atts);
			}
		}
		return matching.isEmpty() ? null : matching.toArray(new CertificateExtension[matching.size()]);
	}

    /**
     * Returns the full string of the attributes of the certificate.
     *
     * @return The attributes.
     */
    public String getAttributesString() {
        return attributesString;
    }
    
    /**
     * Returns the whole certificate encoded in DER format (X.509).
     *
     * @return The encoded certificate.
     */
    @Override
    public byte[] toByteArray() {
        return certificateSequence.getEncoded2();
    }

    /**
     * Writes the whole certificate encoded in DER format (X.509)
     * to the specified stream.
     */
    @Override
    public void encode(OutputStream out) throws IOException {
       	certificateSequence.writeTo(out);
    }

    @Override
    public byte[] getTbsDigest() throws IOException {
        byte[] responseData = attributeCertificateInfo.getEncoded2();
        Digest messageDigest = this.digest.newInstance();
        messageDigest.update(responseData);

        return messageDigest.digest();
    }
    
    /**
     * Returns a string representation of the object.
     *
     * @param indent Indentation string.
     * @param indentFirstLine Whether the first line is indented too.
     * @return A string representation of the object.
     */
    @Override
    public String format(String indent, boolean indentFirstLine) throws ParseException
    {
        String ind1 = indent + "    ";
        String ind2 = indent + "        ";
        String ind3 = indent + "            ";
        String ind5 = indent + "                    ";

        StringBuffer sb = new StringBuffer();

        if (indentFirstLine)
            sb.append(indent);
        sb.append("{\n");

        // certificateinformation
        sb.append(ind1 + "attributeCertificateInfo = \n");
        sb.append(ind1 + "{\n");
        sb.append(ind2 + "version = " + version + '\n');
        if (null != baseCertIssuer)
    	{
	        sb.append(ind2 + "subject (reference to base certificate) = \n");
	        sb.append(ind2 + "{\n");
	        sb.append(ind3 + "issuer = \n");
	        sb.append(this.baseCertIssuer.format(ind3, true) + '\n');
	        sb.append(ind3 + "serialNumber base cert = " + baseCertSerialNumber.toString(10) + '\n');
	        sb.append(ind2 + "}\n");
    	}
        if (null != entityNames)
    	{
	        sb.append(ind2 + "subject (entity names) = \n");
	        sb.append(ind2 + "{\n");
	        for (int i = 0; i < entityNames.size(); i++) {
		        sb.append(entityNames.get(i).toStringIndented(ind3, true) + '\n');
			}
	        sb.append(ind2 + "}\n");
    	}
        if (null != objectDigest)
    	{
	        sb.append(ind2 + "subject (digest) = \n");
	        sb.append(ind2 + "{\n");
	        sb.append(ind3 + "digest algorithm = " + digestAlgorithm + '\n');
	        sb.append(ind3 + "digest = " + HexUtil.toHex(objectDigest) + '\n');
	        sb.append(ind2 + "}\n");
    	}
        
        sb.append(ind2 + "issuer = \n");
        sb.append(this.issuer.format(ind2, true) + '\n');
        sb.append(ind2 + "signature algorithm = " + signatureAlgorithm.toString() + '\n');
        sb.append(ind2 + "serialNumber = " + serialNumber.toString(10) + '\n');
        sb.append(ind2 + "valid not before = " + notBefore.toString() + '\n');
        sb.append(ind2 + "valid not after = " + notAfter.toString() + '\n');
		sb.append(ind2 + "attributes = \n");
		sb.append(ind2 + "{\n");
		for(CertificateExtension[] extAttr : this.attributes.values()){
			for(CertificateExtension attr : extAttr){
			    sb.append(attr.getExtensionId().toStringIndented(ind3, true));
				sb.append(" = ");
			    sb.append(attr.toStringIndented(ind3, false) + '\n');
			}
		}
        sb.append(ind2 + "}\n");

        if (0 < this.extensions.size())
        {
            sb.append(ind2 + "extensions = \n");
    		sb.append(ind2 + "{\n");
            for (CertificateExtension ext : this.extensions) {
			    sb.append(ext.getExtensionId().toStringIndented(ind3, true));
			    sb.append(" = ");
			    sb.append(ext.toStringIndented(ind3, false) + '\n');
            }
            sb.append(ind2 + "}\n");
        }
        sb.append(ind1 + "}\n");

        // Signature
        Asn1Sequence sigSeq = (Asn1Sequence)certificateSequence.get(1);
        sb.append(ind1 + "signatureAlgorithm = " + sigSeq.get(0).toString() + '\n');
        sb.append(ind1 + "signatureValue =");
        appendBytes(signature, sb, ind5, false);

        sb.append("\n" + indent + "}");

        return sb.toString();
    }

    
	/**
	 * Parses a sequence of attributes into a map from attribute type to its values.
	 */
	public static HashMap<Asn1ObjectIdentifier, CertificateExtension[]> parseAttributes(Asn1Sequence attrArray) throws ParseException {

		HashMap<Asn1ObjectIdentifier, CertificateExtension[]> results = new HashMap<Asn1ObjectIdentifier, CertificateExtension[]>();
		// Iterate the attributes
		for(int i = 0; i < attrArray.size(); i++){
			Asn1Sequence singleAttr = (Asn1Sequence)attrArray.get(i);
			Asn1ObjectIdentifier type = (Asn1ObjectIdentifier)singleAttr.get(0);
			Asn1Sequence set = (Asn1Sequence) singleAttr.get(1);
			// An attribute may have any number of values, so they are collected in an array.
			for (int attIdx = 0; attIdx < set.size(); attIdx++) {
				Asn1Object single = set.get(attIdx);
				try {
					CertificateExtension attr = CertificateExtension.create(single, type, false, false);
					// Append to the values already collected for this type.
					CertificateExtension[] atts = results.get(attr.getExtensionId());
					int oldLength = null == atts ? 0 : atts.length;
		            CertificateExtension[] newatts = new CertificateExtension[oldLength + 1];
		            for (int oldIdx = 0; oldIdx < oldLength; oldIdx++) {
		            	newatts[oldIdx] = atts[oldIdx];
		            }
		            newatts[oldLength] = attr;
		            results.put(attr.getExtensionId(), newatts);
				} 
		        catch (IOException exe)
		        {
		        	throw new ParseException("Cannot parse attribute:  " + exe.getMessage(), i);
		        }
			}
        }
		return results;
	}

	/**
	 * Returns one line per attribute value.
	 */
	public static String attributesToString(HashMap<Asn1ObjectIdentifier, CertificateExtension[]> attrs) {
        StringBuffer sb = new StringBuffer();
        for(CertificateExtension[] ext : attrs.values()){
            for (CertificateExtension e : ext)
            {
                sb.append(e.getExtensionId().toString());
                sb.append(" = ");
                sb.append(e.toString() + '\n');
            }
        }
		return sb.toString();
	}
}
