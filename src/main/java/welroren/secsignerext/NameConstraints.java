/*
 * Parses a name constraints value into lists of permitted and excluded general names. The
 * constructor first checks the shape of the outer sequence: an optional [0] permitted part
 * followed by an optional [1] excluded part. addSubtrees then flattens each part's subtrees into
 * the two lists. Only the base name of each subtree is kept, so subtrees that carry a minimum or
 * maximum are rejected.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NameConstraints extends CertificateExtension
{

	// PermittedSubtrees ::= GeneralSubtrees
	// ExcludedSubtrees ::= GeneralSubtrees
	// GeneralSubtree ::= SEQUENCE {
	// base GeneralName,
	// minimum [0] BaseDistance DEFAULT 0,
	// maximum [1] BaseDistance OPTIONAL }
	// BaseDistance ::= INTEGER (0..MAX)
	
	private List<GeneralName> permittedSubtrees = new ArrayList();
	
	private List<GeneralName> excludedSubtrees = new ArrayList();

	
	public NameConstraints(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value) throws ParseException
	{
	    this.extensionId = extensionId;
	    this.critical = critical;
	    this.value = value;
	    
	    Asn1Sequence sequence = (Asn1Sequence) value;
	    Asn1Sequence permittedSubtreesSeq = null;
	    Asn1Sequence excludedSubtreesSeq = null;
	    
	    // An empty outer sequence is accepted and leaves both lists empty.
	    if (sequence.size() > 0)
	    {
	        Asn1TaggedObject taggedObject = (Asn1TaggedObject) sequence.get(0);
	        int tag = taggedObject.getTagNo();
	        if (tag == 0)
	        {
	            // Tag number 16 is the universal SEQUENCE tag, so the tagged content is read as
	            // the subtrees sequence.
	            permittedSubtreesSeq = (Asn1Sequence) taggedObject.getObject(16);
	        }
	        else if (tag == 1)
	        {
	            excludedSubtreesSeq = (Asn1Sequence) taggedObject.getObject(16);
	        }
	        else
	            throw new ParseException("Illegal tag " + tag + " in first element in NameConstraints.", 0);
	            
	    }
	    // If the first element is [1], nothing may follow it. If the first element is [0], at most
	    // one more element may follow, and it must be tagged [1]. For example, [0] then [0] fails
	    // with 'Illegal tag 0 in second element'.
	    if (excludedSubtreesSeq != null && sequence.size() > 1)
	        throw new ParseException("Illegal size " + sequence.size() + " of NameConstraints with excludedSubtrees.", 0);
	    if (excludedSubtreesSeq == null)
	    {
	        if (sequence.size() > 2)
	            throw new ParseException("Illegal size " + sequence.size() + " of NameConstraints without excludedSubtrees.", 0);
	        if (sequence.size() > 1)
	        {
	            Asn1TaggedObject taggedObject = (Asn1TaggedObject) sequence.get(1);
	            int tag = taggedObject.getTagNo();
	            if (tag == 1)
	                excludedSubtreesSeq = (Asn1Sequence) taggedObject.getObject(16);
	            else
	                throw new ParseException("Illegal tag " + tag + " in second element in NameConstraints.", 0);
	        }
	    }
	    
	    addSubtrees(permittedSubtreesSeq, permittedSubtrees);
	    addSubtrees(excludedSubtreesSeq, excludedSubtrees);
	}
	
	
	/**
	 * A null part adds nothing. Each subtree must be a sequence whose first element is a tagged
	 * general name. The base name is added before the size check, so the list already holds the
	 * offending name when the exception escapes the constructor. Any second element fails, even a
	 * minimum encoded as 0.
	 */
	private static void addSubtrees(Asn1Sequence seq, List<GeneralName> list) throws ParseException
	{
	    if (null != seq)
	    {
	        for (int i=0; i<seq.size(); i++)
	        {
	            Asn1Sequence sequence = (Asn1Sequence) seq.get(i);
	            list.add(new GeneralName((Asn1TaggedObject)sequence.get(0)));
	            if (sequence.size() != 1)
	                throw new ParseException(
	                  "A GeneralSubtree in NameConstraints contains either 'minimum' or 'maximum'. This is not supported. " + sequence,
	                  0);
	        }
	    }
	}
	
	
    @Override
    public String format(String indent, boolean leadIndent) throws ParseException
    {
        StringBuffer sb = new StringBuffer();
        String indent1 = indent + "    ";
        if (leadIndent)
            sb.append(indent);
        sb.append("{\n");
        for (GeneralName name : permittedSubtrees)
        {
            sb.append(indent1);
            sb.append("permitted: ");
            sb.append(name.toString());
            sb.append('\n');
        }
        for (GeneralName name : excludedSubtrees)
        {
            sb.append(indent1);
            sb.append("excluded: ");
            sb.append(name.toString());
            sb.append('\n');
        }
        sb.append(indent + "}");
        return sb.toString();
    }
}
