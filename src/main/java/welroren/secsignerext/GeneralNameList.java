/*
 * Parses an extension value that is a sequence of tagged general names into GeneralName objects at
 * construction. format prints them one per line between braces.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.Vector;

public class GeneralNameList extends CertificateExtension
{

    private Vector entries = new Vector();
    
    public GeneralNameList(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;
        Asn1Sequence sequence = (Asn1Sequence) value;
        for (int i=0; i< sequence.size(); i++)
        {
            // Each element must be an Asn1TaggedObject; any other type throws ClassCastException
            // and the constructor fails.
            GeneralName name = new GeneralName((Asn1TaggedObject) sequence.get(i));
            entries.addElement(name);
        }
    }

    @Override
    public String format(String indent, boolean leadIndent) throws ParseException
    {
        String indent1 = indent + "    ";
        StringBuffer sb = new StringBuffer();
        if (leadIndent)
            sb.append(indent);
        sb.append("{\n");
        for (int i=0; i < entries.size(); i++)
        {
            // The entries are GeneralName objects, cast to Asn1Object here only to call toText.
            sb.append( ((Asn1Object) entries.elementAt(i)).toText(indent1, true) + '\n');
        }
        sb.append(indent + "}");
        return sb.toString();
    }
}
