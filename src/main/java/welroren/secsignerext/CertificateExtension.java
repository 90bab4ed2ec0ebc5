/*
 * Base type for X.509 certificate extensions: it decodes an Extension SEQUENCE into a typed
 * subclass and encodes any extension back to DER. parse splits out the identifier, the optional
 * critical flag and the OCTET STRING, decodes the wrapped bytes, and hands the result to create.
 * create picks a subclass by matching the identifier in a long if-else chain. Decoding failures in
 * non-critical extensions fall back to a generic ExtensionValue with a logged warning, while
 * critical ones become a ParseException. Encoding rebuilds the SEQUENCE from the fields on every
 * call.
 */
package welroren.secsignerext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

/**
 * An X.509 v3 certificate extension.
 */
public abstract class CertificateExtension
    extends      Asn1Object
    implements   Encodable
{
  /**
   * Parse a cert extension from the supplied sequence.
   */
  public static CertificateExtension parse(Asn1Sequence seq)
      throws        IOException, ParseException
  {
    // Element 0 must be the OBJECT IDENTIFIER. Any other type throws ClassCastException straight
    // out of parse, not ParseException.
    Asn1ObjectIdentifier extensionId = (Asn1ObjectIdentifier)seq.elementAt(0);
    Asn1Object criticalOrValue = seq.elementAt(1);
    Asn1Object valueObject = null;

    boolean critical = false;
    boolean encodeCriticalFlag = false;
    
    Asn1OctetString rawValue = null;

    // Element 1 is the critical BOOLEAN when present; otherwise it is the value itself, because
    // critical has DEFAULT FALSE and may be absent. Example: {id, TRUE, octets} gives critical
    // true with the value taken from index 2. {id, octets} gives critical false with
    // encodeCriticalFlag false. An explicit TRUE leaves encodeCriticalFlag false, since
    // buildSequence writes the flag anyway when critical is true.
    if (criticalOrValue instanceof Asn1Boolean)
    {
      critical = ((Asn1Boolean)criticalOrValue).getValue();
      valueObject = seq.elementAt(2);
      if (!critical)
      {
        // An explicit FALSE critical flag is kept so that the
        // extension is re-encoded the same way.
        encodeCriticalFlag = true;
      }
    } else
    {
      valueObject = criticalOrValue;
    }
    // The value must be an OCTET STRING; any other type throws ClassCastException, which is not
    // caught here.
    rawValue = (Asn1OctetString)valueObject;

    // These bytes are what gets parsed, what the first fallback keeps, and what every error
    // message shows in hex.
    byte[]                     fromRaw = rawValue.getEncoded();
    ByteArrayInputStream is = new ByteArrayInputStream(fromRaw);
    Asn1Object      inner = null;
    try {
      // If Asn1Parser rejects the bytes, inner stays null and the catch below decides by
      // criticality.
      inner = Asn1Parser.parse(is);
    }
    catch (ParseException pex)
    {
      // A non-critical failure is logged as a warning and kept as an ExtensionValue carrying only
      // the raw bytes and a null value, so parse still returns an extension.
      if (!critical)
      {
        Log.warn("Unhandled uncritical certificate extension " +
            "with non-DER value: " +
                  extensionId.toOidString() + " value= " +
                  HexUtil.toHex(fromRaw));
        CertificateExtension ext = new ExtensionValue(extensionId, critical,
                               null, fromRaw);
        // create is skipped on this path, so the flag is copied here by hand to keep the explicit
        // FALSE on re-encoding.
        ext.encodeCriticalFlag = encodeCriticalFlag;
        return ext;
      }

      // A critical extension that cannot be parsed fails the whole call, with the OID and the hex
      // value in the message.
      throw new ParseException("Could not decode the value " +
                               HexUtil.toHex(fromRaw) + " of the cert extension " +
                               extensionId.toOidString() +
                               ": " +
                               pex.getMessage(), 0);
    }
     

    try
    {
      // Catching every Exception means a ClassCastException from a subclass constructor, and the
      // refusal of OCSP_SERVICE_LOCATOR in create, are handled the same way as a ParseException.
      return create(inner, extensionId, critical, encodeCriticalFlag);
    }
    catch (Exception ex)
    {
      if (!critical)
      {
        Log.warn("Could not decode the value " +
                  HexUtil.toHex(fromRaw) + " of the uncritical certificate extension " +
                  extensionId.toOidString() +
                  ": " +
                  ex.getMessage());
        // Unlike the first fallback, this keeps the parsed inner object as the value and passes no
        // raw bytes.
        CertificateExtension ext = new ExtensionValue(extensionId, critical, inner, (byte[])null);
        ext.encodeCriticalFlag = encodeCriticalFlag;
        return ext;
      }

      // A critical extension whose content the chosen subclass rejects aborts parsing, and the
      // message keeps the cause.
      throw new ParseException("Could not decode the value " +
                               HexUtil.toHex(fromRaw) + " of the critical certificate extension " +
                               extensionId.toOidString() +
                               ": " +
                               ex.getMessage(), 0);
    }
  }

  /**
   * Create the correct instance of CertificateExtension for the given
   * extensionId and critical flag.
   */
  public static CertificateExtension create(Asn1Object            ob,
                                            Asn1ObjectIdentifier extensionId,
                                            boolean               critical,
                                            boolean               encodeCriticalFlag) 
    throws        IOException, ParseException
  {
    // The first matching branch wins, so an identifier that matches two constants gets the earlier
    // class. Several identifiers share a class: STRING_VALUE and STRING_VALUE_ALT both build
    // StringValue, and the three MS_ identifiers build a plain ExtensionValue from the decoded
    // object.
    CertificateExtension extension = null;

    if (extensionId.matches(Asn1ObjectIdentifier.BOOLEAN_VALUE) || 
    		extensionId.matches(Asn1ObjectIdentifier.BOOLEAN_VALUE_ALT))
    {
      extension = new BooleanExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.CERTIFICATE_ATTRIBUTES))
    {
      extension = new CertificateAttributes(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.KEY_USAGE))
    {
      extension = new KeyUsage(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.OID_VALUE))
    {
      extension = new OidExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.EXTENDED_KEY_USAGE))
    {
      extension = new ExtendedKeyUsage(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.PRIVATE_KEY_USAGE_PERIOD))
    {
      extension = new PrivateKeyUsagePeriod(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.EXTENDED_NAMES))
    {
      extension = new ExtendedNames(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.ACME_IDENTIFIER))
    {
      extension = new AcmeIdentifierExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.GENERAL_NAME_LIST))
    {
      extension = new GeneralNameList(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.DATE_VALUE))
    {
      extension = new DateValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.PROCURATION))
    {
      extension = new Procuration(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.MONETARY_VALUE))
    {
      extension = new MonetaryValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.DECLARATION_OF_MAJORITY))
    {
      extension = new DeclarationOfMajority(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.ADMISSIONS))
    {
      extension = new Admissions(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.STRING_VALUE))
    {
      extension = new StringValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.STRING_EXTENSION_2))
    {
      extension = new StringExtension2(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.REQUESTED_CERTIFICATE))
    {
      extension = new RequestedCertificate(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.TIME_VALUE))
    {
      extension = new TimeValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.CERT_HASH))
    {
      extension = new CertHashInfo(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.STRING_VALUE_ALT))
    {
      extension = new StringValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.DELEGATING_VALUE)
               || extensionId.matches(Asn1ObjectIdentifier.DELEGATING_VALUE_ALT))
    {
      extension = new DelegatingValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.BASIC_CONSTRAINTS))
    {
      extension = new BasicConstraintsExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.NAME_CONSTRAINTS))
    {
      extension = new NameConstraints(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.CERTIFICATE_POLICIES))
    {
      extension = new CertificatePoliciesExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.ATTRIBUTE_LIST))
    {
      extension = new AttributeListExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.AUTHORITY_KEY_IDENTIFIER))
    {
      extension = new AuthorityKeyIdentifierExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.KEY_IDENTIFIER))
    {
      extension = new KeyIdentifierExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.AUTHORITY_INFO_ACCESS))
    {
      extension = new AuthorityInfoAccessExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.AUTHORITY_INFO_ACCESS_ALT))
    {
      extension = new AuthorityInfoAccessExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.POLICY_CONSTRAINTS))
    {
      extension = new PolicyConstraints(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.INHIBIT_ANY_POLICY))
    {
      extension = new InhibitAnyPolicy(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.NETSCAPE_CERT_TYPE))
    {
      extension = new NetscapeCertType(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.NETSCAPE_REVOCATION_URL))
    {
      extension = new NetscapeRevocationUrl(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.TEXT_STRING))
    {
      extension = new TextStringValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.NETSCAPE_CA_REVOCATION_URL))
    {
      extension = new NetscapeCaRevocationUrl(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.URI_STRING))
    {
      extension = new UriStringValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.NETSCAPE_CA_POLICY_URL))
    {
      extension = new NetscapeCaPolicyUrl(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.NAME_STRING))
    {
      extension = new NameStringValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.IDENTIFIER_STRING))
    {
      extension = new IdentifierStringValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.PLAIN_VALUE))
    {
      extension = new PlainValueExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.EXTENSION_SEQUENCE))
    {
      extension = new ExtensionSequence(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.CRL_DISTRIBUTION_POINTS))
    {
      extension = new CRLDistributionPointsExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.FRESHEST_CRL))
    {
      extension = new FreshestCrlExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.DEFAULT_VALUE))
    {
       extension = new DefaultValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.QUALIFIED_STATEMENTS))
    {
       extension = new QualifiedStatements(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.MONETARY_VALUE_ALT))
    {
      extension = new MonetaryValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.QUALIFIED_STATEMENT_VALUE))
    {
      extension = new QualifiedStatementValue(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.INTEGER_VALUE))
    {
      extension = new IntegerValueExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.ISSUING_DISTRIBUTION_POINT))
    {
      extension = new IssuingDistributionPointExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.CRL_ISSUER))
    {
      extension = new CRLIssuerExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.RAW_EXTENSION))
    {
      extension = new RawExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.OBJECT_VALUE))
    {
      extension = new ObjectValueExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.STRING_EXTENSION))
    {
      extension = new StringExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.INDEX_PAIR))
    {
      extension = new IndexPair(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.MS_PREVIOUS_CERT_HASH))
    {
      extension = new ExtensionValue(extensionId, critical, ob, (byte[])null);
    } else if (extensionId.matches(Asn1ObjectIdentifier.MS_CERTIFICATE_TEMPLATE))
    {
      extension = new ExtensionValue(extensionId, critical, ob, (byte[])null);
    } else if (extensionId.matches(Asn1ObjectIdentifier.MS_APPLICATION_CERT_POLICIES))
    {
      extension = new ExtensionValue(extensionId, critical, ob, (byte[])null);
    } else if (extensionId.matches(Asn1ObjectIdentifier.NTP_TIME_SPEC))
    {
      extension = new NtpTimeSpec(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.TIMING_POLICY))
    {
      extension = new TimingPolicy(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.OCSP_CRL))
    {
      extension = new OcspCrlExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.OCSP_RESPONSE))
    {
      extension = new OcspResponseExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.OCSP_NOCHECK))
    {
      extension = new OcspNoCheckExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.ADDITIONAL_INFO))
    {
      extension = new AdditionalInfoExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.OCSP_ARCHIVE_CUTOFF))
    {
      extension = new OcspArchiveCutoffExtension(extensionId, critical, ob);
    } else if (extensionId.matches(Asn1ObjectIdentifier.OCSP_SERVICE_LOCATOR))
    {
      // Service locator extensions are refused whatever their criticality. Through parse, a
      // non-critical one still ends up as an ExtensionValue, because parse's catch turns this
      // exception into the fallback.
      throw new ParseException("Will not obey service locator OCSP request " +
                               "extension " + ob, 0);
    }
    else if (extensionId.matches(Asn1ObjectIdentifier.ENTRUST_VERSION_INFO))
    {
      extension = new EntrustVersionInfoExtension(extensionId, critical, ob);
    }
    else if (extensionId.matches(Asn1ObjectIdentifier.VALIDITY_MODEL))
    {
      extension = new ValidityModel(extensionId, critical, ob);
    }
    else if (extensionId.matches(Asn1ObjectIdentifier.ROLE_ATTRIBUTE))
    {
      extension = new RoleAttribute(extensionId, critical, ob);
    }
    else if (extensionId.matches(Asn1ObjectIdentifier.EMPTY_VALUE))
    {
      extension = new EmptyValue(extensionId, critical, ob);
    }
    else if (extensionId.matches(Asn1ObjectIdentifier.REVOCATION_PASSWORD))
    {
      extension = new RevocationPassword(extensionId, critical, ob);
    }
    else if (extensionId.matches(Asn1ObjectIdentifier.AUTHORITY_REVOCATION_PASSWORD))
    {
      extension = new AuthorityRevocationPassword(extensionId, critical, ob);
    }
    else
    {
      // For an unknown identifier, a critical extension is an error that carries the DER of ob. A
      // non-critical one is logged at info level, milder than the warnings in parse, and wrapped
      // as an ExtensionValue.
      if (critical)
      {
        String hex = HexUtil.toHex(ob.getEncoded());
        throw new ParseException("Found unknown critical extension, " +
                                 "OID=" + extensionId.toOidString() +
                                 ", DER coded value=" +
                                 hex, 0);
      }
      else
      {
        Log.info("Unhandled uncritical certificate extension: " +
                  extensionId.toOidString() +
                  " value= " +
                  HexUtil.toHex(ob.getEncoded()));

        extension = new ExtensionValue(extensionId, critical, ob, (byte[])null);
      }
    }

    // The flag is private and no subclass constructor receives it, so it is set here after
    // construction on every path that returns normally.
    extension.encodeCriticalFlag = encodeCriticalFlag;
    return extension;
  }

  /**
   * The extension id.
   */
  protected Asn1ObjectIdentifier     extensionId;


  /**
   * The critical flag.
   */
  protected boolean            critical;

  /**
   * Whether to encode the critical flag even if the extension is not
   * critical. Set for extensions that were decoded with an explicit
   * FALSE critical flag, so that re-encoding keeps that flag.
   */
  private boolean      encodeCriticalFlag;

  /**
   * The value. can be null.
   */
  protected Asn1Object         value;

  /**
   * The raw (DER encoded) value. used when encoding if no value is set.
   */
  protected byte[]             rawValue;

  /**
   * No code reads this constant.
   */
  protected final boolean                                         skipCriticalFlag = false;

  /**
   * Left empty because every subclass shown assigns extensionId, critical and value itself.
   */
  protected CertificateExtension()
  {
  }

  /**
   * Get the extension id.
   */
  public Asn1ObjectIdentifier getExtensionId()
  {
    // Several subclasses override this to return a new identifier built from a constant instead of
    // the stored one.
    return extensionId;
  }



  /**
   * Encode this cert extension to the supplied stream.
   * The format is as follows:
   * 
   *   Extension  ::=  SEQUENCE  {
   *        extnId            OBJECT IDENTIFIER,
   *        critical          BOOLEAN DEFAULT FALSE,
   *        extnValue         OCTET STRING  }
   *   
   * If the value has been set by the constructor it is encoded
   * in the extnValue field. If a raw (DER encoded) value has been
   * supplied it is copied verbatim to the extnValue field.
   * The critical field is only written if it's value is true
   * or if the encodeCriticalFlag is true. The later is only true
   * for extensions that has been decoded with critical = false.
   * @throws IOException if the supplied stream throws an exception at write
   */
  @Override
  public void encode(OutputStream os)
    throws IOException
  {
    // The sequence is rebuilt on each call, so field changes show in the next encoding. With
    // neither value nor rawValue set, this throws IllegalStateException.
    buildSequence().encode(os);
  }

  /**
   * Get the DER encoded length.
   */
  @Override
  public long getEncodedLength()
  {
      // Any failure, including the IllegalStateException for a missing value, is printed to
      // standard output and reported as length 0 instead of being thrown.
      try {
          return buildSequence().derLength();
      } catch (Exception e) {
          System.out.println("certExt derLen " + e.toString());
          return 0;
      }
    
  }


  @Override
  public byte[] getEncoded() throws IOException
  {
	  // Unlike the length methods, this lets an IllegalStateException for a missing value
	  // propagate.
	  return (buildSequence().getEncoded());
  }
  

  /**
   * Get the DER encoded length of the value only (without tag and length).
   */
  @Override
  public long getContentLength()
  {
      try {
      // Excludes the outer tag and length; as with getEncodedLength, a failure yields 0.
      return buildSequence().valueDerLength();
      } catch (Exception e) {
          System.out.println("certExt valDerLen " + e.toString());
          return 0;
      }
  }

  private final Asn1Sequence  buildSequence()
  {
    Asn1Sequence  result = new Asn1Sequence(true);

    result.addElement(extensionId);
    // critical=false is written only when encodeCriticalFlag is set, which parse does only for a
    // decoded explicit FALSE.
    if (critical || encodeCriticalFlag)
    {
      // Write the critical flag if the extension is critical or the
      // flag was present when the extension was decoded.
      result.addElement(new Asn1Boolean(critical));
    }

    // value wins when both are set. The object is serialized again through toByteArray and wrapped
    // in a new OCTET STRING, so extnValue holds the object's own serialization, not the rawValue
    // bytes.
    if (null != value)
    {
      result.addElement(new Asn1OctetString(value.toByteArray()));
    }
    else if (null != rawValue)
    {
      result.addElement(new Asn1OctetString(rawValue));
    }
    else
    {
      // With neither form available, encoding cannot proceed, and the message names the OID.
      throw new IllegalStateException("No value is set for the cert extension " +
                                      extensionId.toOidString());
    }

    return result;
  }

}
