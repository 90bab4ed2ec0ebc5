/*
 * Reads a BER/DER object from a stream or a byte array. The stream path first copies one complete
 * TLV into a buffer with readTlv, charging every byte to a one-element budget shared across the
 * recursion, then decodes that buffer with fromBytes. decode walks the bytes recursively through a
 * shared position cell. It builds an Asn1Sequence for SEQUENCE/SET, an Asn1TaggedObject for
 * non-universal or unlisted tags, and typed objects via primitive, flattening constructed strings
 * with join first. Each result's rawBytes is set to its exact input slice.
 */
package welroren.secsignerext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads one BER/DER object. Exactly the bytes of that object are read from a stream, never more;
 * indefinite lengths are accepted. Malformed or truncated input gives a ParseException.
 */
public class Asn1Parser
{
  public static Asn1Object parse(InputStream in)
    throws IOException, ParseException
  {
    return parse(in, Integer.MAX_VALUE);
  }

  /**
   * @param maxLength the most bytes the object may take
   */
  public static Asn1Object parse(InputStream in, int maxLength)
    throws IOException, ParseException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A top-level true means the object was just the end-of-contents octets 00 00, which are only
    // legal inside an indefinite length.
    if (readTlv(in, out, new long[] { maxLength }))
      throw new ParseException("End-of-contents octets outside an indefinite length", 0);
    return fromBytes(out.toByteArray());
  }

  public static Asn1Object parse(byte[] data)
    throws IOException, ParseException
  {
    return fromBytes(data);
  }

  public static Asn1Object decode(byte[] data)
    throws IOException, ParseException
  {
    return parse(data);
  }

  public static Asn1Object readObject(InputStream in)
    throws IOException, ParseException
  {
    return parse(in);
  }

  /**
   * The first object of data; the bytes after it are ignored.
   */
  static Asn1Object fromBytes(byte[] data) throws ParseException
  {
    // Decoding starts at position 0 with data.length as the limit; pos only advances over the
    // first object, so trailing bytes are never examined.
    return decode(data, new int[1], data.length);
  }

  private static int readByte(InputStream in, ByteArrayOutputStream out, long[] budget)
    throws IOException, ParseException
  {
    int b = in.read();
    // read returns -1 when the stream has ended before the object is complete.
    if (b < 0)
      throw new ParseException("Truncated ASN.1 object", out.size());
    // The budget is decremented before the byte is kept; with maxLength 2, the third byte drives
    // it to -1 and fails.
    if (--budget[0] < 0)
      throw new ParseException("ASN.1 object longer than allowed", out.size());
    out.write(b);
    return b;
  }

  /**
   * Copy one TLV from in to out; true if it was the end-of-contents octets.
   */
  private static boolean readTlv(InputStream in, ByteArrayOutputStream out, long[] budget)
    throws IOException, ParseException
  {
    int id = readByte(in, out, budget);
    // Low five bits all set means the tag number follows in further bytes, each with bit 8 set
    // except the last.
    if ((id & 0x1F) == 0x1F)
      while ((readByte(in, out, budget) & 0x80) != 0)
        ;
    int l = readByte(in, out, budget);
    // Indefinite length: nested TLVs are copied recursively until one reports the end-of-contents
    // octets.
    if (l == 0x80)
    {
      if ((id & 0x20) == 0)
        throw new ParseException("Indefinite length of a primitive object", out.size());
      while (!readTlv(in, out, budget))
        ;
      return false;
    }
    long len = l;
    if (l > 0x80)
    {
      // At most four length bytes are allowed; e.g. 82 01 00 gives len 256, and a long keeps FF FF
      // FF FF from going negative.
      if (l - 0x80 > 4)
        throw new ParseException("Length too long", out.size());
      len = 0;
      for (int i = 0x80; i < l; i++)
        len = (len << 8) | readByte(in, out, budget);
    }
    // Checked before reading, so the int cast below is safe because the budget never exceeds an
    // int.
    if (len > budget[0])
      throw new ParseException("ASN.1 object longer than allowed or truncated", out.size());
    byte[] content = in.readNBytes((int)len);
    // Uses the count actually read, which readNBytes may cut short at end of stream.
    budget[0] -= content.length;
    out.write(content);
    // The short content is already in out, so the error offset reflects everything read.
    if (content.length < len)
      throw new ParseException("Truncated ASN.1 object", out.size());
    // End-of-contents is identifier 0 with length 0.
    return id == 0 && len == 0;
  }

  /**
   * Decode the object at pos[0], which must end by end; pos[0] is moved behind it.
   */
  private static Asn1Object decode(byte[] b, int[] pos, int end) throws ParseException
  {
    int start = pos[0];
    int p = start;
    int id = byteAt(b, p++, end);
    int tagNo = id & 0x1F;
    if (tagNo == 0x1F)
    {
      tagNo = 0;
      int x;
      do
      {
        x = byteAt(b, p++, end);
        // Checked before shifting by 7, so tagNo stays within an int; e.g. 1F 81 00 gives tag 128.
        if (tagNo > 0xFFFFFF)
          throw new ParseException("Tag number too big", p);
        tagNo = (tagNo << 7) | (x & 0x7F);
      }
      while ((x & 0x80) != 0);
    }
    byte[] identifier = Arrays.copyOfRange(b, start, p);
    boolean constructed = (id & 0x20) != 0;
    int l = byteAt(b, p++, end);
    List<Asn1Object> elements = null;
    byte[] content = null;
    if (l == 0x80)
    {
      if (!constructed)
        throw new ParseException("Indefinite length of a primitive object", p);
      elements = new ArrayList<>();
      while (true)
      {
        // Each element position is first tested for 00 00; byteAt throws if the terminator is
        // missing before end.
        if (byteAt(b, p, end) == 0 && byteAt(b, p + 1, end) == 0)
        {
          p += 2;
          break;
        }
        pos[0] = p;
        elements.add(decode(b, pos, end));
        p = pos[0];
      }
    }
    else
    {
      long len = l;
      if (l > 0x80)
      {
        if (l - 0x80 > 4)
          throw new ParseException("Length too long", p);
        len = 0;
        for (int i = 0x80; i < l; i++)
          len = (len << 8) | byteAt(b, p++, end);
      }
      // Compared as long against the bytes left, so a huge four-byte length is rejected before the
      // cast.
      if (len > end - p)
        throw new ParseException("Bad or truncated length", p);
      int contentEnd = p + (int)len;
      if (constructed)
      {
        elements = new ArrayList<>();
        pos[0] = p;
        // Children are decoded with contentEnd as their limit, so an element overrunning its
        // parent fails as truncated.
        while (pos[0] < contentEnd)
          elements.add(decode(b, pos, contentEnd));
      }
      else
        content = Arrays.copyOfRange(b, p, contentEnd);
      p = contentEnd;
    }
    pos[0] = p;
    Asn1Object result;
    // Any class bits in 0xC0, or a universal tag outside known, keep the raw identifier and parts
    // in a tagged object.
    if ((id & 0xC0) != 0 || !known(tagNo))
      result = new Asn1TaggedObject(identifier, tagNo, elements, content);
    else if (tagNo == 16 || tagNo == 17)
    {
      if (!constructed)
        throw new ParseException("Primitive SEQUENCE or SET", start);
      result = new Asn1Sequence(tagNo == 16, elements);
    }
    else
    {
      // A constructed string form is flattened to one content array before the type checks in
      // primitive.
      if (constructed)
        content = join(tagNo, elements);
      result = primitive(tagNo, content, start);
    }
    // For indefinite lengths this slice includes the closing 00 00.
    result.rawBytes = Arrays.copyOfRange(b, start, p);
    return result;
  }

  private static int byteAt(byte[] b, int i, int end) throws ParseException
  {
    if (i >= end)
      throw new ParseException("Truncated ASN.1 object", i);
    return b[i] & 0xFF;
  }

  private static boolean known(int tag)
  {
    // The universal tag numbers given typed handling; all others become tagged objects.
    return tag >= 1 && tag <= 6 || tag == 10 || tag == 12 || tag >= 16 && tag <= 28 || tag == 30;
  }

  /**
   * The content of a BER constructed string: its segments joined.
   */
  private static byte[] join(int tag, List<Asn1Object> segments) throws ParseException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] pad = { 0 };
    try
    {
      // For a BIT STRING, every segment starts with its unused-bits count; a slot is reserved at
      // the front and filled later.
      if (tag == 3)
        bos.write(pad);
      for (Asn1Object s : segments)
      {
        byte[] c = s.toByteArray();
        // Keeps only each segment's content by skipping the header length Asn1Object.headerLength
        // reports.
        c = Arrays.copyOfRange(c, (int)Asn1Object.headerLength(c), c.length);
        if (tag == 3)
        {
          // Only the last segment's count survives; e.g. segments 00 AA and 04 B0 join to 04 AA
          // B0.
          pad[0] = c[0];
          c = Arrays.copyOfRange(c, 1, c.length);
        }
        bos.write(c);
      }
    }
    catch (IOException | RuntimeException e)
    {
      // Also catches a segment with empty content, where c[0] throws.
      throw new ParseException("Bad constructed string", 0);
    }
    byte[] r = bos.toByteArray();
    if (tag == 3)
      r[0] = pad[0];
    return r;
  }

  private static Asn1Object primitive(int tag, byte[] c, int offset) throws ParseException
  {
    switch (tag)
    {
      case 1:
        if (c.length != 1)
          break;
        return new Asn1Boolean(c[0]);
      case 2:
        if (c.length == 0)
          break;
        return new Asn1Integer(c);
      case 10:
        if (c.length == 0)
          break;
        return new Asn1Enumerated(c);
      case 3:
        // The first byte is the unused-bits count, which must be 0 to 7.
        if (c.length == 0 || (c[0] & 0xFF) > 7)
          break;
        return new Asn1BitString(c);
      case 4:
        return new Asn1OctetString(c);
      case 5:
        if (c.length != 0)
          break;
        return new Asn1Null();
      case 6:
        // The last subidentifier byte must not carry the continuation bit 0x80.
        if (c.length == 0 || (c[c.length - 1] & 0x80) != 0)
          break;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
          // The object identifier is built from a re-encoded TLV, not the bare content.
          Asn1Object.writeTlv(bos, new byte[] { 6 }, c);
        }
        catch (IOException e)
        {
          break;
        }
        return new Asn1ObjectIdentifier(bos.toByteArray());
      case 22:
        return new Asn1Ia5String(c);
      case 23:
      case 24:
        return new Asn1Time(tag, c);
      default:
        return new Asn1String(tag, c);
    }
    // Every case that breaks out of the switch ends here.
    throw new ParseException("Bad content of universal type " + tag, offset);
  }
}
