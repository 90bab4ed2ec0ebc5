package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

/** A set of attributes, each of them parsed into an Attribute or one of its known subclasses.
 */
public class AttributeSet extends Asn1Object implements Encodable {
  private Asn1Sequence attributes;
  
  /** Creates an empty AttributeSet.
   */
  public AttributeSet() {
    this.attributes = new Asn1Sequence(false);
  }

  /** Creates an AttributeSet from the given arguments.
   * @param attributes the sequence of attributes; elements that are not yet Attribute instances are parsed in place.
   */
  public AttributeSet(Asn1Sequence attributes) throws ParseException {
    this.attributes = attributes;
    for (int i=0; i<attributes.size(); i++) {
      Asn1Object attr = attributes.get(i);
      if (!(attr instanceof Attribute)) {
        Attribute newAttr = Attribute.createAttribute((Asn1Sequence) attr, i);
        attributes.set(newAttr, i);
      }
    }
  }
  
  /** Returns the attribute at position pos.
   * @param pos the position in the attributes.
   * @return the attribute at position pos.
   */
  public Attribute getAttribute(int pos) { return (Attribute) attributes.get(pos); }
  
  /** Returns the number of attributes.
   * @return the number of attributes.
   */
  public int size() { return attributes.size(); }
  
  /** Returns the ASN.1/DER encoding of the attributes.
   * @return the ASN.1/DER encoding.
   */
  @Override
  public byte[] getEncoded() {
    return attributes.getEncoded();
  }
  
  /**
   * {@inheritDoc} */
  @Override
  public void encode (OutputStream out) throws IOException {
    attributes.encode(out);
  }

  /**
   * {@inheritDoc} */
  @Override
  public long getEncodedLength() {
    return attributes.getEncodedLength();
  }

	/**
	 * {@inheritDoc} */
	@Override
	public long getDefiniteLength() {
    return attributes.getDefiniteLength();
	}
	
  /** Returns a human readable ASCII representation of this AttributeSet.
   * First line is indentet by indent spaces, each following line is indented by indent plus 4 spaces.
   * @param indent the indentation string 
   * @param indentFirstLine if true then indent the 1st. line
   */
  @Override
  public String format(String indent, boolean indentFirstLine) throws ParseException {
	  return attributes.toIndentedString(indent, indentFirstLine);
  }
}
