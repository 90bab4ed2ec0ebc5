/*
 * Decodes the content octets of an ASN.1 UTCTime or GeneralizedTime into a Date once, in the
 * constructor, and keeps the original text so encode writes back the same octets. The getters hand
 * out copies of that Date, and every format method renders it in UTC whatever zone the text
 * carried.
 */
package welroren.secsignerext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ASN.1 UTCTime (tag 23) or GeneralizedTime (tag 24); the time string is kept as parsed.
 */
public class Asn1Time extends Asn1Object
{
  /**
   * Groups after the year are month, day, hour, optional minute and second, an optional fraction
   * after a dot or comma, and an optional zone. For example, "240301120000Z" gives 2024-03-01
   * 12:00:00 GMT.
   */
  private static final String TIME = "(\\d{2})(\\d{2})(\\d{2})(\\d{2})?(\\d{2})?(?:[.,](\\d+))?(Z|[+-]\\d{4})?";
  private static final Pattern UTC = Pattern.compile("(\\d{2})" + TIME);
  private static final Pattern GENERALIZED = Pattern.compile("(\\d{4})" + TIME);

  private final int tag;
  private final String text;
  private final Date date;

  Asn1Time(int tag, byte[] content) throws ParseException
  {
    this.tag = tag;
    this.text = new String(content, StandardCharsets.ISO_8859_1);
    Matcher m = (tag == 23 ? UTC : GENERALIZED).matcher(text);
    if (!m.matches())
      throw new ParseException("Bad time: " + text, 0);
    int year = Integer.parseInt(m.group(1));
    // Two-digit UTCTime years split at 50: 49 becomes 2049 and 50 becomes 1950.
    if (tag == 23)
      year += year < 50 ? 2000 : 1900;
    String zone = m.group(8);
    // With no zone the time is local to the default zone; "+0100" becomes "GMT+0100" and "Z" plain
    // GMT.
    Calendar c = Calendar.getInstance(zone == null ? TimeZone.getDefault()
        : TimeZone.getTimeZone("GMT" + (zone.equals("Z") ? "" : zone)));
    c.clear();
    c.set(year, Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
        Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
        m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
    if (m.group(7) != null)
      c.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
    date = c.getTime();
  }

  public Date getDate()
  {
    return (Date)date.clone();
  }

  public Date getValue()
  {
    return getDate();
  }

  private String text(String pattern)
  {
    SimpleDateFormat f = new SimpleDateFormat(pattern);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(date);
  }

  /**
   * The day, e.g. "2024-03-01".
   */
  public String formatDate(String indent, boolean first)
  {
    return (first ? indent : "") + text("yyyy-MM-dd");
  }

  /**
   * Day and time in UTC, e.g. "2024-03-01 12:00:00 UTC".
   */
  public String formatTime(String indent, boolean first)
  {
    return (first ? indent : "") + text("yyyy-MM-dd HH:mm:ss 'UTC'");
  }

  @Override
  public void encode(OutputStream os) throws IOException
  {
    writeTlv(os, new byte[] { (byte)tag }, text.getBytes(StandardCharsets.ISO_8859_1));
  }

  @Override
  public String format(String indent, boolean first)
  {
    return formatTime(indent, first);
  }
}
