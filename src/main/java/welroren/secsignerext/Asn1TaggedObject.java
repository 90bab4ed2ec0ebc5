/*
 * Represents a non-universal tag in three states: built EXPLICIT, built IMPLICIT, or parsed.
 * EXPLICIT stores a context-specific constructed identifier with the inner object as the only
 * element. IMPLICIT keeps the inner object and derives the identifier when encoding. A parsed
 * object keeps its identifier plus either elements (constructed) or content (primitive).
 * getObject, getImplicitObject, getContent, encode and format all branch on these same states.
 */
package welroren.secsignerext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * An object with a context-specific (or other non-universal) tag. A parsed one keeps its
 * identifier octets and content: the elements when constructed, else the content octets.
 */
public class Asn1TaggedObject extends Asn1Object
{
  private final int tagNo;
  private byte[] identifier;
  private List<Asn1Object> elements;
  private byte[] content;
  private Asn1Object implicitInner;

  /**
   * @param implicit false: EXPLICIT tag around the DER of inner; true: IMPLICIT (inner's content
   *                 under this tag)
   */
  public Asn1TaggedObject(Asn1Object inner, int tagNo, boolean implicit)
  {
    this.tagNo = tagNo;
    if (implicit)
      implicitInner = inner;
    else
    {
      // Context-specific class 0x80, constructed, since EXPLICIT tagging wraps a whole inner
      // encoding.
      identifier = identifier(0x80, true, tagNo);
      elements = new ArrayList<>();
      elements.add(inner);
    }
  }

  Asn1TaggedObject(byte[] identifier, int tagNo, List<Asn1Object> elements, byte[] content)
  {
    this.identifier = identifier;
    this.tagNo = tagNo;
    this.elements = elements;
    this.content = content;
  }

  /**
   * The tag number.
   */
  public int getTagNo()
  {
    return tagNo;
  }

  public int getTag()
  {
    return getTagNo();
  }

  public int getTagNumber()
  {
    return getTagNo();
  }

  /**
   * The first object inside the tag (EXPLICIT reading).
   */
  public Asn1Object getObject() throws ParseException
  {
    if (implicitInner != null)
      return implicitInner;
    if (elements == null)
      return Asn1Parser.fromBytes(content);
    if (elements.isEmpty())
      throw new ParseException("Empty tagged object [" + tagNo + "]", 0);
    return elements.get(0);
  }

  public Asn1Object getBaseObject() throws ParseException
  {
    return getObject();
  }

  /**
   * The content read as the universal type tag (IMPLICIT reading), e.g. 16 for a SEQUENCE.
   */
  public Asn1Object getImplicitObject(int tag) throws ParseException
  {
    if (implicitInner != null)
      return implicitInner;
    if (tag == 16 || tag == 17)
    {
      if (elements == null)
        throw new ParseException("Primitive tagged object [" + tagNo + "] read as " + tag, 0);
      // The new sequence shares this object's element list, so changes through either are seen by
      // both.
      return new Asn1Sequence(tag == 16, elements);
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try
    {
      // Re-encodes the content as a universal TLV of the requested tag with the same constructed
      // flag, e.g. primitive [0] 80 01 05 read as 2 becomes 02 01 05, an INTEGER 5, checked again
      // by the parser.
      writeTlv(bos, identifier(0, elements != null, tag), getContent());
    }
    catch (IOException e)
    {
      throw new ParseException(e.getMessage(), 0);
    }
    return Asn1Parser.fromBytes(bos.toByteArray());
  }

  public Asn1Object getImplicit(int tag) throws ParseException
  {
    return getImplicitObject(tag);
  }

  public Asn1Object getObjectAs(int tag) throws ParseException
  {
    return getImplicitObject(tag);
  }

  public Asn1Object getObject(int tag) throws ParseException
  {
    return getImplicitObject(tag);
  }

  public Asn1Object getObjectAt(int tag) throws ParseException
  {
    return getImplicitObject(tag);
  }

  public Asn1Object getTagged(int tag) throws ParseException
  {
    return getImplicitObject(tag);
  }

  @Override
  public byte[] getContent() throws IOException
  {
    if (implicitInner != null)
      return implicitInner.getContent();
    if (elements == null)
      return content.clone();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    for (Asn1Object o : elements)
      o.encode(bos);
    return bos.toByteArray();
  }

  @Override
  public void encode(OutputStream os) throws IOException
  {
    if (implicitInner != null)
    {
      byte[] der = implicitInner.toByteArray();
      // The constructed bit is copied from the inner encoding's first byte, so an IMPLICIT
      // SEQUENCE stays constructed.
      writeTlv(os, identifier(0x80, (der[0] & 0x20) != 0, tagNo), getContent());
    }
    else
      writeTlv(os, identifier, getContent());
  }

  @Override
  public String format(String indent, boolean first) throws ParseException
  {
    String head = (first ? indent : "") + "[" + tagNo + "] ";
    if (implicitInner != null)
      return head + implicitInner.format(indent, false);
    if (elements == null)
      return head + HexFormat.of().withUpperCase().formatHex(content);
    if (elements.size() == 1)
      return head + elements.get(0).format(indent, false);
    // Several elements are shown as one braced block.
    return head + new Asn1Sequence(true, elements).format(indent, false);
  }
}
