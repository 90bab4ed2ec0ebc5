/*
 * Reads a currency code, an integer quantity and a decimal exponent, either from a three-element
 * sequence or by tokenizing the value's string form. It stores the amount as quantity times ten to
 * the exponent. format prints that amount, a space, and the result of CurrencyNames.translate for
 * the code.
 */
package welroren.secsignerext;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.StringTokenizer;

public class MonetaryValue extends CertificateExtension
{

    /**
     * Upper limit for the exponent; with the sign check below it caps the multiplier at 10^1000.
     */
    private static final int MAX_EXPONENT = 1000;

    private String currency;
    private BigInteger amount;

    public MonetaryValue(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
      throws ParseException
    {
        this.extensionId = extensionId;
        this.critical = critical;
        this.value = value;

        BigInteger quantity;
        BigInteger exponent;

        if (value instanceof Asn1Sequence)
        {
            // MonetaryValue ::= SEQUENCE
            // {iSOCurrencyCode         PrintableString,
            //  amount                  INTEGER,
            //  exponent                INTEGER}
            Asn1Sequence monetaryValue = (Asn1Sequence) value;
            currency = (monetaryValue.getObjectAt(0)).toString();
            quantity = ((Asn1Integer) monetaryValue.getObjectAt(1)).getValue();
            exponent = ((Asn1Integer) monetaryValue.getObjectAt(2)).getValue();
        }
        else
        {
            // Commas, double quotes and spaces all act as delimiters, so EUR,150,2 (quoted or not)
            // yields EUR, 150 and 2. Fewer than three tokens throw NoSuchElementException, and a
            // non-numeric token throws NumberFormatException.
            StringTokenizer monetaryValueTokens =
              new StringTokenizer(value.toString(), ",\" ");
            currency = monetaryValueTokens.nextToken();
            quantity = new BigInteger(monetaryValueTokens.nextToken());
            exponent = new BigInteger(monetaryValueTokens.nextToken());
        }

        // Rejecting negative values and values above MAX_EXPONENT means intValue cannot truncate
        // and pow never gets a negative argument.
        if (exponent.signum() < 0
          || exponent.compareTo(BigInteger.valueOf(MAX_EXPONENT)) > 0)
            throw new ParseException("exponent out of range in monetary value: " + exponent, 0);

        // Example: amount 5 with exponent 2 gives 5 * 10^2 = 500.
        amount = quantity.multiply(BigInteger.TEN.pow(exponent.intValue()));
    }



    @Override
    public String format(String indent, boolean newline)
      throws ParseException
    {
        StringBuffer buffer = new StringBuffer();

        if (newline)
            buffer.append(indent);

        buffer.append(amount);
        buffer.append(" ");
        // The lookup key is the currency code prefixed with cur, and the raw code is passed as the
        // second argument.
        buffer.append(CurrencyNames.translate("cur"+currency, currency));

        return buffer.toString();
    }
}
