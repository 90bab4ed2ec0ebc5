/*
 * Represents an OBJECT IDENTIFIER by its complete DER bytes and provides named constants, each
 * built once at class initialization by oid() from a dotted string. oid() packs the arcs into
 * base-128 groups. toOidString reverses that after skipping the header with headerLength. Identity
 * is byte equality: matches, isEqual and equalsOid all compare the stored encoding with a given
 * one, so constants with the same dotted string are interchangeable. encode and getEncoded emit
 * the stored bytes unchanged, and format shows the dotted form.
 */
package welroren.secsignerext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * An ASN.1 OBJECT IDENTIFIER. The constants hold the DER encoding (06, length, content), the
 * form that the byte[] constructor, getEncoded and matches use.
 */
public class Asn1ObjectIdentifier extends Asn1Object
{
  /**
   * Every constant is evaluated by oid() when the class initializes. A malformed dotted string
   * here would therefore throw during initialization and leave the class unusable.
   */
  public static final byte[] ACME_IDENTIFIER = oid("1.3.6.1.5.5.7.1.31");
  public static final byte[] ADDITIONAL_INFO = oid("1.3.36.8.3.15");
  public static final byte[] ADMISSIONS = oid("1.3.36.8.3.3");
  public static final byte[] AES128_KEY_WRAP = oid("2.16.840.1.101.3.4.1.5");
  public static final byte[] AES192_KEY_WRAP = oid("2.16.840.1.101.3.4.1.25");
  public static final byte[] AES256_KEY_WRAP = oid("2.16.840.1.101.3.4.1.45");
  /**
   * The last arc 0 still yields one content byte, because oid() forces at least one group. The
   * content is 55 1D 20 00.
   */
  public static final byte[] ANY_POLICY = oid("2.5.29.32.0");
  /**
   * A first arc of 0 adds nothing to the second, so 0.4 encodes as the single byte 04. toOidString
   * maps 4 back to 0.4 because 4 / 40 is 0.
   */
  public static final byte[] ARCHIVE_TIMESTAMP_OID = oid("0.4.0.1733.2.4");
  public static final byte[] ATS_HASH_INDEX_OID = oid("0.4.0.1733.2.5");
  public static final byte[] ATS_HASH_INDEX_V3_OID = oid("0.4.0.19122.1.5");
  /**
   * Arcs under 2.999 need two bytes for the merged first group. 999 + 80 = 1079 encodes as 88 37,
   * and toOidString restores 2.999 because 1079 is at least 80.
   */
  public static final byte[] ATTRIBUTE_CERTS_OID = oid("2.999.1");
  public static final byte[] ATTRIBUTE_LIST = oid("2.999.2");
  public static final byte[] ATTR_CERT_CONTENT_TYPE = oid("2.999.3");
  public static final byte[] AUTHORITY_INFO_ACCESS = oid("1.3.6.1.5.5.7.1.1");
  public static final byte[] AUTHORITY_INFO_ACCESS_ALT = oid("1.3.6.1.5.5.7.1.11");
  public static final byte[] AUTHORITY_KEY_IDENTIFIER = oid("2.5.29.35");
  public static final byte[] AUTHORITY_REVOCATION_PASSWORD = oid("2.999.4");
  /**
   * OID_BASIC_CONSTRAINTS holds the same bytes, so matches accepts either constant.
   */
  public static final byte[] BASIC_CONSTRAINTS = oid("2.5.29.19");
  public static final byte[] BOOLEAN_VALUE = oid("1.3.36.8.3.9");
  public static final byte[] BOOLEAN_VALUE_ALT = oid("0.2.262.1.10.12.0");
  /**
   * The Brainpool entries share the prefix 1.3.36.3.3.2.8.1.1 and differ only in the last arc,
   * which is below 128. Their encodings are all 06 09 and differ only in the final content byte.
   */
  public static final byte[] BRAINPOOL_P160R1 = oid("1.3.36.3.3.2.8.1.1.1");
  public static final byte[] BRAINPOOL_P160T1 = oid("1.3.36.3.3.2.8.1.1.2");
  public static final byte[] BRAINPOOL_P192R1 = oid("1.3.36.3.3.2.8.1.1.3");
  public static final byte[] BRAINPOOL_P192T1 = oid("1.3.36.3.3.2.8.1.1.4");
  public static final byte[] BRAINPOOL_P224R1 = oid("1.3.36.3.3.2.8.1.1.5");
  public static final byte[] BRAINPOOL_P224T1 = oid("1.3.36.3.3.2.8.1.1.6");
  public static final byte[] BRAINPOOL_P256R1 = oid("1.3.36.3.3.2.8.1.1.7");
  public static final byte[] BRAINPOOL_P256T1 = oid("1.3.36.3.3.2.8.1.1.8");
  public static final byte[] BRAINPOOL_P384R1 = oid("1.3.36.3.3.2.8.1.1.11");
  public static final byte[] BRAINPOOL_P384T1 = oid("1.3.36.3.3.2.8.1.1.12");
  public static final byte[] CERTIFICATE_ATTRIBUTES = oid("2.5.29.9");
  public static final byte[] CERTIFICATE_POLICIES = oid("2.5.29.32");
  /**
   * The arc 113549 has bitLength 17, so it takes (17 + 6) / 7 = 3 groups: 86 F7 0D. Together with
   * 1.2.840 (2A 86 48) this prefix encodes as 2A 86 48 86 F7 0D.
   */
  public static final byte[] CERT_ATTR_OID = oid("1.2.840.113549.1.9.16.2.47");
  public static final byte[] DATE_OF_BIRTH = oid("1.3.6.1.5.5.7.9.1");
  public static final byte[] CERT_HASH = oid("1.3.36.8.3.13");
  public static final byte[] PLACE_OF_BIRTH = oid("1.3.6.1.5.5.7.9.2");
  public static final byte[] COUNTRY_OF_CITIZENSHIP = oid("1.3.6.1.5.5.7.9.4");
  public static final byte[] GENDER = oid("1.3.6.1.5.5.7.9.3");
  public static final byte[] CHAIN_MODEL_ID = oid("1.3.6.1.4.1.8301.3.5.1");
  public static final byte[] COMMITMENT_TYPE_OID = oid("1.2.840.113549.1.9.16.2.16");
  public static final byte[] COMMON_NAME = oid("2.5.4.3");
  public static final byte[] CONTENT_TIMESTAMP_OID = oid("1.2.840.113549.1.9.16.2.20");
  public static final byte[] CONTENT_TYPE_OID = oid("1.2.840.113549.1.9.3");
  public static final byte[] COUNTER_SIGNATURE_OID = oid("1.2.840.113549.1.9.6");
  public static final byte[] COUNTRY_NAME = oid("2.5.4.6");
  public static final byte[] CRL_DISTRIBUTION_POINTS = oid("2.5.29.31");
  public static final byte[] CRL_ISSUER = oid("2.5.29.29");
  public static final byte[] DATE_VALUE = oid("1.3.36.8.3.1");
  public static final byte[] DECLARATION_OF_MAJORITY = oid("1.3.36.8.3.5");
  public static final byte[] DEFAULT_HASH_OID = oid("1.3.14.3.2.26");
  /**
   * DEFAULT_VALUE on the next line has the same dotted string, so the two are equal under matches.
   */
  public static final byte[] DEFAULT_OID = oid("2.999.5");
  public static final byte[] DEFAULT_VALUE = oid("2.999.5");
  public static final byte[] DELEGATING_VALUE = oid("1.3.36.8.3.6");
  public static final byte[] DELEGATING_VALUE_ALT = oid("1.3.36.8.3.7");
  public static final byte[] DOMAIN_PREFIX = oid("2.999.6");
  /**
   * ECDSA_WITH_SHA1 holds the same dotted string, so a match on either accepts both.
   */
  public static final byte[] ECDSA_SIGNATURE = oid("1.2.840.10045.4.1");
  public static final byte[] ECDSA_WITH_MD2 = oid("2.999.7");
  public static final byte[] ECDSA_WITH_MD5 = oid("2.999.8");
  public static final byte[] ECDSA_WITH_SHA256 = oid("1.2.840.10045.4.3.2");
  public static final byte[] ECDSA_WITH_SHA384 = oid("1.2.840.10045.4.3.3");
  public static final byte[] ECDSA_WITH_SHA3_256 = oid("2.16.840.1.101.3.4.3.10");
  public static final byte[] ECDSA_WITH_SHA512 = oid("1.2.840.10045.4.3.4");
  public static final byte[] ECDSA_WITH_SHA512_224 = oid("2.999.9");
  public static final byte[] ECDSA_WITH_SHA512_256 = oid("2.999.10");
  public static final byte[] EC_PUBLIC_KEY = oid("1.2.840.10045.2.1");
  public static final byte[] ELECTRONIC_SEAL_OID = oid("0.4.0.1862.1.6.2");
  public static final byte[] ELECTRONIC_SIGNATURE_OID = oid("0.4.0.1862.1.6.1");
  public static final byte[] EMAIL_ADDRESS = oid("1.2.840.113549.1.9.1");
  public static final byte[] EMPTY_VALUE = oid("2.5.29.56");
  public static final byte[] ENTRUST_VERSION_INFO = oid("1.2.840.113533.7.65.0");
  /**
   * EXTENSION_SEQUENCE and EXTENSION_SEQUENCE_ID share this dotted string and encoding.
   */
  public static final byte[] EXEMPTION_EXTENSION = oid("1.3.6.1.5.5.7.1.3");
  public static final byte[] EXTENDED_KEY_USAGE = oid("2.5.29.37");
  public static final byte[] EXTENDED_NAMES = oid("2.5.29.17");
  public static final byte[] EXTENSION_SEQUENCE = oid("1.3.6.1.5.5.7.1.3");
  public static final byte[] EXTENSION_SEQUENCE_ID = oid("1.3.6.1.5.5.7.1.3");
  public static final byte[] FRESHEST_CRL = oid("2.5.29.46");
  public static final byte[] GENERAL_NAME_LIST = oid("2.5.29.18");
  public static final byte[] GIVEN_NAME = oid("2.5.4.42");
  public static final byte[] ECDSA_WITH_SHA1 = oid("1.2.840.10045.4.1");
  public static final byte[] SHA1_WITH_RSA = oid("1.2.840.113549.1.1.5");
  public static final byte[] IDENTIFIER_STRING = oid("1.3.6.1.4.1.311.20.2");
  public static final byte[] IDENTIFIER_STRING_OID = oid("1.3.6.1.4.1.311.20.2");
  public static final byte[] IDENTITY_ATTRIBUTE = oid("2.5.29.9");
  public static final byte[] INDEX_PAIR = oid("1.3.6.1.4.1.311.21.1");
  public static final byte[] INHIBIT_ANY_POLICY = oid("2.5.29.54");
  public static final byte[] INTEGER_VALUE = oid("2.5.29.20");
  public static final byte[] ISSUING_DISTRIBUTION_POINT = oid("2.5.29.28");
  public static final byte[] KEY_AGREEMENT_ALGORITHM = oid("1.3.132.1.11.1");
  public static final byte[] KEY_IDENTIFIER = oid("2.5.29.14");
  /**
   * The OID_KP entries differ only in the last arc under 1.3.6.1.5.5.7.3, which runs from 1 to 11.
   * Each encoding has eight content bytes.
   */
  public static final byte[] OID_KP_SERVER_AUTH = oid("1.3.6.1.5.5.7.3.1");
  public static final byte[] OID_KP_DVCS = oid("1.3.6.1.5.5.7.3.10");
  public static final byte[] OID_KP_SBGP_CERT_AA_SERVER_AUTH = oid("1.3.6.1.5.5.7.3.11");
  public static final byte[] OID_KP_CLIENT_AUTH = oid("1.3.6.1.5.5.7.3.2");
  public static final byte[] OID_KP_CODE_SIGNING = oid("1.3.6.1.5.5.7.3.3");
  public static final byte[] OID_KP_EMAIL_PROTECTION = oid("1.3.6.1.5.5.7.3.4");
  public static final byte[] OID_KP_IPSEC_END_SYSTEM = oid("1.3.6.1.5.5.7.3.5");
  public static final byte[] OID_KP_IPSEC_TUNNEL = oid("1.3.6.1.5.5.7.3.6");
  public static final byte[] OID_KP_IPSEC_USER = oid("1.3.6.1.5.5.7.3.7");
  public static final byte[] OID_KP_TIME_STAMPING = oid("1.3.6.1.5.5.7.3.8");
  public static final byte[] OID_KP_OCSP_SIGNING = oid("1.3.6.1.5.5.7.3.9");
  public static final byte[] KEY_TRANSPORT_ALGORITHM = oid("1.2.840.113549.1.1.1");
  public static final byte[] KEY_USAGE = oid("2.5.29.15");
  public static final byte[] LOCALITY_NAME = oid("2.5.4.7");
  public static final byte[] MD2_SIGNATURE = oid("1.2.840.113549.1.1.2");
  public static final byte[] MD2_WITH_RSA = oid("1.2.840.113549.1.1.2");
  public static final byte[] MD5_SIGNATURE = oid("1.2.840.113549.1.1.4");
  public static final byte[] MD5_WITH_RSA = oid("1.2.840.113549.1.1.4");
  public static final byte[] MGF1_OID = oid("1.2.840.113549.1.1.8");
  public static final byte[] MONETARY_VALUE = oid("1.3.36.8.3.4");
  public static final byte[] MONETARY_VALUE_ALT = oid("0.4.0.1862.1.2");
  public static final byte[] SECP192R1 = oid("1.2.840.10045.3.1.1");
  public static final byte[] SECP224R1 = oid("1.3.132.0.33");
  public static final byte[] SECP256R1 = oid("1.2.840.10045.3.1.7");
  public static final byte[] SECP384R1 = oid("1.3.132.0.34");
  public static final byte[] SECP521R1 = oid("1.3.132.0.35");
  public static final byte[] SECP256K1 = oid("1.3.132.0.10");
  public static final byte[] SECP192K1 = oid("1.3.132.0.31");
  public static final byte[] PRIME192V2 = oid("1.2.840.10045.3.1.2");
  public static final byte[] NAME_CONSTRAINTS = oid("2.5.29.30");
  public static final byte[] NAME_STRING = oid("2.16.840.1.113730.1.12");
  public static final byte[] NAME_STRING_OID = oid("2.16.840.1.113730.1.12");
  public static final byte[] NETSCAPE_CERT_TYPE = oid("2.16.840.1.113730.1.1");
  public static final byte[] NETSCAPE_CERT_TYPE_OID = oid("2.16.840.1.113730.1.1");
  public static final byte[] NTP_SPEC_ID = oid("2.999.11");
  public static final byte[] NTP_TIME_SPEC = oid("2.999.11");
  public static final byte[] OBJECT_VALUE = oid("2.5.29.21");
  public static final byte[] OCSP_ARCHIVE_CUTOFF = oid("1.3.6.1.5.5.7.48.1.6");
  /**
   * The only constant built as an Asn1ObjectIdentifier rather than raw bytes, so it can go
   * straight to matches(Asn1ObjectIdentifier) or be encoded.
   */
  public static final Asn1ObjectIdentifier OCSP_BASIC_RESPONSE = new Asn1ObjectIdentifier(oid("1.3.6.1.5.5.7.48.1.1"));
  public static final byte[] OCSP_CRL = oid("1.3.6.1.5.5.7.48.1.3");
  public static final byte[] OCSP_NOCHECK = oid("1.3.6.1.5.5.7.48.1.5");
  public static final byte[] OCSP_RESPONSE = oid("1.3.6.1.5.5.7.48.1.4");
  public static final byte[] OCSP_SERVICE_LOCATOR = oid("1.3.6.1.5.5.7.48.1.7");
  public static final byte[] OID_AD_CA_ISSUERS = oid("1.3.6.1.5.5.7.48.2");
  public static final byte[] OID_AD_DVCS = oid("1.3.6.1.5.5.7.48.4");
  public static final byte[] OID_AD_OCSP = oid("1.3.6.1.5.5.7.48.1");
  public static final byte[] OID_AD_OTHER = oid("2.999.12");
  public static final byte[] OID_AD_REPOSITORY = oid("1.3.6.1.5.5.7.48.5");
  public static final byte[] OID_AD_TIMESTAMP_SERVER = oid("1.3.6.1.5.5.7.48.3");
  public static final byte[] OID_AD_TRANSACTION_COORDINATOR = oid("2.999.13");
  public static final byte[] OID_AUTHORITY_INFO_ACCESS = oid("1.3.6.1.5.5.7.1.1");
  public static final byte[] OID_AUTHORITY_KEY_ID = oid("2.5.29.35");
  public static final byte[] OID_BASIC_CONSTRAINTS = oid("2.5.29.19");
  public static final byte[] OID_CZECH_IK_MPSV = oid("1.3.6.1.4.1.11801.2.1");
  public static final byte[] OID_DESCRIPTION = oid("2.5.4.13");
  public static final byte[] OID_DIRECTORY_NAME_OTHER_NAME = oid("2.999.14");
  public static final byte[] OID_EC_PUBLIC_KEY = oid("1.2.840.10045.2.1");
  public static final byte[] OID_EXTENDED_NAMES = oid("2.5.29.17");
  public static final byte[] OID_IGNORED_ALTERNATE_NAME = oid("2.999.15");
  public static final byte[] OID_IGNORED_OTHER_NAME = oid("2.999.16");
  public static final byte[] OID_KEY_USAGE = oid("2.5.29.15");
  public static final byte[] OID_MS_PRINCIPAL_NAME = oid("1.3.6.1.4.1.311.20.2.3");
  public static final byte[] OID_OTHER_ATTRIBUTE = oid("2.999.17");
  public static final byte[] OID_OTHER_IDENTIFIER = oid("2.999.18");
  public static final byte[] OID_PERMANENT_IDENTIFIER = oid("1.3.6.1.5.5.7.8.3");
  public static final byte[] OID_RSASSA_PSS = oid("1.2.840.113549.1.1.10");
  public static final byte[] SHA3_384_WITH_RSA = oid("2.16.840.1.101.3.4.3.15");
  public static final byte[] SHA3_512_WITH_RSA = oid("2.16.840.1.101.3.4.3.16");
  public static final byte[] RIPEMD160_WITH_RSA = oid("1.3.36.3.3.1.2");
  public static final byte[] ECDSA_WITH_SHA224 = oid("1.2.840.10045.4.3.1");
  public static final byte[] SHA224_WITH_RSA = oid("1.2.840.113549.1.1.14");
  public static final byte[] SHA256_WITH_RSA = oid("1.2.840.113549.1.1.11");
  public static final byte[] SHA384_WITH_RSA = oid("1.2.840.113549.1.1.12");
  public static final byte[] SHA512_WITH_RSA = oid("1.2.840.113549.1.1.13");
  public static final byte[] SHA512_224_WITH_RSA = oid("1.2.840.113549.1.1.15");
  public static final byte[] SHA512_256_WITH_RSA = oid("1.2.840.113549.1.1.16");
  public static final byte[] SHA3_256_WITH_RSA = oid("2.16.840.1.101.3.4.3.14");
  public static final byte[] NETSCAPE_REVOCATION_URL = oid("2.16.840.1.113730.1.3");
  public static final byte[] NETSCAPE_CA_REVOCATION_URL = oid("2.16.840.1.113730.1.4");
  public static final byte[] NETSCAPE_CA_POLICY_URL = oid("2.16.840.1.113730.1.8");
  public static final byte[] OID_SWISS_ZEFIX_ID = oid("2.999.19");
  public static final byte[] OID_VALUE = oid("2.999.20");
  public static final byte[] OID_WRAPPER_1 = oid("2.999.21");
  public static final byte[] OID_WRAPPER_2 = oid("2.999.22");
  public static final byte[] OID_WRAPPER_3 = oid("2.999.23");
  public static final byte[] MS_PREVIOUS_CERT_HASH = oid("1.3.6.1.4.1.311.21.2");
  public static final byte[] MS_CERTIFICATE_TEMPLATE = oid("1.3.6.1.4.1.311.21.7");
  public static final byte[] MS_APPLICATION_CERT_POLICIES = oid("1.3.6.1.4.1.311.21.10");
  public static final byte[] ORGANIZATIONAL_UNIT_NAME = oid("2.5.4.11");
  public static final byte[] ORGANIZATION_NAME = oid("2.5.4.10");
  public static final byte[] OTHER_NAME_DIRECTORY_NAME = oid("2.999.14");
  /**
   * The PLAIN_ECDSA entries share 0.4.0.127.0.7.1.1.4.1 and vary only in the last arc. 127 is the
   * largest arc that still fits one group (7F); 128 would need two.
   */
  public static final byte[] PLAIN_ECDSA_RIPEMD160 = oid("0.4.0.127.0.7.1.1.4.1.6");
  public static final byte[] PLAIN_ECDSA_SHA1 = oid("0.4.0.127.0.7.1.1.4.1.1");
  public static final byte[] PLAIN_ECDSA_SHA224 = oid("0.4.0.127.0.7.1.1.4.1.2");
  public static final byte[] PLAIN_ECDSA_SHA256 = oid("0.4.0.127.0.7.1.1.4.1.3");
  public static final byte[] PLAIN_ECDSA_SHA384 = oid("0.4.0.127.0.7.1.1.4.1.4");
  public static final byte[] PLAIN_ECDSA_SHA3_224 = oid("0.4.0.127.0.7.1.1.4.1.8");
  public static final byte[] PLAIN_ECDSA_SHA3_256 = oid("0.4.0.127.0.7.1.1.4.1.9");
  public static final byte[] PLAIN_ECDSA_SHA3_384 = oid("0.4.0.127.0.7.1.1.4.1.10");
  public static final byte[] PLAIN_ECDSA_SHA3_512 = oid("0.4.0.127.0.7.1.1.4.1.11");
  public static final byte[] PLAIN_ECDSA_SHA512 = oid("0.4.0.127.0.7.1.1.4.1.5");
  public static final byte[] PLAIN_VALUE = oid("2.999.24");
  public static final byte[] POLICY_CONSTRAINTS = oid("2.5.29.36");
  public static final byte[] POSTAL_CODE = oid("2.5.4.17");
  public static final byte[] PRIME_FIELD = oid("1.2.840.10045.1.1");
  public static final byte[] PRIVATE_KEY_USAGE_PERIOD = oid("2.5.29.16");
  public static final byte[] PROCURATION = oid("1.3.36.8.3.2");
  public static final byte[] PRODUCT_ATTR_ID = oid("2.999.25");
  /**
   * PRODUCT_NAME_ID extends PRODUCT_ATTR_ID by one arc. The content prefixes agree, but the length
   * bytes and total size differ, and matches is exact, so the parent never matches the child.
   */
  public static final byte[] PRODUCT_NAME_ID = oid("2.999.25.1");
  public static final byte[] PRODUCT_VERSION_ID = oid("2.999.25.2");
  public static final byte[] QC_COMPLIANCE = oid("0.4.0.1862.1.1");
  public static final byte[] QC_SSCD = oid("0.4.0.1862.1.4");
  public static final byte[] QC_SYNTAX_V2 = oid("1.3.6.1.5.5.7.11.2");
  public static final byte[] QUALIFIED_STATEMENTS = oid("0.4.0.1862.1.6");
  public static final byte[] QUALIFIED_STATEMENT_VALUE = oid("0.4.0.1862.1.5");
  public static final byte[] RAW_EXTENSION = oid("2.5.29.24");
  public static final byte[] REQUESTED_CERTIFICATE = oid("1.3.36.8.3.10");
  public static final byte[] REVOCATION_INFO_ARCHIVAL_OID = oid("1.2.840.113583.1.1.8");
  public static final byte[] REVOCATION_PASSWORD = oid("2.999.26");
  public static final byte[] REVOCATION_VALUES = oid("1.2.840.113549.1.9.16.2.24");
  public static final byte[] REVOCATION_VALUES_OID = oid("1.2.840.113549.1.9.16.2.24");
  public static final byte[] RIPEMD160_SIGNATURE = oid("1.3.36.3.3.1.2");
  public static final byte[] ROLE_ATTRIBUTE = oid("2.5.4.72");
  public static final byte[] RSASSA_PSS = oid("1.2.840.113549.1.1.10");
  public static final byte[] RSA_ENCRYPTION = oid("1.2.840.113549.1.1.1");
  /**
   * SHA1_SIGNATURE holds the same dotted string and compares equal to this constant.
   */
  public static final byte[] RSA_SIGNATURE = oid("1.3.14.3.2.29");
  public static final byte[] SERIAL_NUMBER = oid("2.5.4.5");
  public static final byte[] SHA1_SIGNATURE = oid("1.3.14.3.2.29");
  public static final byte[] SHA224_SIGNATURE = oid("1.2.840.113549.1.1.14");
  public static final byte[] SHA256_SIGNATURE = oid("1.2.840.113549.1.1.11");
  public static final byte[] SHA384_SIGNATURE = oid("1.2.840.113549.1.1.12");
  public static final byte[] SHA3_256_SIGNATURE = oid("2.16.840.1.101.3.4.3.14");
  public static final byte[] ECDSA_WITH_SHA3_384 = oid("2.16.840.1.101.3.4.3.11");
  public static final byte[] SHA3_384_SIGNATURE = oid("2.16.840.1.101.3.4.3.15");
  public static final byte[] ECDSA_WITH_SHA3_512 = oid("2.16.840.1.101.3.4.3.12");
  public static final byte[] SHA3_512_SIGNATURE = oid("2.16.840.1.101.3.4.3.16");
  public static final byte[] SHA512_256_SIGNATURE = oid("1.2.840.113549.1.1.16");
  public static final byte[] SHA512_SIGNATURE = oid("1.2.840.113549.1.1.13");
  public static final byte[] SIGNATURE_POLICY_IDENTIFIER = oid("1.2.840.113549.1.9.16.2.15");
  public static final byte[] SIGNATURE_POLICY_OID = oid("1.2.840.113549.1.9.16.2.15");
  public static final byte[] SIGNATURE_TIMESTAMP_OID = oid("1.2.840.113549.1.9.16.2.14");
  public static final byte[] SIGNATURE_TIME_STAMP = oid("1.2.840.113549.1.9.16.2.14");
  public static final byte[] SIGNED_DATA = oid("1.2.840.113549.1.7.2");
  public static final byte[] SIGNER_LOCATION_OID = oid("1.2.840.113549.1.9.16.2.17");
  public static final byte[] SIGNING_TIME_OID = oid("1.2.840.113549.1.9.5");
  public static final byte[] SIGNING_TIME_V2_OID = oid("2.999.27");
  public static final byte[] SIG_CREATOR_PRODUCT_OID = oid("2.999.25");
  public static final byte[] STATE_OR_PROVINCE_NAME = oid("2.5.4.8");
  public static final byte[] STREET_ADDRESS = oid("2.5.4.9");
  public static final byte[] STRING_EXTENSION = oid("2.16.840.1.113730.1.7");
  public static final byte[] STRING_EXTENSION_2 = oid("2.999.28");
  public static final byte[] STRING_VALUE = oid("1.3.36.8.3.8");
  public static final byte[] STRING_VALUE_ALT = oid("1.3.36.8.3.14");
  public static final byte[] SUBJECT_KEY_IDENTIFIER = oid("2.5.29.14");
  public static final byte[] SURNAME = oid("2.5.4.4");
  public static final byte[] TEXT_STRING = oid("2.16.840.1.113730.1.13");
  public static final byte[] TEXT_STRING_OID = oid("2.16.840.1.113730.1.13");
  public static final byte[] TIME_VALUE = oid("1.3.36.8.3.12");
  public static final byte[] TIMING_POLICY = oid("2.999.29");
  public static final byte[] TIMING_POLICY_ID = oid("2.999.29");
  public static final byte[] TITLE = oid("2.5.4.12");
  public static final byte[] TST_INFO = oid("1.2.840.113549.1.9.16.1.4");
  public static final byte[] URI_STRING = oid("2.16.840.1.113730.1.2");
  public static final byte[] URI_STRING_OID = oid("2.16.840.1.113730.1.2");
  /**
   * 2342 takes two groups (92 26), and 19200300 has bitLength 25, giving (25 + 6) / 7 = 4 groups:
   * 89 93 F2 2C. The full content is 09 92 26 89 93 F2 2C.
   */
  public static final byte[] USER_ID = oid("0.9.2342.19200300.100.1.1");
  public static final byte[] VALIDITY_MODEL = oid("1.3.6.1.4.1.8301.3.5");
  public static final byte[] WEBSITE_AUTHENTICATION_OID = oid("0.4.0.1862.1.6.3");

  /**
   * The DER encoding.
   */
  private final byte[] der;

  /**
   * @param oid the DER encoding, e.g. one of the constants
   */
  public Asn1ObjectIdentifier(byte[] oid)
  {
    // Cloned, so a later change to the caller's array, which may be a public constant, does not
    // alter this object.
    der = oid.clone();
  }

  public Asn1ObjectIdentifier(Asn1ObjectIdentifier oid)
  {
    // Reuses the other object's array without cloning. der is final, and no method of this class
    // writes into it.
    der = oid.der;
  }

  /**
   * Same OID as the DER encoding given.
   */
  public boolean matches(byte[] oid)
  {
    // Compares the whole encoding, tag and length included, so an array holding only content
    // octets never matches.
    return Arrays.equals(der, oid);
  }

  public boolean matches(Asn1ObjectIdentifier oid)
  {
    // Same byte comparison, using the other object's stored encoding.
    return matches(oid.der);
  }

  public boolean isEqual(byte[] oid)
  {
    return matches(oid);
  }

  public boolean equalsOid(byte[] oid)
  {
    return matches(oid);
  }

  /**
   * The dotted form, e.g. "2.5.29.15".
   */
  public String toOidString()
  {
    StringBuilder sb = new StringBuilder();
    BigInteger v = BigInteger.ZERO;
    // Starts past the tag and length. For every constant the length fits one byte, so content
    // begins at index 2.
    for (int i = (int)headerLength(der); i < der.length; i++)
    {
      // Each byte adds its low seven bits, most significant group first: 86 48 builds (6 << 7) |
      // 72 = 840.
      v = v.shiftLeft(7).or(BigInteger.valueOf(der[i] & 0x7F));
      // A set high bit marks a continuation group, so the arc is not complete yet.
      if ((der[i] & 0x80) != 0)
        continue;
      // Only the first completed value is split into two arcs; later values are appended as they
      // are.
      if (sb.length() == 0)
      {
        // The first group merges two arcs as 40 * first + second. Values of 80 or more can only
        // come from first arc 2, so 85 gives 2.5, while 42 gives 1.2 because 42 / 40 = 1 with 2
        // left over.
        int first = v.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : v.intValue() / 40;
        sb.append(first).append('.').append(v.subtract(BigInteger.valueOf(40L * first)));
      }
      else
        sb.append('.').append(v);
      // Reset so the next arc starts from zero.
      v = BigInteger.ZERO;
    }
    // An encoding with no content bytes yields the empty string.
    return sb.toString();
  }

  public String getOidString()
  {
    // getOidString and getId both return toOidString's result.
    return toOidString();
  }

  public String getId()
  {
    return toOidString();
  }

  @Override
  public byte[] getEncoded()
  {
    // Returns a copy, so callers cannot change der. It drops the base method's IOException because
    // nothing here can fail.
    return der.clone();
  }

  @Override
  public void encode(OutputStream os) throws IOException
  {
    // der already holds tag and length, so it is written as is instead of through writeTlv.
    os.write(der);
  }

  @Override
  public String format(String indent, boolean first)
  {
    // Shows the dotted form instead of the base class's hex dump.
    return (first ? indent : "") + toOidString();
  }

  @Override
  public String toIndentedString(String indent, boolean first)
  {
    return format(indent, first);
  }

  /**
   * The DER encoding of a dotted OID.
   */
  static byte[] oid(String dotted)
  {
    // Splits on literal dots; the escape keeps split from reading the dot as a regex wildcard.
    String[] arcs = dotted.split("\\.");
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    // Starts at index 1 because arc 0 is folded into the first value. A string with a single arc
    // gives empty content and the encoding 06 00.
    for (int i = 1; i < arcs.length; i++)
    {
      // A non-numeric arc throws NumberFormatException here.
      BigInteger v = new BigInteger(arcs[i]);
      // The first two arcs become one value, 40 * first + second: 2.5 becomes 85 (0x55).
      if (i == 1)
        v = v.add(BigInteger.valueOf(40L * Integer.parseInt(arcs[0])));
      // Counts the 7-bit groups: 840 has bitLength 10, so (10 + 6) / 7 = 2. max keeps one group
      // for 0, whose bitLength is 0.
      int n = Math.max(1, (v.bitLength() + 6) / 7);
      for (int j = n - 1; j >= 0; j--)
        content.write(v.shiftRight(7 * j).intValue() & 0x7F | (j > 0 ? 0x80 : 0));
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try
    {
      writeTlv(bos, new byte[] { 6 }, content.toByteArray());
    }
    catch (IOException e)
    {
      // writeTlv declares IOException, which a static field initializer cannot let through as a
      // checked exception, so it is rethrown unchecked.
      throw new IllegalArgumentException(e);
    }
    return bos.toByteArray();
  }
}
