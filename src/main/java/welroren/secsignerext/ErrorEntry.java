/*
 * Holds an error code and a message; the Date constructor fills the message with that date
 * formatted in the default locale's default date-time style. toString joins the code, source and
 * message into one line of text.
 */
package welroren.secsignerext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One error or message entry with a code and a message text.
 */
public class ErrorEntry {
    private int errorCode = -1;
    private int detailCode = -1;
    private String source;
    private String message;
    private int occurrences = 0;
    private float weight = 0.0F;

    public ErrorEntry(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }


    public ErrorEntry(int errorCode) {
        this(errorCode, (String) null);
    }


    public ErrorEntry(int errorCode, Date date) {
        this.errorCode = errorCode;
        this.message = SimpleDateFormat.getDateTimeInstance().format(date);
    }


    @Override
    public String toString() {
        // The output has the form code(source: message), and any null field prints as the text
        // null.
        return errorCode + "(" + source + ": " + message + ")";
    }
}
