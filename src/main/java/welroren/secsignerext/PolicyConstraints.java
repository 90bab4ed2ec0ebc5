/*
 * Reads a sequence of tagged integers, putting tag 0 into requireExplicitPolicy and tag 1 into
 * inhibitPolicyMapping, and throws ParseException for any other tag. A repeated tag overwrites the
 * earlier value. format renders each present value as a German sentence and ends each one with a
 * newline plus the next indent level. It then cuts that trailing newline and indent once at the
 * end.
 */
package welroren.secsignerext;

import java.text.ParseException;

/**
 * Policy constraints extension with the optional values requireExplicitPolicy
 * (tag [0]) and inhibitPolicyMapping (tag [1]).
 */
public class PolicyConstraints extends CertificateExtension {

    /**
     * requireExplicitPolicy, read from tag [0].
     */
    private Asn1Integer requireExplicitPolicy = null;

    /**
     * inhibitPolicyMapping, read from tag [1].
     */
    private Asn1Integer inhibitPolicyMapping = null;

    public PolicyConstraints(Asn1ObjectIdentifier extensionId,
      boolean             critical,
      Asn1Object            value) throws ParseException {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;

        Asn1Sequence seq = (Asn1Sequence) value;
        for (int n = 0; n < seq.size(); n++) {
            Asn1TaggedObject tagged = (Asn1TaggedObject) seq.getObjectAt(n);
            int tag = tagged.getTagNo();
            switch (tag) {
                case 0 :
                    requireExplicitPolicy = (Asn1Integer) tagged.getObjectAt(2);
                    break;
                case 1 :
                    inhibitPolicyMapping = (Asn1Integer) tagged.getObjectAt(2);
                    break;
                default :
                  throw new ParseException("unknown tag in polCnstr: " + tag, tag);
            }
        }
    }


    @Override
    public String format(String indent, boolean newline) throws ParseException {
        StringBuffer buffer = new StringBuffer();
        // One level deeper than indent; it starts each line after a sentence, which is why the
        // final trim removes its length plus one.
        String xindent = indent + "    ";

        if (newline)
            buffer.append(indent);

        if  (null != requireExplicitPolicy) {
            buffer.append("Eine von ");
            int requirement =
              requireExplicitPolicy.getValue().intValue();
            // 0 refers to this CA, and any other count N becomes the Nth following one; for
            // example, 2 gives der 2. folgenden.
            if (0 == requirement) {
                buffer.append("dieser");
            }
            else {
                buffer.append("der " + requirement + ". folgenden");
            }
            buffer.append(
              " CA festgelegte Richtlinie muss in allen nachfolgenden Zertifikaten der Kette enthalten sein.");
            buffer.append('\n');
       buffer.append(xindent);
        }
        if  (null != inhibitPolicyMapping) {
            buffer.append("Das Ersetzen von Richtlinien durch gleichwertige ist in allen nachfolgenden Zertifikaten der Kette nicht erlaubt");
            int inhibition =
              inhibitPolicyMapping.getValue().intValue();
            // A non-zero count names the certificate where the rule starts; for example, 3 appends
            // (beginnend mit dem 3. folgenden Zertifikat). Zero leaves the sentence without this
            // clause.
            if (0 != inhibition) {
                buffer.append(" (beginnend mit dem " + inhibition + ". folgenden Zertifikat)");
            }
            buffer.append('\n');
            buffer.append(xindent);
        }
        // drop the trailing line break and indentation
        buffer.setLength(buffer.length() - xindent.length() - 1);

        return buffer.toString();
    }
}
