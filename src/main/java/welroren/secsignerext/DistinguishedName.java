/*
 * Models an X.500 distinguished name built from an ASN.1 sequence of RDNs, where each RDN is a
 * sequence of (OID, value) attribute pairs. buildFromRdns walks the input once to keep the RDNs in
 * order, copy well-known attribute values into single fields, collect every value per OID, and
 * build the escaped text form, which is then fixed for the object's life. Encoding, length and
 * checksum rewrap the stored RDNs each time they are called. Equality matches attributes by OID
 * regardless of RDN order or grouping, and the hash uses only CN, O or C so that equal names hash
 * alike.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The X500 type DistinguishedName.
 */

public class DistinguishedName extends Asn1Object implements Comparable, Encodable

{

  /**
   * Keyed by the encoded OID bytes wrapped in ByteKey; each list holds the toString() of every
   * value seen for that OID, in the order buildFromRdns visits them, and is filled only through
   * addValue.
   */
  private TreeMap<ByteKey,Collection<String>> valuesByKey = new TreeMap<ByteKey,Collection<String>> ();

  private Asn1Object commonName;

  private Asn1Object country;

  private Asn1Object locality;

  private Asn1Object state;

  private Asn1Object street;

  private Asn1Object organization;

  /**
   * Raw Vector of Asn1Object values, one per OU attribute, added in visiting order, so the OU of
   * the last RDN in the input comes first.
   */
  private Vector organizationUnits = new Vector ();

  private Asn1Object email;
  private Asn1Object domainPrefix;
  private Asn1Object title;
  private Asn1Object serialNumber;
  private Asn1Object givenName;
  private Asn1Object postalCode;
  private Asn1Object surname;
  private Asn1Object userId;

  /**
   * Set only by buildFromRdns, so a name made with the no-arg constructor returns null from
   * getText and toString.
   */
  private String rfc2253String;

  /**
   * Holds the RDNs in the same order as the input sequence; encoding, equality and formatWith all
   * read this vector.
   */
  private Vector<Asn1Sequence> rdns;

  public DistinguishedName(Asn1Sequence rdns)

  {
    buildFromRdns (rdns);
  }

  public DistinguishedName()

  {
    this.rdns = new Vector<Asn1Sequence>();
  }

  /**
   * The single-valued fields end up holding the first occurrence in the input: RDNs are visited
   * from last to first, so an earlier RDN's value is written last. Within one RDN, the last
   * attribute wins.
   */
  private final void buildFromRdns (Asn1Sequence rdns)

  {
    this.rdns = new Vector<Asn1Sequence> (rdns.size());
    StringBuffer b = new StringBuffer ();
    for (int i = rdns.size()-1; i >= 0; i--) {
      Asn1Sequence rdn = (Asn1Sequence)rdns.get (i);
      // Inserting at index 0 while i counts down rebuilds the input order. For input [C=DE, O=X,
      // CN=Y], this.rdns ends as [C, O, CN] while the text becomes "CN=Y,O=X,C=DE".
      this.rdns.insertElementAt (rdn, 0);
      for (int j = 0; j < rdn.size(); j++) {
        // Attributes of a multi-valued RDN are joined with '+', for example "CN=a+UID=b".
        if (j > 0) b.append ('+');
        Asn1Sequence nameAttr = (Asn1Sequence)rdn.get (j);
        Asn1ObjectIdentifier attrOid = (Asn1ObjectIdentifier)nameAttr.get (0);
        Asn1Object attrVal = nameAttr.get (1);
        addValue (attrOid.getEncoded(), attrVal);
        // Attributes without a short label below, including USER_ID, SURNAME and SERIAL_NUMBER,
        // keep this dotted OID text as their prefix.
        String prefix = attrOid.toOidString();
        if (attrOid.matches (Asn1ObjectIdentifier.COMMON_NAME))

        {
          commonName = attrVal;
          prefix = "CN";
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.COUNTRY_NAME))

        {
          country = attrVal;
          prefix = "C";
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.LOCALITY_NAME))

        {
          locality = attrVal;
          prefix = "L";
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.STATE_OR_PROVINCE_NAME))

        {
          this.state = attrVal;
          prefix = "ST";
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.STREET_ADDRESS))

        {
          street = attrVal;
          prefix = "STREET";
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.ORGANIZATION_NAME))

        {
          organization = attrVal;
          prefix = "O";
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.ORGANIZATIONAL_UNIT_NAME))

        {
          organizationUnits.addElement (attrVal);
          prefix = "OU";
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.USER_ID))

        {
          userId = attrVal;
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.SURNAME))

        {
          surname = attrVal;
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.TITLE))

        {
          title = attrVal;
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.GIVEN_NAME))

        {
          givenName = attrVal;
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.EMAIL_ADDRESS))

        {
          email = attrVal;
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.DOMAIN_PREFIX))

        {
          domainPrefix = attrVal;
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.POSTAL_CODE))

        {
          postalCode = attrVal;
        }

        else if (attrOid.matches (Asn1ObjectIdentifier.SERIAL_NUMBER))

        {
          this.serialNumber = attrVal;
        }

        b.append (prefix);
        b.append ('=');
        b.append (escapeValue (attrVal.toString()));
      }
      // RDNs are separated by ',' except after the RDN at index 0, which is visited last.
      if (i != 0) b.append (',');
    }

    rfc2253String = b.toString();

  }

  /**
   * Escapes one attribute value for the text form. Special characters get a backslash in front,
   * and a second set is written as a backslash plus the two-digit hex code. For example, " a=b"
   * becomes "\ a\3db".
   */
  private final String escapeValue (String s)

  {
    StringBuffer b = new StringBuffer ();

    int slen = s.length();
    for (int i = 0; i < slen; i++) {
      char ch = s.charAt (i);
      if
      (
           ch == ','
        || ch == '+'
        || ch == '"'
        || ch == '\\'
        || ch == '<'
        || ch == '>'
        || ch == ';'
        || (ch == '#' && i == 0)
        || (ch == ' ' && (i == 0 || i == slen - 1))
      )

      {
        b.append ('\\');
        b.append (ch);
      }

      else if
      (
           ch == '\n' // Escape control characters
        || ch == '&'
        || ch == '('
        || ch == ')'
        || ch == '~'
        || ch == '*'
        || ch == '='
        || ch == '/'
      )

      {
        b.append ('\\');
        String chs = Integer.toHexString (ch);
        // Every character in this branch is below 0x80, so padding to two digits is enough; '\n'
        // gives "a", which becomes "\0a".
        if (chs.length() < 2) chs = "0" + chs;
        b.append (chs);
      }

      else

      {
        b.append (ch);
      }

    }

    return (b.toString());
  }

  /**
   * Returns the attribute pair sequences themselves, not just their values, from every RDN whose
   * OID matches, in RDN order. The result is empty when none match.
   */
  private final static Vector findAttributes (Vector rdns, byte[] oid)

  {
    Vector v = new Vector ();
    for (int i = 0; i < rdns.size(); i++) {
      Asn1Sequence rdn = (Asn1Sequence)rdns.get (i);
      for (int j = 0; j < rdn.size(); j++) {
        Asn1Sequence x = (Asn1Sequence)rdn.get (j);
        Asn1ObjectIdentifier attrOid = (Asn1ObjectIdentifier)x.get (0);
        if (attrOid.matches (oid)) v.addElement (x);
      }
    }

    return (v);
  }

  /**
   * Builds a fresh sequence on every call, so each encoding method pays for a rebuild; the stored
   * RDN objects are added, not copied.
   */
  private final Asn1Sequence toRdnSequence ()

  {
    Asn1Sequence s = new Asn1Sequence (true);
    for (int i = 0; i < rdns.size(); i++) s.add (rdns.get (i));

    return (s);
  }

  public String getCommonName ()

  {
    return (null != commonName ? commonName.toString() : null);
  }

  public String getCountry ()

  {
    return (null != country ? country.toString() : null);
  }

  public String getOrganization ()

  {
    return (null != organization ? organization.toString() : null);
  }
  
  public String getTitle ()

  {
    return (null != title ? title.toString() : null);
  }

  public String getGivenName ()

  {
    return (null != givenName ? givenName.toString() : null);
  }
  
  public String getEmail ()

  {
    return (null != email ? email.toString() : null);
  }

  public String getSurname ()

  {
    return (null != surname ? surname.toString() : null);
  }

  /**
   * The name as RFC 2253 text, last RDN first.
   */
  public String getText ()

  {
    return rfc2253String;
  }

  @Override
  public String toString ()

  {
    return rfc2253String;
  }

  public String getDomainPrefix ()

  {
    return (null != domainPrefix ? domainPrefix.toString() : null);
  }

  private final void addValue (byte[] oid, Asn1Object obj)

  {
    ByteKey key = new ByteKey (oid);
    Collection values = valuesByKey.get (key);
    if (null == values) valuesByKey.put (key, (values = new ArrayList ()));
    values.add (obj.toString());
  }

  /**
   * Get the ASN.1 encoded representation of this ASN.1 object.
   */
  @Override
  public byte[] getEncoded ()
    throws IOException

  {
    return (toRdnSequence().getEncoded());
  }

  /**
   * Write this ASN.1 object, to an OutputStream.
   */

  @Override
  public void encode (OutputStream os)
    throws IOException

  {
    toRdnSequence().writeTo (os);
  }

  /**
   * Get the length of the encoded representation of this ASN.1 object.
   */

  @Override
  public long getEncodedLength ()

  {
    return toRdnSequence().getEncodedSize();
  }

  /**
   * Get a checksum for this ASN.1 object.
   */

  @Override
  public long getChecksum ()

  {
    return toRdnSequence().getChecksum();
  }

  @Override
  public int compareTo (Object obj)

  {
    // Compares the text forms through DnComparator with the flag false. A non-DistinguishedName
    // argument causes a ClassCastException here rather than a false result.
    return DnComparator.compare (getText(), ((DistinguishedName)obj).getText(), false);
  }

  @Override
  public boolean equals (Object obj)

  {
    // Uses the case-insensitive mode, which hashCode matches by lower-casing its input.
    return equalsWithOptions (obj, true);
  }

  /**
   * Each attribute of this name must find an attribute with the same OID and an equal value
   * somewhere in the other name, with RDN grouping and order ignored. The attribute totals must
   * then be equal. Any exception, such as a cast failure on malformed RDNs, gives false.
   */
  public boolean equalsWithOptions (Object obj, boolean equalsIgnoreCase)

  {
    if (! (obj instanceof DistinguishedName)) return false;
    try

    {
      DistinguishedName dn = (DistinguishedName)obj;

      // Check if all attributes from this name are present in the other name
      int matchCount = 0;
      int rdnsCount = 0;
      Vector dnRdns = dn.rdns;
      // Counts every attribute of the other name. For this=[CN=a] and other=[CN=A, O=x], CN
      // matches, but 1 differs from 2, so the result is false.
      for (int i = 0; i < dnRdns.size(); i++) rdnsCount += ((Asn1Sequence)dnRdns.get (i)).size();
      for (int i = 0; i < rdns.size(); i++) {
        Asn1Sequence rdn = rdns.get (i);
        for (int j = 0; j < rdn.size(); j++) {
          // Counts attempts, not distinct partners, so two equal OU values here can both match one
          // OU in the other name.
          matchCount++;
          Asn1Sequence x1 = (Asn1Sequence)rdn.get (j);
          Asn1ObjectIdentifier attrOid1 = (Asn1ObjectIdentifier)x1.get (0);
          Vector vOtherSeqs = findAttributes (dnRdns, attrOid1.getEncoded());
          if (vOtherSeqs.size() == 0) return false;
          boolean found = false;
          for (int k = 0; k < vOtherSeqs.size(); k++) {
            Asn1Sequence x2 = (Asn1Sequence)vOtherSeqs.get (k);
            Asn1Object o1 = x1.get (1);
            Asn1Object o2 = x2.get (1);
            // With the flag set and both values strings, their toString() results are compared
            // with String.equalsIgnoreCase; otherwise Asn1Object.equals decides.
            if (equalsIgnoreCase && o1.isString() && o2.isString())
            {
              if
              (
                o1.toString().equalsIgnoreCase
                (
                  o2.toString()
                )
              )
              {
                found = true;
                break;
              }
            }
            else
            if (x1.get (1).equals (x2.get (1)))

            {
              found = true;
              break;
            }
          }
          if (! found) return false;
        }
      }

      return (matchCount == rdnsCount);
    }

    catch (Exception e)

    {
      return (false);
    }

  }

  @Override
  public int hashCode()

  {
    // Only the first four bytes of the digest become the hash, read big-endian. Names with no CN,
    // O or C all share one hash.
    Sha1Digest hb = new Sha1Digest();
    try {

      // Only the first present of CN, O and C is hashed, in lower case as equals ignores case; a
      // name with none of them hashes an empty input.
      if (getCommonName() != null)
      {
        hb.update (getCommonName().toLowerCase().getBytes ("UTF-8"));
      }
      else if (getOrganization() != null)
      {
        hb.update (getOrganization().toLowerCase().getBytes ("UTF-8"));
      }
      else if (getCountry() != null)
      {
        hb.update (getCountry().toLowerCase().getBytes ("UTF-8"));
      }
    }
    catch (UnsupportedEncodingException ueex)
    {
      throw new IllegalStateException ("JVM does not know UTF-8: " + ueex.getMessage());
    }

    byte[] digest = hb.digest();
    return ((digest[0] & 0xff) << 24) | ((digest[1] & 0xff) << 16) | ((digest[2] & 0xff) << 8) | (digest[3] & 0xff);
  }

  /**
   * Builds a display name: the domain prefix, then "givenName title" when both exist, otherwise
   * the common name. Returns null when none of these could be added.
   */
  public String getShortName()

  {
    StringBuffer b = new StringBuffer();
    int domainItems = 0;
    String domainPrefixString = null;

    if (domainPrefix != null)

    {
      domainPrefixString = domainPrefix.toString();
      b.append (domainPrefix);
      ++domainItems;
    }

    if (givenName != null && title != null)

    {
      if (domainItems > 0) b.append (" ");
      b.append (givenName);
      ++domainItems;
      b.append (" ");
      b.append (title);
      ++domainItems;
    }

    else

    {
      if (domainItems > 0) b.append (" ");
      if (null != commonName)

      {
        if (null != domainPrefixString && commonName.toString().startsWith (domainPrefixString))

        {
          // When the CN begins with the domain prefix, that prefix is cut off before the rest is
          // normalized, so it is not shown twice.
          b.append (ValueUtil.normalize (commonName.toString().substring (domainPrefixString.length())));
        }

        else

        {
          b.append (commonName);
        }

        ++domainItems;
      }
    }

    if (domainItems < 1) return null;

    return (b.toString());

  }

  /**
   * Like getShortName, but always shows the CN and never the given name or title. With
   * useAllFields it adds ", O" and the first OU when that differs from O. The country is used only
   * when nothing else was added, and the result is "" rather than null when the name is empty.
   */
  public String formatName (boolean useAllFields)

  {
    StringBuilder b = new StringBuilder();
    int domainItems = 0;
    String domainPrefixString = null;

    if (domainPrefix != null)

    {
      domainPrefixString = domainPrefix.toString();
      b.append (domainPrefix);
      ++domainItems;
    }

    if (commonName != null)

    {
      if (domainItems > 0) b.append (" ");
      if (null != commonName && null != domainPrefixString && commonName.toString().startsWith (domainPrefixString))

      {
        b.append (ValueUtil.normalize (commonName.toString().substring (domainPrefixString.length())));
      }

      else

      {
        b.append (commonName);
      }

      ++domainItems;
    }

    if (useAllFields)

    {
      if (organization != null)

      {
        if (domainItems > 0) b.append (", ");
        b.append (organization);
        ++domainItems;

        if (organizationUnits.size() > 0)

        {
          // Index 0 holds the OU from the last RDN in the input, since buildFromRdns fills the
          // list in reverse.
          Object o = organizationUnits.get (0);
          if (null != o)

          {
            if (null != organization && ! o.toString().equals (organization.toString()))

            {
              if (domainItems > 0) b.append (", ");
              b.append (o);
              ++domainItems;
            }

          }

        }

      }

    }

    if (domainItems < 1 && country != null)
    {
      b.append (country);
      ++domainItems;
    }

    return (b.toString());
  }

  public String getFullName ()

  {
    return formatName (true);
  }

  @Override
  public String format (String indent, boolean indentFirst)

      throws ParseException

  {
    return formatWith (indent, indentFirst, "{", "}", "\n", true, true);
  }

  /**
   * Writes one "oid = value" line per attribute, indented by four more spaces than indent. With
   * longBreak, lineBreak follows every attribute. Otherwise it comes only between attributes of
   * the same RDN, so attributes of neighbouring RDNs are not separated.
   */
  public String formatWith (String indent, boolean indentFirst, String openBrace, String closeBrace,
          String lineBreak, boolean firstLineBreak, boolean longBreak)

      throws ParseException

  {
    String sub = indent + "    ";
    StringBuffer b = new StringBuffer();
    if (indentFirst) b.append (indent);
    if (openBrace != null) b.append (openBrace);
    if (firstLineBreak) b.append (lineBreak);
    for (int i = 0; i < rdns.size(); i++) {
      Asn1Sequence rdn = rdns.get (i);
      for (int j = 0; j < rdn.size(); j++) {
        Asn1Sequence x = (Asn1Sequence)rdn.get (j);
        Asn1ObjectIdentifier attrOid = (Asn1ObjectIdentifier)x.get (0);
        Asn1Object val = x.get (1);
        String valWrite = null;
        if (attrOid.matches (Asn1ObjectIdentifier.DATE_OF_BIRTH))
        {
          // Values under DATE_OF_BIRTH must be Asn1Time, otherwise the cast throws
          // ClassCastException.
          valWrite = ((Asn1Time)val).formatTime (sub, false);
        }
        else
        {
          valWrite = val.format (sub, false);
        }

        b.append (attrOid.format (sub, true));
        b.append (" = ");
        b.append (valWrite);

        if (longBreak)
        {
          b.append (lineBreak);
        }
        else if (j < rdn.size() - 1) b.append (lineBreak);
      }
    }
    // The closing indent is appended even when no line break came before it.
    b.append (indent);
    if (closeBrace != null) b.append (closeBrace);

    return (b.toString());
  }

}
