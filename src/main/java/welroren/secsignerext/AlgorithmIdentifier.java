package welroren.secsignerext;

import java.text.ParseException;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
public class AlgorithmIdentifier extends Asn1Sequence {

  public AlgorithmIdentifier(Asn1Sequence seq) throws ParseException {
    super(true);
    if (seq.size() < 1 || seq.size() > 2 || !(seq.get(0) instanceof Asn1ObjectIdentifier))
      throw new ParseException("Invalid AlgorithmIdentifier: " + seq, 0);
    for (int i = 0; i < seq.size(); i++) add(seq.get(i));
  }

  /** params null = parameters absent. */
  public AlgorithmIdentifier(Asn1ObjectIdentifier oid, Asn1Object params) {
    super(true);
    add(oid);
    if (null != params) add(params);
  }

  public Asn1ObjectIdentifier getAlgorithm() {
    return (Asn1ObjectIdentifier) get(0);
  }

  /** Returns null when the parameters are absent. */
  public Asn1Object getParameters() {
    return size() > 1 ? get(1) : null;
  }

  public int getSize() {
    return size();
  }
}
