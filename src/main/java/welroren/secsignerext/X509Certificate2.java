/*
 * Parses a DER-encoded X.509 certificate into fields on this object and its base class, and can
 * rebuild and re-encode it from those fields. parseCertificate walks the tbsCertificate by
 * position: version, serial, signature algorithm, issuer, validity, subject, public key info, then
 * tagged optional fields. Along the way it decodes an RSA or EC key, collects extensions through
 * CertificateExtension.parse and picks the digest from the outer signature algorithm.
 * buildTbsCertificate reassembles that structure from the stored fields. getSequence and encode
 * wrap it with the signature algorithm and value, and getTbsDigest hashes it with a new digest
 * instance. Query helpers look up extensions by OID to derive domain names and a maximum CA path
 * length.
 */
package welroren.secsignerext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * X.509 certificate with an RSA or EC public key.
 * Parses the certificate structure and can encode it again.
 */
public class X509Certificate2 extends AttributeCertificateBase implements Certificate {
  /**
   * Starts as an ASN.1 NULL and is replaced by whatever parsing finds, so its presence or absence
   * carries over when the key info is rebuilt.
   */
  private Asn1Object algorithmParameters = new Asn1Null();
  private Asn1ObjectIdentifier tbsSignatureAlgorithm;
  /**
   * Records whether the TBS signature AlgorithmIdentifier had a parameters element. The default
   * true means an object that was not parsed gets an explicit NULL unless PSS parameters are set.
   */
  private boolean hasParameters = true;
  /**
   * Only the stream constructor sets this; the constructor taking an Asn1Sequence leaves it false.
   */
  private boolean strictMode;

  private DistinguishedName subject;

  /**
   * Holds the raw BIT STRING content of the key after parsing. buildTbsCertificate replaces it
   * with a fresh encoding.
   */
  private byte[] encodedPublicKey;

  // For RSA keys
  private byte[] modulus;
  private byte[] publicExponent;
  // For EC keys
  private EcPoint ecKey;
  
  /**
   * Set during parsing to the modulus length in bits for RSA keys, or to the bit length of the
   * curve prime for EC keys.
   */
  private int keySize;

  private Asn1ObjectIdentifier publicKeyAlgorithm; // The object id for the public key algorithm
  /**
   * PSS parameters from the TBS signature algorithm. Their hash algorithm becomes the default hash
   * for the outer signature algorithm's PSS parameters.
   */
  private PssParameters pssParameters;
  
  /**
   * Optional TBS fields [1] and [2], kept as the parsed tagged objects so buildTbsCertificate can
   * add them back.
   */
  private Asn1TaggedObject issuerUniqueId;
  private Asn1TaggedObject subjectUniqueId;
  
  /**
   * Only stored and returned here; nothing in this class reads it.
   */
  private Long verificationTime;
  
  public X509Certificate2(byte[] data) throws ParseException, IOException {
    this(new ByteArrayInputStream(data), false);
  }
  
  public X509Certificate2(byte[] data, boolean strictMode) throws ParseException, IOException {
    this(new ByteArrayInputStream(data), strictMode);
  }
  
  /**
   * Both public byte-array constructors end here. The top-level parsed object must be a SEQUENCE,
   * otherwise the ParseException names the class that was found.
   */
  private X509Certificate2(InputStream in, boolean strictMode) throws ParseException, IOException {
    if (null == in) throw new IOException("Cannot parse certificate data: No data provided.");
    Asn1Object obj = Asn1Parser.parse(in);
    if (!(obj instanceof Asn1Sequence))
      throw new ParseException("Invalid X509Cert class: " + (obj == null ? "<null obj>" : obj.getClass().getName()), 0);
    Asn1Sequence cert = (Asn1Sequence)obj;
    parseCertificate(cert);
    // Assigned after parsing, so parseCertificate always sees the default false.
    this.strictMode = strictMode;
  }
  
  public X509Certificate2(Asn1Sequence cert) throws ParseException {
    parseCertificate(cert);
  }
  
  /**
   * Reads every field strictly by position, so each get(i++) depends on whether the optional
   * version was counted. A wrongly typed element fails at its cast with a ClassCastException, not
   * a ParseException. The method is synchronized together with buildTbsCertificate because both
   * read and write the same fields.
   */
  protected synchronized void parseCertificate(Asn1Sequence cert) throws ParseException {
    if (null == cert) throw new ParseException("cert is null", 0);
    // alternative top level structure: the certificate is wrapped behind an OID
    if (cert.get(0) instanceof Asn1ObjectIdentifier) {
      // If the first element is one of the three wrapper OIDs, the real certificate SEQUENCE is
      // taken from element 1. Any other leading OID leaves cert as given.
      Asn1ObjectIdentifier oid = (Asn1ObjectIdentifier)cert.get(0);
      if (oid.matches(Asn1ObjectIdentifier.OID_WRAPPER_1)
          || oid.matches(Asn1ObjectIdentifier.OID_WRAPPER_2)
          || oid.matches(Asn1ObjectIdentifier.OID_WRAPPER_3))
        cert = (Asn1Sequence)cert.get(1);
    }
    
    // Start reading with the tbsCertificate!
    Asn1Sequence bodySeq = (Asn1Sequence)cert.get(0);
    // Index into the TBS. It moves past the version only when the [0] tag is present, so in a v1
    // certificate every later field sits one position earlier.
    int i = 0;

    // Start reading with the version of the tbscert!
    Asn1Object obj = bodySeq.get(i);
    if (obj instanceof Asn1TaggedObject) {
      Asn1TaggedObject version = (Asn1TaggedObject)obj;
      this.version = ((Asn1Integer)version.getObject()).getValue();
      i++;
    } else {
      // An absent version means v1 and is stored as 0. format prints version + 1, and
      // buildTbsCertificate omits the tag for 0.
      byte[] data = { 0 }; // default: v1
      this.version = new BigInteger(data);
    }

    // The next position after the version is the serial number
    // read in the serial number of the certificate:
    serialNumber = ((Asn1Integer)bodySeq.get(i++)).getValue();
    
    // the repeated signature algorithm identifiers with possible parameters
    AlgorithmIdentifier tbsAlgId = new AlgorithmIdentifier((Asn1Sequence)bodySeq.get(i++));
    tbsSignatureAlgorithm = tbsAlgId.getAlgorithm();
    // Any element after the OID counts as parameters, including an explicit NULL. This flag
    // decides whether a NULL is written back when there are no PSS parameters.
    hasParameters = (tbsAlgId.getSize() > 1);
    // The TBS PSS parameters are parsed with a null default hash; the outer signature algorithm
    // later reuses their hash.
    if (tbsSignatureAlgorithm.matches(Asn1ObjectIdentifier.OID_RSASSA_PSS))
      pssParameters = new PssParameters(
        (Asn1Sequence)tbsAlgId.getParameters(), null);
    
    // The next entry gives the issuer name:
    Asn1Sequence issuerSeq = (Asn1Sequence)bodySeq.get(i++);
    issuer = new DistinguishedName(issuerSeq);

    // The next sequence gives the validity:
    Asn1Sequence validitySeq = (Asn1Sequence)bodySeq.get(i++);
    notBefore = (Asn1Time)validitySeq.get(0);
    notAfter = (Asn1Time)validitySeq.get(1);

    // Now comes the subject name
    Asn1Sequence subjectSeq = (Asn1Sequence)bodySeq.get(i++);
    subject = new DistinguishedName(subjectSeq);

    // The next field is the subject public key information:
    Asn1Sequence subjectPublicKeyInfo = (Asn1Sequence)bodySeq.get(i++);
    // Element 0 of the SubjectPublicKeyInfo is the key's AlgorithmIdentifier, and element 1 is the
    // BIT STRING holding the key.
    Asn1Sequence keyInfoSeq = (Asn1Sequence)subjectPublicKeyInfo.get(0);
    publicKeyAlgorithm = (Asn1ObjectIdentifier)keyInfoSeq.get(0);

    // A one-element AlgorithmIdentifier sets algorithmParameters to null, so buildTbsCertificate
    // writes no parameters for the key.
    if (keyInfoSeq.size() == 1) { // null parameters
      algorithmParameters = null;
    } else {
      algorithmParameters = keyInfoSeq.get(1);
    }
    encodedPublicKey = ((Asn1BitString)subjectPublicKeyInfo.get(1)).getBytes();
    if (publicKeyAlgorithm.matches(Asn1ObjectIdentifier.OID_EC_PUBLIC_KEY)) {
      EcDomainParams ecParameters = EcDomainParams.fromAsn1(algorithmParameters);
      // For EC keys, the parameters describe the curve and the BIT STRING holds the encoded point.
      // keySize becomes the prime's bit length, for example 256 for a 256-bit prime field. Any
      // failure while building the point is rethrown as a ParseException.
      try {
        ecKey = new EcPoint(ecParameters, encodedPublicKey);
        keySize = ecKey.getCurve().getPrime().bitLength();
      } catch (Exception ex) {
        throw new ParseException("Invalid EC pub key: " + ex, 0);
      }
    } else {
      // Every algorithm other than EC is handled as RSA here. An IOException while parsing the key
      // bytes is rethrown as a ParseException.
      ByteArrayInputStream b = new ByteArrayInputStream(encodedPublicKey);
      try {
        obj = Asn1Parser.parse(b);
        if (!(obj instanceof Asn1Sequence))
          throw new ParseException("Invalid pubKey in cert class: " + obj.getClass().getName(), 0);
        Asn1Sequence pubKeySeq = (Asn1Sequence)obj;

        // PublicKey ::= SEQUENCE
        //   {
        //   modulus            INTEGER, -- n
        //   publicExponent        INTEGER  -- e
        //   }
        b.close();
        Asn1Integer asnInt = (Asn1Integer)pubKeySeq.get(0);
        modulus = asnInt.getBytes();
        // getModulusLength drops a leading sign byte. A 2048-bit modulus stored as 257 bytes
        // starting with 0x00 gives 256 bytes, and 256 << 3 = 2048 bits.
        keySize = getModulusLength() << 3;
        
        asnInt = (Asn1Integer)pubKeySeq.get(1);
        publicExponent = asnInt.getBytes();
        // An exponent of exactly 1 is rejected because raising to the power 1 leaves the message
        // unchanged.
        if (asnInt.getValue().equals(BigInteger.ONE))
          throw new ParseException("Public exponent is 1. Cerificate is unsafe.", 1);
      } catch(IOException e) {
        throw new ParseException("pub key in cert: " + e.getMessage(), 0);
      }
    }

    // The extension list is recreated on every parse. Tagged fields are read from index 7 onward,
    // the position after the public key info when the version tag is present.
    extensions = new LinkedList<CertificateExtension>();
    for (int k = 7; k < bodySeq.size(); k++) {
      Asn1TaggedObject tagged = (Asn1TaggedObject)bodySeq.get(k);
      int tag = tagged.getTagNo();
      // Tag [3] holds the extensions and tags [1] and [2] hold the unique IDs. Any other tag
      // aborts with a ParseException whose error offset is the index k.
      if (tag == 3) {
        Asn1Sequence extensionsSeq = (Asn1Sequence)tagged.getObject();
        for (int l = 0; l < extensionsSeq.size(); l++) {
          CertificateExtension extension;
          Asn1Sequence extSeq = (Asn1Sequence)extensionsSeq.get(l);
          try {
            extension = CertificateExtension.parse(extSeq);
            extensions.add(extension);
          } catch (IOException ex) {
            // An IOException from a single extension aborts the whole parse.
            throw new ParseException("Cannot parse certificate extension: " + " " + ex.getMessage(), k);
          }
        }
      } else if (tag == 1) {
        issuerUniqueId = tagged;
      } else if (tag == 2) {
        subjectUniqueId = tagged;
      } else
        throw new ParseException("Found tagged object with tag " + tag + " in TBSCertificate.", k);
    }
    
    // reset the start point to right after the tbsCertificate
    i = 1;

    // now we handle the signed data.
    AlgorithmIdentifier sigAlgId = new AlgorithmIdentifier((Asn1Sequence)cert.get(i++));
    // The outer signatureAlgorithm (element 1 of the certificate) alone decides which digest is
    // used. The TBS copy only contributes PSS parameters.
    signatureAlgorithm = sigAlgId.getAlgorithm();
    
    hasSignatureAlgParameters = sigAlgId.getSize() > 1;
    if (signatureAlgorithm.matches(Asn1ObjectIdentifier.OID_RSASSA_PSS)) {
      // RSA-PSS in the outer algorithm requires PSS in the TBS algorithm as well. The outer
      // parameters are parsed with the TBS hash as the default, and the digest is created from the
      // hash they end up naming.
      if (null == pssParameters)
        throw new ParseException("Found RSA-PSS parameters in the signature algorithm of the certificate but not in TBSCertificate.", 0);
      Asn1ObjectIdentifier hashOID = pssParameters.getHashAlgorithm();
      pssParams = new PssParameters((Asn1Sequence)sigAlgId.getParameters(), hashOID);
      digest = DigestFactory.create(pssParams.getHashAlgorithm());
    }
    else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA1_WITH_RSA)) {
      // Each other known RSA or ECDSA OID maps to a fixed digest class. An unknown OID throws, so
      // a certificate with an unsupported signature algorithm cannot be constructed.
      digest = new Sha1Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA224_WITH_RSA)) {
      digest = new Sha224Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA256_WITH_RSA)) {
      digest = new Sha256Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA384_WITH_RSA)) {
      digest = new Sha384Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA512_WITH_RSA)) {
      digest = new Sha512Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA512_224_WITH_RSA)) {
      digest = new Sha512_224Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA512_256_WITH_RSA)) {
      digest = new Sha512_256Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA3_256_WITH_RSA)) {
      digest = new Sha3_256Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.MD5_WITH_RSA)) {
      digest = new Md5Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.MD2_WITH_RSA)) {
      digest = new Md2Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA3_384_WITH_RSA)) {
      digest = new Sha3_384Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.SHA3_512_WITH_RSA)) {
      digest = new Sha3_512Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.RIPEMD160_WITH_RSA)) {
      digest = new Ripemd160Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA1)) {
      digest = new Sha1Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA512)) {
      digest = new Sha512Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA224)) {
      digest = new Sha224Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA256)) {
      digest = new Sha256Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA384)) {
      digest = new Sha384Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_MD5)) {
      digest = new Md5Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA512_224)) {
      digest = new Sha512_224Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA512_256)) {
      digest = new Sha512_256Digest();
    } else if (signatureAlgorithm.matches(Asn1ObjectIdentifier.ECDSA_WITH_SHA3_256)) {
      digest = new Sha3_256Digest();
    } else {
      throw new ParseException("Unknown hash algorithm used by this certificate: " + sigAlgId.toString(), 0); 
    }
    
    // Element 2 of the certificate is the signature BIT STRING.
    signature = ((Asn1BitString)cert.get(i)).getBytes();
  }
  
  public DistinguishedName getSubject() {
    return subject;
  }

  public byte[] getEncodedPublicKey() {
    return encodedPublicKey;
  }
  
  public byte[] getModulus() {
    return modulus;
  }
  
  /**
   * Returns the modulus length in bytes, not counting a DER sign byte. A null or empty modulus
   * gives 0, and a leading zero byte is not counted.
   */
  public int getModulusLength() {
    if (null == modulus || modulus.length < 1) return 0;
    if (modulus[0] == 0) return modulus.length - 1;
    return modulus.length;
  }

  public byte[] getPublicExponent() {
    return publicExponent;
  }
  
  public EcPoint getEcKey() {
    return ecKey;
  }

  @Override
  public CertificateExtension[] getAttributes(Asn1ObjectIdentifier objid) {
    LinkedList<CertificateExtension> out = new LinkedList<CertificateExtension>();
    for (CertificateExtension ext : extensions)
      if (ext.getExtensionId().equals(objid))
        out.add(ext);
    return out.isEmpty() ? null :
      out.toArray(new CertificateExtension[out.size()]);
  }

  /**
   * Returns true when the subject has an e-mail attribute, or otherwise when its common name
   * contains the marker ":PN". A subject with neither gives false.
   */
  public boolean hasPersonalNumber() {
    if (subject.getEmail() != null) return true;
    String s = getSubject().getCommonName();
    if (s != null) return s.indexOf(":PN") >= 0;
    return false;
  }
  
  @Override
  protected Asn1Sequence getSequence() throws IOException {
    // Builds the outer Certificate SEQUENCE from the TBS, the signature AlgorithmIdentifier and
    // the signature value. encode calls it only after checking that signature is set.
    Asn1Sequence certSeq = new Asn1Sequence(true);

    // The first element (TBSCertificate):
    Asn1Sequence tbsSeq = buildTbsCertificate();
    certSeq.add(tbsSeq);

    // Within the second sequence we store the digest algorithm data
    Asn1Sequence signatureAlgSeq = new Asn1Sequence(true);
    certSeq.add(signatureAlgSeq);

    // first we check for the signature algorithm
    if (null == signatureAlgorithm)
      signatureAlgorithm = (getEcKey() != null) ?
       digest.getEcSignatureId() : digest.getRsaSignatureId();
    signatureAlgSeq.add(signatureAlgorithm);
    
    // PSS parameters take precedence. Otherwise an explicit NULL is written only if the parsed
    // identifier had parameters.
    if (null != pssParams)
      signatureAlgSeq.add(pssParams);
    else if (hasSignatureAlgParameters) {
      signatureAlgSeq.add(new Asn1Null());
    }
    
    // Element 3 is the signature
    byte[] sigGen = new byte[signature.length + 1];
    System.arraycopy(signature, 0, sigGen, 1, signature.length);
    
    certSeq.add(new Asn1BitString(sigGen));

    return certSeq;
  }
  
  /**
   * Writes the whole certificate including all TBS data and the signature
   * DER encoded to the given stream.
   */
  @Override
  public void encode(OutputStream out) throws IOException {
    if (null == signature)
      throw new IOException("The signature has to be set before calling getEncoded.");
    Asn1Sequence certSeq = getSequence();
    certSeq.encode(out);
  }
  
  /**
   * Builds the to-be-signed part of the certificate.
   * 
   * @return                      ASN.1 sequence of the tbsCertificate part of X.509 certificate
   */
  private final synchronized Asn1Sequence buildTbsCertificate() throws IOException {
    // Requires the serial, issuer, subject and both validity dates, plus either an EC key or both
    // RSA modulus and exponent; otherwise it throws an IOException.
    if (null == serialNumber || null == issuer
        || null == subject || null == notBefore || null == notAfter
        || (null == publicExponent || null == modulus)
            && null == ecKey)
      throw new IOException("getTbsCert params");
    
    Asn1Sequence certSeq = new Asn1Sequence(true);

    // Version 0 (v1) is left out; any other value goes into a [0] tagged object.
    if (version.intValue() != 0)
      certSeq.add(new Asn1TaggedObject(new Asn1Integer(version), 0, false));
    
    certSeq.add(new Asn1Integer(serialNumber));
    
    Asn1Sequence signatureSeq = new Asn1Sequence(true);
    certSeq.add(signatureSeq);
    // When parsing supplied no TBS algorithm, it is derived and stored the same way as in
    // getSequence.
    if (null == tbsSignatureAlgorithm)
      tbsSignatureAlgorithm =
        (getEcKey() != null) ?
          digest.getEcSignatureId() : digest.getRsaSignatureId();
    signatureSeq.add(tbsSignatureAlgorithm);
    
    // Follows the same rule as the outer identifier: PSS parameters if present, otherwise a NULL
    // only when hasParameters is true.
    if (null != pssParameters)
      signatureSeq.add(pssParameters);
    else if (hasParameters) {
      signatureSeq.add(new Asn1Null());
    }
      
    // Adding the issuer name to the certificate
    certSeq.add(issuer);

    // Dates for valid before and after period
    Asn1Sequence validitySeq = new Asn1Sequence(true);
    certSeq.add(validitySeq);

    // notBefore is intended to appear in the field before notAfter as the first field in a sequence.
    validitySeq.add(notBefore);
    validitySeq.add(notAfter);
    
    // Add the full name of the subject
    certSeq.add(subject);

    // Build now the subject public key info
    // This can be an RSA or an EC key
    Asn1Sequence spkSeq = new Asn1Sequence(true);
    certSeq.add(spkSeq);
    
    Asn1Sequence algIdSeq = new Asn1Sequence(true); 
    spkSeq.add(algIdSeq);
    
    algIdSeq.add(publicKeyAlgorithm);
    if (algorithmParameters != null)
      algIdSeq.add(algorithmParameters);

    // Subject Public Key
    // blob is DER encoded SEQ of two integers, modulus then exponent
    if (null != ecKey) {
      // encodedPublicKey is replaced here, so getEncodedPublicKey returns the rebuilt bytes after
      // any encode or digest call. EC keys use the encoded point; RSA keys are re-encoded from
      // modulus and exponent.
      encodedPublicKey = ecKey.getEncodedPoint();
    } else { // RSA case
      Asn1Sequence blob = new Asn1Sequence(true);
      blob.add(new Asn1Integer(modulus));
      blob.add(new Asn1Integer(publicExponent));
      encodedPublicKey = blob.getEncoded();
    }
    // Uses the same leading zero unused-bits byte as the signature in getSequence.
    byte[] asn1Key = new byte[encodedPublicKey.length + 1];
    System.arraycopy(encodedPublicKey, 0, asn1Key, 1, encodedPublicKey.length);
    spkSeq.add(new Asn1BitString(asn1Key));
    
    if (issuerUniqueId != null)
      certSeq.add(issuerUniqueId);
    
    if (subjectUniqueId != null)
      certSeq.add(subjectUniqueId);
    
    // the extensions are only added if there are any
    if (extensions.size() > 0) {
      Asn1Sequence x509Extensions = new Asn1Sequence(true);
      // The extensions go into a [3] tagged object, matching the tag that parseCertificate reads
      // them from.
      certSeq.add(new Asn1TaggedObject(x509Extensions, 3, false));
      for (int i = 0; i < extensions.size(); i++)
      {
        x509Extensions.add(extensions.get(i));
      }
    }
    return certSeq;
  }
  
  /**
   * Returns the digest of the DER encoded to-be-signed part of the certificate.
   * Caution: The digest has to be created from the same encoded data as
   * would have been returned by getEncoded!
   * 
   * @return                      digest of the tbsCertificate part of X.509 certificate
   */
  @Override
  public byte[] getTbsDigest() throws IOException {
    // Each call rebuilds and re-encodes the TBS and hashes it with a new instance of the chosen
    // digest, so this.digest itself is not updated.
    byte[] encoded = buildTbsCertificate().getEncoded();
    Digest md = this.digest.newInstance();
    md.update(encoded);
    return md.digest();
  }
  
  @Override
  public String format(String ind, boolean leadIndent) throws ParseException {
    // Each nesting level adds four spaces (ind1 to ind6). leadIndent only affects the opening
    // brace; the closing brace always gets ind.
    String ind1 = ind + "    ";
    String ind2 = ind1 + "    ";
    String ind3 = ind2 + "    ";
    String ind4 = ind3 + "    ";
    String ind5 = ind4 + "    ";
    String ind6 = ind5 + "    ";
    StringBuffer sb = new StringBuffer();
    
    if (leadIndent) sb.append(ind);
    sb.append("{\n");
    sb.append(ind1 + "tbsCertificate = \n");
    sb.append(ind1 + "{\n");
    // The version is stored zero-based, so a stored 2 prints as version 3.
    sb.append(ind2 + "version = " + (version.intValue() + 1) + '\n');
    sb.append(ind2 + "serialNumber = " + serialNumber.toString(10) + '\n');
    sb.append(ind2 + "signatureAlgorithm = " + tbsSignatureAlgorithm.toString() + '\n');
    sb.append(ind2 + "issuer = \n");
    sb.append(issuer.format(ind2, true) + "\n");
    sb.append(ind2 + "valid not before = " + notBefore.toString() + '\n');
    sb.append(ind2 + "valid not after = " + notAfter.toString() + '\n');
    sb.append(ind2 + "subject = \n");
    sb.append(subject.format(ind2, true) + "\n");
    sb.append(ind2 + "subjectPublicKeyInfo = \n");
    sb.append(ind2 + "{\n");
    sb.append(ind3 + "algorithm = " + publicKeyAlgorithm.toString() + '\n');
    sb.append(ind3 + "subject public key =\n");
    sb.append(ind3 + "{\n");
    // EC keys print their curve and point; RSA keys print modulus and exponent through
    // appendBytes.
    if (ecKey != null) {
      sb.append(ind4 + " curve = " + ecKey.getCurve() + '\n');
      sb.append(ind4 + " point = " + ecKey);
    } else {
      sb.append(ind4 + "modulus=");
      appendBytes(modulus, sb, ind6, false);
      sb.append('\n' + ind4 + "public exponent =");
      appendBytes(publicExponent, sb, ind6, false);
    }
    sb.append('\n' + ind3 + "}\n");
    sb.append(ind2 + "}\n");
    sb.append(ind2 + "extensions = \n");
    sb.append(ind2 + "{\n");
    for (CertificateExtension ext : extensions) {
      sb.append(ext.getExtensionId().format(ind3, true));
      sb.append(" = ");
      sb.append(ext.format(ind3, false) + '\n');
    }
    sb.append(ind2 + "}\n");
    sb.append(ind1 + "}\n");
    sb.append(ind1 + "signatureAlgorithm = " + signatureAlgorithm.toString() + '\n');
    sb.append(ind1 + "signatureValue =");
    appendBytes(signature, sb, ind5, false);
    sb.append("\n" + ind + "}");
    return sb.toString();
  }
  
  /**
   * Collects the subject common name and every name from extensions with the extended-names OID,
   * all lowercased. The HashSet merges names that differ only in case and gives no fixed order.
   * The result is an empty array, not null, when nothing is found.
   */
  public String[] getDomainNames() {
    HashSet<String> set = new HashSet<String>();
    
    String subjectCN = (subject == null) ? null : this.subject.getCommonName();
    if (subjectCN != null) set.add(subjectCN.toLowerCase());
    
    CertificateExtension[] altNames = getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_EXTENDED_NAMES));
    
    if (altNames != null) for (CertificateExtension ext : altNames) {
      // Each matching extension is cast to ExtendedNames.
      String[] names = ((ExtendedNames)ext).getNames();
      for (String name : names) set.add(name.toLowerCase());
    }
    
    return set.toArray(new String[set.size()]);
  }
  
  public String getDomainNamesJoined() {
    String[] domains = getDomainNames();
    if (null == domains) return null;
    // Joins the names with ", " in array order; an empty array gives an empty string.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < domains.length; i++) {
      if (i > 0) sb.append(", ");
      sb.append(domains[i]);
    }
    return sb.toString();
  }
  
  public void setVerificationTime(Long time) { this.verificationTime = time; }
  public Long getVerificationTime() { return this.verificationTime; }
  public String getSubjectCommonName() { return null == getSubject() ?
      null : getSubject().getShortName(); }
  public String getIssuerCommonName() { return null == getIssuer() ?
      null : getIssuer().getCommonName(); }
  public boolean isStrictMode() { return strictMode; }
  /**
   * Returns -1 when the certificate does not qualify as a CA, Integer.MAX_VALUE when it does and
   * basicConstraints sets no limit, and otherwise the path length. More than one basicConstraints
   * or keyUsage extension throws an InvalidClassException.
   */
  public int getMaxPathLength() throws InvalidClassException {
    boolean hasCAFlag = false, hasKeyCertSign = false;
    Integer maxPathLength = null;
    CertificateExtension[] bc = getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_BASIC_CONSTRAINTS));
    if (null != bc) {
      if (bc.length != 1)
        throw new InvalidClassException("Cert contains several basic contraints.");
      BasicConstraintsExtension bse = (BasicConstraintsExtension)bc[0];
      hasCAFlag = bse.isCertificateAuthority();
      // The path length is read only when the CA flag is set.
      if (hasCAFlag)
        maxPathLength = bse.getPathLength();
    }
    CertificateExtension[] ku = getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_KEY_USAGE));
    if (null != ku) {
      if (ku.length != 1)
        throw new InvalidClassException("Cert contains several basic keyUsage extensions.");
      KeyUsage ks = (KeyUsage)ku[0];
      hasKeyCertSign = ks.isCertSign();
    }
    boolean pathLimitActive;
    // Certificates whose notBefore is before a fixed cutoff date qualify with either the CA flag
    // or keyCertSign; later ones need both. Example: CA flag true, keyUsage absent and a recent
    // notBefore give false, so the result is -1 unless the special-case root check below applies.
    if (getNotBefore().before(new GregorianCalendar(2005, Calendar.JANUARY, 1).getTime())) {
      // older certificates need only one of both markers
      pathLimitActive = hasKeyCertSign || hasCAFlag;
    } else
      pathLimitActive = hasKeyCertSign && hasCAFlag;
    // The special-case root check can still turn the limit on when the flags alone are not enough.
    if (!pathLimitActive && isSchleswigHolsteinMedicalRootCa()) {
      Log.info("CA certificate of Aerztekammer Schleswig-Holstein accepted for certificate signature even though it lacks the key usage extension.");
      pathLimitActive = true;
    }
    if (pathLimitActive)
      return null == maxPathLength ? Integer.MAX_VALUE : maxPathLength.intValue();
    return -1;
  }
  
  // recognizes a CA certificate issued by this root before March 2015 by its authority key identifier
  public boolean isSchleswigHolsteinMedicalRootCa() {
    // Returns true only when all hold: the issuer common name equals the fixed name, there is
    // exactly one authority key identifier extension, its key identifier equals the fixed bytes,
    // and notBefore is before a fixed cutoff date.
    if ("Aerztekammer Schleswig-Holstein Root CA".equals(getIssuerCommonName())) {
      CertificateExtension[] auths = getAttributes(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.OID_AUTHORITY_KEY_ID));
      if (null != auths && auths.length == 1)
        try {
          byte[] firstMedicalSHCaAuthKeyId = {
            (byte)0xAB, (byte)0xC9, (byte)0x69, (byte)0xC2, (byte)0xC7, (byte)0x3B, (byte)0x7A, (byte)0xB1, (byte)0x61, (byte)0xE3, (byte)0xDA, (byte)0x79, (byte)0x12, (byte)0x47, (byte)0x73, (byte)0xDC, (byte)0xA2, (byte)0x2C, (byte)0x4E, (byte)0xF8
          };
          return DnComparator.bytesEqual(firstMedicalSHCaAuthKeyId,
             ((AuthorityKeyIdentifierExtension)(auths[0])).getKeyIdentifier()) &&
             getNotBefore().before(new GregorianCalendar(2015, Calendar.MARCH, 1).getTime());
        } catch (Exception ex) {
          // Any exception while reading the extension is logged and the method returns false.
          Log.error("Could not get authority key ID from possible Aerztekammer SH CA certificate: " + ex.getMessage());
        }
    }
    return false;
  }
}
