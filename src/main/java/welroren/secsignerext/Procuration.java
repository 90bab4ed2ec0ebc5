/*
 * Decodes a procuration value starting from the last element of the sequence. A nested sequence is
 * entered only when it is the only element and starts with a tagged object. The last element must
 * then carry tag 3 and wrap another tagged object, and a name under tag 4 becomes the authority.
 * When more than one element remains, the element before the last supplies type if it is tagged 2.
 * format prints type, then authority, inside braces.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class Procuration extends CertificateExtension
{

  /**
   * Name taken from the element tagged [4].
   */
  private DistinguishedName authority;

  /**
   * Content of the element tagged [2], if present.
   */
  private Asn1Object type;

  public Procuration(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
    throws ParseException
  {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;


    Asn1Sequence seq = (Asn1Sequence) value;
    // The last element determines the layout; for example, for [tagged 2, tagged 3] tag 3 is read
    // here and type later from index 0.
    Asn1Object obj = seq.getObjectAt(seq.size() - 1);

    // a nested sequence is only accepted if it is the only element and starts with a tagged object
    if (obj instanceof Asn1Sequence)
    {
      boolean accepted = false;
      if (seq.size() == 1)
      {
        Asn1Sequence certRef = (Asn1Sequence) obj;
        if ((certRef.size() > 0)
          && (certRef.getObjectAt(0) instanceof Asn1TaggedObject))
        {
          accepted = true;
        }
      }
      if (!accepted)
        throw new ParseException("Certificate extension: ISIS procuration: certRef not implemented", 0);

      seq = (Asn1Sequence) obj;
      obj = seq.getObjectAt(seq.size() - 1);
    }


    Asn1TaggedObject tagged = (Asn1TaggedObject) obj;

    if (tagged.getTagNo() != 3)
      throw new ParseException("Certificate extension: ISIS procuration: wrong tag", 0);

    // The content under tag 3 must itself be tagged; a sequence here is rejected with
    // ParseException.
    obj = tagged.getObject();
    if (obj instanceof Asn1Sequence)
      throw new ParseException("Certificate extension: ISIS procuration: certRef not implemented", 0);
    else
      tagged = (Asn1TaggedObject) obj;

    // Any tag other than 4 leaves authority null and raises no error.
    switch (tagged.getTagNo())
    {
      case 4:
        Asn1Object nameObject;
        try
        {
          nameObject = tagged.getObject();
          // The explicit form is tried first; if the content is not a sequence, the
          // ClassCastException switches to reading it through getObjectAt.
          this.authority = new DistinguishedName((Asn1Sequence) nameObject);
        }
        catch (ClassCastException e)
        {
          Log.warn("Procuration: Trying implicit encoding for Name");
          nameObject = tagged.getObjectAt(16); //Implicit
          this.authority = new DistinguishedName((Asn1Sequence) nameObject);
        }
        break;
      default:
        // only a name tagged [4] is read
    }
    // seq is the nested sequence if it was entered above, so type is looked up there; the element
    // at size - 2 must be tagged or the cast throws.
    if (seq.size() > 1)
    {
      Asn1TaggedObject typeElement = (Asn1TaggedObject) seq
        .getObjectAt(seq.size() - 2);
      switch (typeElement.getTagNo())
      {
        case 2:
          this.type = typeElement.getObject();
          break;
      }
    }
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

    if (type != null)
    {
      buffer.append(indent2 + "type = "
        + type.format(indent2, false));

      buffer.append('\n');
    }

    // type is printed first, then the authority name, if tagged [4], on its own line.
    if (authority != null)
      buffer.append(authority.format(indent2, true) + '\n');

    buffer.append(indent);

    buffer.append('}');

    return buffer.toString();
  }

}
