/*
 * Holds a private copy of an OCTET STRING's value bytes, and every accessor hands out a fresh
 * copy. getEncoded and getContent return only the value octets. encode writes the full TLV under
 * identifier 0x04, and format prints the octets as uppercase hex.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HexFormat;

/**
 * An ASN.1 OCTET STRING. getEncoded() returns the value octets, not the DER encoding.
 */
public class Asn1OctetString extends Asn1Object
{
  private final byte[] octets;

  public Asn1OctetString(byte[] octets)
  {
    // Cloned so later changes to the caller's array cannot alter this object.
    this.octets = octets.clone();
  }

  /**
   * The value octets.
   */
  public byte[] getOctets() throws IOException
  {
    return octets.clone();
  }

  public byte[] getBytes() throws IOException
  {
    return getOctets();
  }

  public byte[] getDecodedOctets() throws IOException
  {
    return getOctets();
  }

  @Override
  public byte[] getContent() throws IOException
  {
    return getOctets();
  }

  @Override
  public byte[] getEncoded() throws IOException
  {
    return getOctets();
  }

  @Override
  public void encode(OutputStream os) throws IOException
  {
    // Unlike getEncoded, this emits identifier and length too, e.g. octets AB CD give 04 02 AB CD.
    writeTlv(os, new byte[] { 4 }, octets);
  }

  @Override
  public String format(String indent, boolean first)
  {
    return (first ? indent : "") + HexFormat.of().withUpperCase().formatHex(octets);
  }
}
