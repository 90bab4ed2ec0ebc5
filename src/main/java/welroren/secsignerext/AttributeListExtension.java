/*
 * Decodes an attribute list extension value into one display line per attribute and prints those
 * lines inside a braced block. The constructor does all the parsing once, storing "type = value"
 * strings that format later emits in input order.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.Iterator;
import java.util.Vector;

public class AttributeListExtension
    extends CertificateExtension
{

  /**
   * Raw Vector of preformatted String entries, one per attribute in input order; format casts each
   * element back to String.
   */
  Vector entries = new Vector();

  public AttributeListExtension(Asn1ObjectIdentifier extensionId,
                                boolean               extensionCritical, 
                                Asn1Object            extensionValue)
    throws ParseException
  {
    //        AttributeList ::= SEQUENCE OF Attribute
    //        --
    //        Attribute ::= SEQUENCE { 
    //           attrType   OBJECT IDENTIFIER, 
    //           attrValue  SET OF ANY DEFINED BY attrType }
    //        --
    
    this.extensionId = extensionId;
    this.critical    = extensionCritical;
    this.value       = extensionValue;

    // A value that is not a SEQUENCE makes this cast throw ClassCastException, which
    // CertificateExtension.parse turns into an ExtensionValue fallback or a ParseException
    // depending on criticality.
    Asn1Sequence attrList = (Asn1Sequence)extensionValue;

    for (int i = 0; i < attrList.size(); i++)
    {
      Asn1Sequence     entry =
          (Asn1Sequence)attrList.elementAt(i);
      
      Asn1ObjectIdentifier    attrType =
          (Asn1ObjectIdentifier)entry.elementAt(0);
      // The SET OF values is kept whole and rendered through its toString; any elements after
      // index 1 are ignored.
      Asn1Object    attrValue =
          entry.elementAt(1);

      entries.add(attrType.toString() + " = " + attrValue.toString());
    }
  }



  @Override
  public String format(String indent, boolean addIndent)
      throws ParseException
  {
    // Example with indent "  " and addIndent true, holding two entries: "  {", two lines each
    // indented by six spaces, then "  }". An empty list gives only the two braces.
    String newIndent = indent + "    ";
    StringBuffer sb = new StringBuffer();
    if(addIndent)
      sb.append(indent);
    sb.append("{\n");
    Iterator it = entries.iterator();
    while (it.hasNext())
    {
      sb.append(newIndent);
      sb.append(((String)(it.next())) + '\n');
    }    
    sb.append(indent + "}");
    return sb.toString();
  }

}
