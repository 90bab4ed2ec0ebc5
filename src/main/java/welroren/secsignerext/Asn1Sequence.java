package welroren.secsignerext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * An ASN.1 SEQUENCE or SET. The elements are kept as references and encoded in their order
 * when this object is encoded.
 */
public class Asn1Sequence extends Asn1Object
{
  private final boolean isSequence;
  final List<Asn1Object> elements;

  /**
   * @param isSequence true for a SEQUENCE, false for a SET
   */
  public Asn1Sequence(boolean isSequence)
  {
    this(isSequence, new ArrayList<>());
  }

  Asn1Sequence(boolean isSequence, List<Asn1Object> elements)
  {
    this.isSequence = isSequence;
    this.elements = elements;
  }

  public void add(Asn1Object obj)
  {
    elements.add(obj);
  }

  public void addElement(Asn1Object obj)
  {
    add(obj);
  }

  /**
   * Replace the element at index.
   */
  public void set(Asn1Object obj, int index)
  {
    elements.set(index, obj);
  }

  public Asn1Object get(int index)
  {
    return elements.get(index);
  }

  public Asn1Object elementAt(int index)
  {
    return get(index);
  }

  public Asn1Object getObjectAt(int index)
  {
    return get(index);
  }

  public Asn1Object getElement(int index)
  {
    return get(index);
  }

  public int size()
  {
    return elements.size();
  }

  /**
   * The content octets: the encodings of all elements.
   */
  @Override
  public byte[] getContent() throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    for (Asn1Object o : elements)
      o.encode(bos);
    return bos.toByteArray();
  }

  @Override
  public void encode(OutputStream os) throws IOException
  {
    writeTlv(os, new byte[] { (byte)(isSequence ? 0x30 : 0x31) }, getContent());
  }

  @Override
  public byte[] getEncoded()
  {
    return toByteArray();
  }

  @Override
  public String format(String indent, boolean first) throws ParseException
  {
    StringBuilder sb = new StringBuilder();
    if (first)
      sb.append(indent);
    sb.append("{\n");
    for (Asn1Object o : elements)
      sb.append(o.format(indent + "    ", true)).append('\n');
    sb.append(indent).append('}');
    return sb.toString();
  }
}
