/*
 * Tests parsing of a 7C-tagged response into its tagged parts, where the second argument is a bit
 * mask of the tags that may occur; going by the accessors, bits 1, 2, 4, 8, 16 and 32 stand for
 * tags 80, 82, 84, 86, 87 and 88.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class GeneralAuthenticateResponseTest
{
  static byte[] hex(String s)
  {
    return HexFormat.of().parseHex(s.replace(" ", ""));
  }

  @Test
  void parsesItsParts() throws Exception
  {
    // 0E = 14 content bytes: two 4-byte parts and two 3-byte parts.
    GeneralAuthenticateResponse r = new GeneralAuthenticateResponse(hex("7C 0E 80 02 AABB 86 02 0102 87 01 33 88 01 44"), 1 | 8 | 16 | 32);
    assertArrayEquals(hex("AABB"), r.getStatusTag());
    assertArrayEquals(hex("0102"), r.getCiphertext());
    assertArrayEquals(hex("33"), r.getCryptogram());
    assertArrayEquals(hex("44"), r.getSignedNonce());
    // A tag that is absent gives null.
    assertNull(r.getSignature());
    r = new GeneralAuthenticateResponse(hex("7C 06 82 01 11 84 01 22"), 2 | 4);
    assertArrayEquals(hex("11"), r.getSignature());
    assertArrayEquals(hex("22"), r.getEncryptedRandom());
    r = new GeneralAuthenticateResponse(hex("7C 06 80 02 AABB 82 00"), 1 | 2);
    assertArrayEquals(hex("AABB"), r.getStatusTag());
    // A present tag of length 0 gives an empty array, not null.
    assertArrayEquals(new byte[0], r.getSignature());
  }

  @Test
  void refusesMalformed()
  {
    // In order: no length byte, wrong outer tag, outer length 5 for 4 bytes, unknown tag 83, tag
    // 86 outside mask 1, inner length 3 for 2 bytes, and a stray trailing byte.
    for (String bad : new String[] { "7C", "7D 04 80 02 AABB", "7C 05 80 02 AABB", "7C 04 83 02 AABB", "7C 04 86 02 AABB", "7C 04 80 03 AABB",
      "7C 05 80 02 AABB 00" }) {
      assertThrows(ParseException.class, () -> new GeneralAuthenticateResponse(hex(bad), 1), bad);
    }
    assertThrows(ParseException.class, () -> new GeneralAuthenticateResponse(null, 1));
  }
}
