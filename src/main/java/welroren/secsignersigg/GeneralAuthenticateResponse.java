/*
 * Parses a General Authenticate response into the data objects it carries: a 7C template whose
 * one-byte length must cover the rest of the array. The constructor walks the body as tag,
 * one-byte length and value triples. It stores each value in the field for its tag and rejects
 * unknown tags, tags not allowed by the flags bitmask, values running past the end, and leftover
 * bytes. The getters return the stored arrays, or null for tags that did not occur.
 */
package welroren.secsignersigg;

import java.text.ParseException;

import welroren.secsignerext.HexUtil;

public class GeneralAuthenticateResponse
{
  private byte[] statusTag;

  private byte[] signature;

  private byte[] encryptedRandom;

  private byte[] ciphertext;

  private byte[] cryptogram;

  private byte[] signedNonce;

  private byte[] certificate;


  public byte[] getStatusTag()
  {
    return statusTag;
  }

  public byte[] getSignature()
  {
    return signature;
  }

  public byte[] getEncryptedRandom()
  {
    return encryptedRandom;
  }

  public byte[] getCiphertext()
  {
    return ciphertext;
  }

  public byte[] getCryptogram()
  {
    return cryptogram;
  }

  public byte[] getSignedNonce()
  {
    return signedNonce;
  }


  /**
   * Each tag maps to one flag bit (hex tags): 80→1, 82→2, 84→4, 86→8, 87→16, 88→32, 81→64. For
   * example, 7C 04 80 02 AA BB with flags 1 passes the length check (4 = 6 - 2) and sets statusTag
   * to AA BB.
   */
  public GeneralAuthenticateResponse(byte[] content, int flags)
    throws ParseException
  {
    String contentHexValues = HexUtil.toHex(content);

    if ((null == content) || (content.length < 2))
      throw new ParseException("General authenticate response is empty: " + contentHexValues, 0);

    if (content[0] != 124)
      throw new ParseException("General authenticate response does not start with 7C: " + contentHexValues, 0);

    // Only a single length byte is understood, so the body can hold at most 255 bytes; a
    // multi-byte length form fails this check.
    if ((content[1] & 0xFF) != content.length - 2)
      throw new ParseException("General authenticate response has a wrong length: " + contentHexValues, 0);

    int flag = 0;
    int i = 2;
    // The loop needs room for both a tag and a length byte. A single trailing byte ends it and is
    // then rejected by the remaining-bytes check below.
    while (i < content.length - 1) {
      flag = 0;
      int tag = content[i++] & 0xFF;
      int contentLength = content[i++] & 0xFF;
      if (i + contentLength > content.length) {
        throw new ParseException("General authenticate response contains a tag " + Integer.toHexString(tag) + " which is too long: " + contentHexValues, 0);
      }

      byte[] target = new byte[contentLength];
      System.arraycopy(content, i, target, 0, contentLength);
      i += contentLength;
      // A tag that appears twice overwrites its earlier value.
      switch (tag) {
      case 128:
        flag = 1;
        statusTag = target;
        break;
      case 130:
        flag = 2;
        signature = target;
        break;
      case 132:
        flag = 4;
        encryptedRandom = target;
        break;
      case 134:
        flag = 8;
        ciphertext = target;
        break;
      case 135:
        flag = 16;
        cryptogram = target;
        break;
      case 136:
        flag = 32;
        signedNonce = target;
        break;
      case 129:
        flag = 64;
        certificate = target;
        break;
      default:
        throw new ParseException("General authenticate response contains unknown tag " + Integer.toHexString(tag) + ": " + contentHexValues, 0);
      }

      // every tag found must be among the expected ones given in flags
      if (0 == (flags & flag)) {
        throw new ParseException("General authenticate response contains unexpected tag " + Integer.toHexString(tag) + ": " + contentHexValues, 0);
      }
    }

    int remainingLength = content.length - i;
    if (0 != remainingLength)
      throw new ParseException("General authenticate response has " + remainingLength + " remaining bytes: " + contentHexValues, 0);
  }
}
