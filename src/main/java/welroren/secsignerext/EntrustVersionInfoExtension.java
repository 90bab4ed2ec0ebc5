/*
 * Decodes a version-info extension made of a version string and a flag BIT STRING, keeping the
 * string and five of the flags. format prints the version, then one line for each set flag in a
 * fixed order.
 */
package welroren.secsignerext;

import java.text.ParseException;

public class EntrustVersionInfoExtension
    extends CertificateExtension
{
  private String version;
  private boolean keyUpdateAllowed; //1st bit
  private boolean pkixCertificate; //3rd bit
  private boolean enterpriseCategory; //4th bit
  private boolean webCategory; // 5th bit
  private boolean setCategory; //6th bit


  public EntrustVersionInfoExtension(Asn1ObjectIdentifier extensionId,
                            boolean               critical, 
                            Asn1Object            value)
    throws ParseException
  {
    //        EntrustVersionInfo ::= SEQUENCE {
    //                entrustVers             GeneralString,
    //                entrustInfoFlags        EntrustInfoFlags
    //        }
    //        
    //        EntrustInfoFlags ::= BIT STRING {
    //                keyUpdateAllowed                (0),
    //                newExtensions                   (1),
    //                pKIXCertificate                 (2),
    //                enterpriseCategory              (3),
    //                nonEnterpriseCategoryWeb        (4),
    //                nonEnterpriseCategorySet        (5)
    //        }
    this.extensionId = extensionId;
    this.critical    = critical;
    this.value       = value;

    Asn1Sequence       vi   = (Asn1Sequence)value;
    // The version comes from the first element's toString whatever its ASN.1 type, since no cast
    // checks it. If the second element is not a BIT STRING, its cast throws ClassCastException.
    version = vi.elementAt(0).toString();
    
    // now extensionFlags;
    Asn1BitString      ei   = (Asn1BitString)vi.elementAt(1);
    // Bits are read by the numbers in the definition above, counting from 0. Bit 1, newExtensions,
    // is neither stored nor printed.
    keyUpdateAllowed    = ei.isBitSet(0);
    pkixCertificate     = ei.isBitSet(2);
    enterpriseCategory  = ei.isBitSet(3);
    webCategory         = ei.isBitSet(4);
    setCategory         = ei.isBitSet(5);
 
  }

  /**
   * Example where the version renders as V1 and bits 0 and 2 are set, with indent "": "{", "
   * Entrust version = V1", "    Key update allowed", "    PKIX certificate", "}".
   */
  @Override
  public String format(String indent,
                                   boolean addIndent)
    throws ParseException
  {
    StringBuffer    sb = new StringBuffer();
    String newIndent = indent + "    ";

    if(addIndent)
      sb.append(indent);
    sb.append("{\n");

    sb.append(newIndent);
    sb.append("Entrust version = ");
    sb.append(version);
    sb.append('\n');

    if (keyUpdateAllowed)
    {
      sb.append(newIndent);
      sb.append("Key update allowed");
      sb.append('\n');
    }
    if (pkixCertificate)
    {
      sb.append(newIndent);
      sb.append("PKIX certificate");
      sb.append('\n');
    }
    if (enterpriseCategory)
    {
      sb.append(newIndent);
      sb.append("Enterprise category");
      sb.append('\n');
    }
    if (webCategory)
    {
      sb.append(newIndent);
      sb.append("Web category");
      sb.append('\n');
    }
    if (setCategory)
    {
      sb.append(newIndent);
      sb.append("SET Category");
      sb.append('\n');
    }

    sb.append(indent + "}");
    return sb.toString();
  }
}
