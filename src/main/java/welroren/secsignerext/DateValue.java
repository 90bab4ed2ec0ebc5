/*
 * Wraps an extension whose value must be a time object, keeping its Date and formatting it with
 * the default DateFormat instance, so the text follows the default locale and time zone. Any other
 * value type makes the constructor throw ClassCastException.
 */
package welroren.secsignerext;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class DateValue extends CertificateExtension
{

  private Date date;

  public DateValue(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
    throws ParseException
  {
    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;
    date = ((Asn1Time) value).getDate();
  }

  public Date getDate()
  {
    return date;
  }

  @Override
  public String format(String indent, boolean newline)
    throws ParseException
  {
    StringBuffer buffer = new StringBuffer();

    if (newline)
      buffer.append(indent);

    buffer.append(DateFormat.getInstance().format(date));

    return buffer.toString();
  }

}
