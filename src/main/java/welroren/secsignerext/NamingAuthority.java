/*
 * Decodes a naming-authority sequence of up to three ordered, optional elements: an object
 * identifier, then an IA5 string URL, then any text object. Each element is recognised by its type
 * and advances the offset only when it matches, so a sequence starting with a URL fills
 * authorityUrl from index 0. The parsed sequence is kept, and all four encoding methods delegate
 * to it. format prints only the fields that were found.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

public class NamingAuthority extends Asn1Object implements Encodable
{

  private Asn1Sequence sequence;
  private Asn1ObjectIdentifier namingAuthorityId;
  private Asn1Object authorityUrl;
  private Asn1Object authorityText;


  public NamingAuthority(Asn1Sequence authoritySequence) throws ParseException
  {
    this.sequence = authoritySequence;

    int offset = 0;

    if (authoritySequence.size() > offset)
    {

      // The offset is still 0 here, so index 0 is read directly; an empty sequence leaves all
      // three fields null.
      Asn1Object objectIdentifier = authoritySequence.getObjectAt(0);
      if (objectIdentifier instanceof Asn1ObjectIdentifier)
      {
        namingAuthorityId = (Asn1ObjectIdentifier) objectIdentifier;
        offset++;
      }

      if (authoritySequence.size() > offset)
      {
        Asn1Object url = authoritySequence.getObjectAt(offset);
        if (url instanceof Asn1Ia5String)
        {
          authorityUrl = url;
          offset++;
        }

        // The element at the current offset becomes the text with no type check, and any later
        // elements are ignored. For example, [oid, ia5, text] uses offsets 0, 1 and 2, while for
        // [oid, text] a non-IA5 text is read at 1. An IA5 string in that second position is always
        // taken as the URL.
        if (authoritySequence.size() > offset)
        {
          authorityText = authoritySequence.getObjectAt(offset);
        }
      }
    }
  }


  @Override
  public byte[] getEncoded() throws IOException
  {
    return sequence.getEncoded();
  }

  @Override
  public void encode(OutputStream outputStream) throws IOException
  {
    sequence.writeTo(outputStream);
  }

  @Override
  public long getEncodedLength()
  {
    return sequence.getEncodedLength();
  }

  @Override
  public long getContentLength()
  {
    return sequence.getContentLength();
  }


  @Override
  public String format(String indent, boolean newline)
    throws ParseException
  {
    String indent2 = indent + "    ";

    StringBuffer buffer = new StringBuffer();

    if (newline)
      buffer.append(indent);


    buffer.append("{\n");

    if (null != namingAuthorityId)
      buffer.append(indent2 + "namingAuthorityId = " + namingAuthorityId.toString() + "\n");

    if (null != authorityUrl)
      buffer.append(indent2 + "namingAuthorityUrl = " + authorityUrl.toString() + "\n");

    if (null != authorityText)
      buffer.append(indent2 + "namingAuthorityText = " + authorityText.toString() + "\n");

    buffer.append(indent + "}");

    return buffer.toString();
  }
}
