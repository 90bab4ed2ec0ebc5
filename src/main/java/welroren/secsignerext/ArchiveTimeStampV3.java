package welroren.secsignerext;

import java.io.IOException;
import java.text.ParseException;

/** Represents an ArchiveTimeStamp attribute.
 * @see Attribute
 */
public class ArchiveTimeStampV3 extends Attribute {
	
	private TimeStampToken archiveTimeStamp;
	private int index = -1;
	
	/** Creates a new ArchiveTimeStamp Attribute from internal data.
	 * @param archiveTimeStampSet the asn structure from which this archive time stamp is constructed
	 * @param idx the unsigned attribute index in which this archive time stamp is seen
	 * @throws ParseException in case the archiveTimeStampSet is invalid
	 */
	public ArchiveTimeStampV3 (Asn1Sequence archiveTimeStampSet, int idx) throws ParseException {
		super(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.ARCHIVE_TIMESTAMP_OID), archiveTimeStampSet);
		if (archiveTimeStampSet.size() != 1) {
			Log.warn("archiveTimeStampSet = " + archiveTimeStampSet);
			throw new ParseException("ArchiveTimeStampV3 attribute shall have only one value.", 0);
		}
		index = idx;
		try {
			archiveTimeStamp = new TimeStampToken((Asn1Sequence) archiveTimeStampSet.get(0));
		} catch (IOException e) {
			Log.logException(e);
			throw new ParseException("IOException in ArchiveTimeStampV3 attribute: " + e.getMessage(), 0);
		}
	}
	
  /** Returns a human readable representation of the archive time stamp attribute.
   * @param indent the line indentation; typically just spaces
   * @param indentFirstLine if true then indent the 1st. line
   */
	@Override
	public String format(String indent, boolean indentFirstLine) throws ParseException {

	  String I4 = indent + "    ";
	  
	  StringBuffer result = new StringBuffer();
	  if (indentFirstLine) result.append(indent);
	  result.append("{\n");
	  result.append(getAttrType().toIndentedString(I4, true) + '\n');
	  
	  // Write the timestamp
	  result.append(archiveTimeStamp.toIndentedString(I4, true) + "\n");
	  
	  result.append(indent + "}");
	  return result.toString();
	}
}
