/*
 * Parses an admissions extension value into an optional admission authority and an ordered array
 * of Admission entries, and renders them as an indented brace block. The value is either an octet
 * string, whose bytes are parsed first, or the sequence itself. The constructor moves through the
 * sequence with an offset: a tagged first element is read as a GeneralName and moves the offset to
 * 1, and the element at the offset must then be the sequence of admissions. format uses both
 * fields, and admissions is non-null once the constructor has returned.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

public class Admissions extends CertificateExtension
{

    /**
     * Optional admission authority, present when the first element is tagged.
     */
    private GeneralName admissionAuthority;
    /**
     * Entries in the same order as the encoded inner sequence; an empty inner sequence gives an
     * empty array.
     */
    private Admission[] admissions;

    
    public Admissions(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
      throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;

        Asn1Sequence sequence;
        // Octet-string input holds encoded bytes that must be parsed; an IOException from parsing
        // is logged and rethrown as a ParseException at offset 0.
        if (value instanceof Asn1OctetString)
        {
            try
            {
                byte[] data = ((Asn1OctetString) value).getOctets();
                sequence = (Asn1Sequence) Asn1Parser.parse(data);
            }
            catch (IOException e)
            {
                Log.warn(e);
                throw new ParseException(e.getMessage(),0);
            }
        }
        else
        {
            // Any other value must already be the sequence, otherwise this cast throws
            // ClassCastException.
            sequence = (Asn1Sequence) value;

        }
        int offset = 0;

        // For example, [tagged, seq] sets the authority and reads admissions at offset 1, while
        // [seq] reads them at offset 0.
        Asn1Object admissionAuthorityAsn1 = sequence.getObjectAt(offset);
        if (admissionAuthorityAsn1 instanceof Asn1TaggedObject)
        {
            admissionAuthority = new GeneralName((Asn1TaggedObject) admissionAuthorityAsn1);
            offset++;
        }

        Vector admissionsVector = new Vector();

        Asn1Sequence contentOfAdmissions = (Asn1Sequence) sequence.getObjectAt(offset);
        // Every element must be a sequence. Each one becomes an Admission, kept in input
        // order.
        for (int n = 0; n < contentOfAdmissions.size(); n++)
          {
            Asn1Sequence professSyntaxAndInfo = (Asn1Sequence) contentOfAdmissions.getObjectAt(n);
            admissionsVector.addElement(new Admission(professSyntaxAndInfo));
        }
        admissions = (Admission[]) admissionsVector.toArray(new Admission[admissionsVector.size()]);
    }


    @Override
    public String format(String indent, boolean newline) throws ParseException {
        String xindent = indent+"    ";
        String xxindent = xindent+"    ";

        StringBuffer buffer = new StringBuffer();

        if (newline)
            buffer.append(indent);


        buffer.append("{\n");

        if (null != admissionAuthority)
          buffer.append(xindent + "admissionAuthority = "+admissionAuthority.format(xindent, false)+"\n");

        // With more than one entry the list gets its own braces and each entry moves one level
        // deeper, for example xindent{, two entries at xxindent, xindent}; a single entry prints
        // at xindent without braces.
        boolean indentAdmission = admissions.length>1;
        buffer.append(xindent + "admissions = \n");
        if (indentAdmission) buffer.append(xindent+"{\n");

        for (int n=0; n<admissions.length; n++) {
            buffer.append(admissions[n].format(indentAdmission?xxindent:xindent, true)+"\n");
        }

        if (indentAdmission) buffer.append(xindent+"}\n");

        buffer.append(indent+"}");

        return buffer.toString();
    }
}
