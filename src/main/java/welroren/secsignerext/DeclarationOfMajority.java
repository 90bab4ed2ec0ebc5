/*
 * Decodes a declaration-of-majority choice from a tagged value: tag 0 gives an integer age, tag 1
 * an optional fullAge flag plus a country, and tag 2 a date of birth. Any other tag throws
 * ParseException with the tag number as the error offset. format prints one of these, testing age,
 * then country, then date, which matches whichever field the constructor filled.
 */
package welroren.secsignerext;

import java.text.ParseException;
import java.util.Date;

public class DeclarationOfMajority extends CertificateExtension
{

  private int notYoungerThan;
  private boolean fullAge;
  private String country;

  private Date dateOfBirth;


  public DeclarationOfMajority(Asn1ObjectIdentifier extensionId, boolean critical, Asn1Object value)
    throws ParseException
  {
    // -1 marks the age as absent because format tests notYoungerThan >= 0; fullAge starts true, so
    // a country given without the flag prints as full age.
    this.notYoungerThan = -1;
    this.fullAge = true;

    this.extensionId = extensionId;
    this.critical = critical;
    this.value = value;

    Asn1TaggedObject tagChoice = (Asn1TaggedObject) value;

    switch (tagChoice.getTagNo())
    {
      case 0: // notYoungerThan
        Asn1Integer notYoungerThanAsn1 = (Asn1Integer) tagChoice.getObjectAt(2);
        this.notYoungerThan = notYoungerThanAsn1.getValue().intValue();
        break;
      case 1: // fullAgeAtCountry
        Asn1Sequence fullAgeAtCountry =
          (Asn1Sequence) tagChoice.getObjectAt(16);
        int offset = 0;
        // The boolean is optional: with two elements it is read first and the offset moves to 1,
        // while with one element that element is the country. For example, [false, country] prints
        // as NOT full age at country followed by the country text.
        if (fullAgeAtCountry.size() > 1)
        {
          Asn1Boolean fullAge = (Asn1Boolean) fullAgeAtCountry.getObjectAt(offset++);
          this.fullAge = fullAge.isTrue();
        }
        this.country = fullAgeAtCountry.getObjectAt(offset).toString();
        break;
      case 2: //dateOfBirth
        dateOfBirth = ((Asn1Time) tagChoice.getObjectAt(24)).getDate(); // generalizedTime
        break;
      default:
        throw new ParseException("unknown tag in decl. major.", tagChoice
          .getTagNo());
    }
  }


  @Override
  public String format(String indent, boolean newline)
    throws ParseException
  {
    StringBuffer buffer = new StringBuffer();

    if (newline)
      buffer.append(indent);


    if (notYoungerThan >= 0)
      buffer.append("not younger than " + notYoungerThan);
    else if (country != null)
    {
      if (!fullAge)
        buffer.append("NOT ");
      buffer.append("full age at country " + country);
    }
    else if (dateOfBirth != null)
      buffer.append(dateOfBirth.toString());

    return buffer.toString();
  }
}
