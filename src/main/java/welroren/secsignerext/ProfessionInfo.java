/*
 * Decodes a profession-info sequence made of an optional tagged naming authority, a required
 * sequence of profession items, then optional OIDs, a registration number and octet-string extra
 * info, using one moving offset. The input sequence is kept, so the encoding and length methods
 * delegate to it. Profession items are also turned into strings in professionNames. format prints
 * each field that was found inside braces, one indent level deeper.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Vector;

public class ProfessionInfo extends Asn1Object implements Encodable
{


  private Asn1Sequence sequence;

  /**
   * Optional naming authority, present when the first element is tagged.
   */
  private NamingAuthority namingAuthority;


  /**
   * Sequence of profession items; their string forms are kept in professionNames.
   */
  private Asn1Sequence professionItems;

  /**
   * Optional sequence of profession object identifiers.
   */
  private Asn1Sequence professionOids;

  /**
   * Optional registration number.
   */
  private Asn1Object registrationNumber;

  /**
   * Optional additional profession information.
   */
  private Asn1OctetString addProfessionInfo;

  /**
   * String forms of professionItems, with the same order and length.
   */
  private String[] professionNames;



  public ProfessionInfo(Asn1Sequence addInfoSequence) throws ParseException
  {
    this.sequence = addInfoSequence;

    int offset = 0;

    Asn1Object namingAuthorityAsn1 = addInfoSequence.getObjectAt(offset);
    if (namingAuthorityAsn1 instanceof Asn1TaggedObject)
    {
      // The content of the tagged wrapper must be a sequence, which NamingAuthority then decodes.
      namingAuthority = new NamingAuthority((Asn1Sequence) ((Asn1TaggedObject) namingAuthorityAsn1).getObject());
      offset++;
    }

    professionItems = (Asn1Sequence) addInfoSequence.getObjectAt(offset);
    Vector professionNames = new Vector();
    for (int n=0; n<professionItems.size(); n++) {
        professionNames.add(professionItems.getObjectAt(n).toString());
    }
    this.professionNames = (String[]) professionNames.toArray(new String[professionNames.size()]);
    // The items sequence is required, so the offset always moves past it; for [tagged, items] it
    // ends at 2.
    offset++;

    if (addInfoSequence.size() > offset)
    {
      Asn1Object professOids = addInfoSequence.getObjectAt(offset);
      // OIDs are recognised only by being a sequence; otherwise the same element is taken as the
      // registration number.
      if (professOids instanceof Asn1Sequence)
      {
        this.professionOids = (Asn1Sequence) professOids;
        offset++;
      }

      if (addInfoSequence.size() > offset)
      {
        // The next element becomes the registration number without a type check, and an element
        // after it must be an octet string or the cast throws. For example, [items, oids, regNo,
        // info] fills all four fields from offsets 0 to 3.
        registrationNumber = addInfoSequence.getObjectAt(offset);
        offset++;
        if (addInfoSequence.size() > offset)
        {
          addProfessionInfo = (Asn1OctetString) addInfoSequence.getObjectAt(offset);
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


    if (null != namingAuthority)
    {
      buffer.append(indent2 + "namingAuthority = \n");
      buffer.append(namingAuthority.format(indent2, true)+"\n");
    }


    buffer.append(indent2 + "professionItems = \n");
      buffer.append(professionItems.format(indent2, true)+"\n");


    if (null != professionOids)
    {
      buffer.append(indent2 + "professionOids = \n");
      buffer.append(professionOids.format(indent2, true)+"\n");
    }


    if (null != registrationNumber)
      buffer.append(indent2 + "registrationNumber = " + registrationNumber.toString() + "\n");

      if (null != addProfessionInfo)
        buffer.append(indent2 + "addProfessionInfo = " + addProfessionInfo.toString() + "\n");

    buffer.append(indent + "}");

    return buffer.toString();
  }
}
