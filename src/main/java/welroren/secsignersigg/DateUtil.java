package welroren.secsignersigg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * PDF date strings (<code>D:YYYYMMDDHHmmSSOHH'mm'</code>).
 */
final class DateUtil {

	private DateUtil() {
	}

	/**
	 * Parse a PDF date; all parts after the year are optional, a missing offset means UTC.
	 * @return The date or <code>null</code> if the text is no PDF date.
	 */
	static Date parsePdfDate(String text) {
		if (text == null) return null;
		String s = text.trim();
		if (s.startsWith("D:")) s = s.substring(2);
		int[] fields = { 0, 1, 1, 0, 0, 0 };
		int pos = 0;
		for (int i = 0; i < fields.length; i++) {
			int len = i == 0 ? 4 : 2;
			if (pos + len > s.length() || !Character.isDigit(s.charAt(pos))) {
				if (i == 0) return null;
				break;
			}
			try {
				fields[i] = Integer.parseInt(s.substring(pos, pos + len));
			} catch (NumberFormatException e) {
				return null;
			}
			pos += len;
		}
		String zone = "GMT";
		if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
			String offset = s.substring(pos + 1).replace("'", "");
			if (offset.length() < 2 || !offset.substring(0, Math.min(4, offset.length())).chars().allMatch(Character::isDigit)) return null;
			zone = "GMT" + s.charAt(pos) + offset.substring(0, 2) + ":" + (offset.length() >= 4 ? offset.substring(2, 4) : "00");
		}
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(zone));
		cal.setLenient(false);
		cal.clear();
		cal.set(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
		try {
			return cal.getTime();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The PDF date of the given time in the local time zone. */
	static PdfTextString toPdfDate(Date date) {
		String s = new SimpleDateFormat("yyyyMMddHHmmssXXX").format(date);
		if (!s.endsWith("Z")) s = s.replace(':', '\'') + "'";
		return new PdfTextString("D:" + s);
	}
}
