package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * Wraps a parsed Timestamp SEQUENCE and keeps that sequence, so encode() and both length methods
 * return the bytes as they were parsed, not bytes rebuilt from the fields.
 */
public class Timestamp
    extends Asn1Object
    implements Encodable
{

  private BigInteger   seconds;
  private BigInteger   microseconds;
  private BigInteger   sign;
  private Asn1Sequence sequence;


  public Timestamp(Asn1Sequence sequence) throws ParseException
  {
    // Timestamp ::= SEQUENCE
    // {
    //     seconds      INTEGER,
    //     microseconds INTEGER,
    //     sign         INTEGER OPTIONAL
    // }
    this.sequence = sequence;
    // The first two elements must be Asn1Integer, otherwise the cast throws ClassCastException.
    seconds = ((Asn1Integer)sequence.elementAt(0)).getValue();
    microseconds = ((Asn1Integer)sequence.elementAt(1)).getValue();
    // With only two elements, sign stays null and format leaves out the sign line.
    if (sequence.size() > 2)
      sign = ((Asn1Integer)sequence.elementAt(2)).getValue();
  }



  @Override
  public void encode(OutputStream output)
    throws IOException
  {
    sequence.encode(output);
  }


  @Override
  public long getEncodedLength()
  {
    return sequence.derLength();
  }


  @Override
  public long getContentLength()
  {
    return sequence.valueDerLength();
  }


  @Override
  public String format(String indent, boolean addIndent)
    throws ParseException
  {
    String newIndent = indent + "    ";
    StringBuffer sb = new StringBuffer();
    if(addIndent)
      sb.append(indent);
    sb.append("{\n");
    sb.append(newIndent + "seconds = "      + seconds.toString(10) + '\n');
    sb.append(newIndent + "microseconds = " + microseconds.toString(10) + '\n');
    if (null != sign)
    {
      sb.append(newIndent + "sign = " + sign.toString(10) + '\n');
    }
    sb.append(indent + "}");
    return sb.toString();
  }

}
