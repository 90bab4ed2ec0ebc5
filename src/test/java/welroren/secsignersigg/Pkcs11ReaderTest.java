/*
 * Tests Pkcs11Reader against SoftHSM2 tokens set up once per class. makeToken writes the SoftHSM
 * config, makes tokens labelled PIN.SIG and PIN.DEC, stores an RSA key and self-signed certificate
 * on the first, and builds folders whose vendor library names are symlinks to the SoftHSM module.
 * connect points java.library.path at one of those folders before calling
 * Pkcs11Reader.connectReader, and restore resets it after each test, so the folder chosen decides
 * which vendor modules can be found. The tests cover token queries, login, objects, signing,
 * decryption, random data, the Nexus fallback and the vendor search order.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AuthProvider;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welroren.windows.WinTools;

/**
 * Runs the reader on a softhsm2 token made here. SOFTHSM2_CONF (set by the pom for surefire) names
 * the config file this writes; the vendor module names are symlinks to libsofthsm2.so found
 * through java.library.path.
 */
class Pkcs11ReaderTest
{
  /**
   * PIN set on both tokens by initToken and used both for the keystore load and for the reader
   * login.
   */
  static final String PIN = "123456";

  /**
   * Path of the first SoftHSM library found among three fixed locations; it is the target of every
   * link and is also passed to connectReader.
   */
  static String softhsm;

  static Path dir;

  static X509Certificate cert;

  /**
   * Taken per test instance before connect changes the property, so restore can put it back.
   */
  final String libraryPath = System.getProperty("java.library.path");

  @BeforeAll
  static void makeToken(@TempDir Path tmp) throws Exception
  {
    dir = tmp;
    // Setup fails with IllegalStateException when none of the three paths is a file.
    softhsm = Stream.of("/usr/lib/softhsm/libsofthsm2.so", "/usr/lib/x86_64-linux-gnu/softhsm/libsofthsm2.so", "/usr/lib/aarch64-linux-gnu/softhsm/libsofthsm2.so")
      .filter(p -> new File(p).isFile()).findFirst().orElseThrow(() -> new IllegalStateException("softhsm2 is not installed"));
    Path tokens = Files.createDirectories(tmp.resolve("tokens"));
    // Overwrites the config file named by SOFTHSM2_CONF so the tokens live in the temporary
    // folder.
    Files.writeString(Path.of(System.getenv("SOFTHSM2_CONF")), "directories.tokendir = " + tokens + "\nobjectstore.backend = file\n");
    // Only the PIN.SIG token's slot is kept; it is used below to store the key.
    String sigSlot = initToken("PIN.SIG");
    initToken("PIN.DEC");

    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    KeyPair kp = g.generateKeyPair();
    X500Name name = new X500Name("CN=Card Test");
    cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
      new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    // SunPKCS11 is configured on the signature slot only, so the key and certificate end up on the
    // PIN.SIG token.
    Provider p = Security.getProvider("SunPKCS11").configure("--name=card\nlibrary=" + softhsm + "\nslot=" + sigSlot + "\n");
    KeyStore ks = KeyStore.getInstance("PKCS11", p);
    ks.load(null, PIN.toCharArray());
    ks.setKeyEntry("card", kp.getPrivate(), null, new Certificate[] { cert });
    ((AuthProvider)p).logout();

    // Link names per vendor folder; System.mapLibraryName turns id2cbox into the platform's name,
    // for example libid2cbox.so on Linux.
    link("cardos", "cardos11_64.dll");
    link("cardos", "cardos11.dll");
    link("nexus", System.mapLibraryName("id2cbox"));
    // A folder with no module, used to make every vendor lookup fail.
    Files.createDirectories(tmp.resolve("empty"));
  }

  static String initToken(String label) throws Exception
  {
    // --free puts the token into the next free slot. Error output is merged so a nonzero exit
    // fails setup with the full output as the message.
    ProcessBuilder pb = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", label, "--so-pin", "12345678", "--pin", PIN).redirectErrorStream(true);
    Process proc = pb.start();
    String out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, proc.waitFor(), out);
    // The slot is the last space-separated word of the output, trimmed; output ending in "slot 42"
    // followed by a newline gives "42".
    return out.substring(out.lastIndexOf(' ') + 1).trim();
  }

  static void link(String folder, String name) throws Exception
  {
    // Creates the vendor folder if needed and a symlink named name there that points at the
    // SoftHSM library.
    Files.createSymbolicLink(Files.createDirectories(dir.resolve(folder)).resolve(name), Path.of(softhsm));
  }

  @AfterAll
  static void unlink() throws Exception
  {
    // Removes the three links made in makeToken.
    for (String link : new String[] { "cardos/cardos11_64.dll", "cardos/cardos11.dll", "nexus/" + System.mapLibraryName("id2cbox") }) {
      Files.delete(dir.resolve(link));
    }
  }

  @AfterEach
  void restore()
  {
    System.setProperty("java.library.path", libraryPath);
  }

  Pkcs11Reader connect(String readerName, boolean ignoreIfFails, ReaderSearch search, ReaderProgressListener listener, String folder)
    throws SmartCardException
  {
    // Only the chosen folder is searched for vendor modules; restore undoes this after each test.
    System.setProperty("java.library.path", dir.resolve(folder).toString());
    return Pkcs11Reader.connectReader(readerName, ignoreIfFails, search, listener, softhsm, new WinTools());
  }

  @Test
  void tokenJobs() throws Exception
  {
    Pkcs11Reader reader = connect("CardOS", false, new ReaderSearch(false), null, "cardos");
    long slot = reader.getSignatureSlot();
    assertTrue(reader.isTokenPresent());
    // Reader info is "PKCS#11 CardOS", then the signature slot number, then the token label.
    assertEquals("PKCS#11 CardOS " + slot + " PIN.SIG", reader.getReaderInfo());
    // The authentication slot is the second token, labelled PIN.DEC.
    assertEquals("PIN.DEC", reader.getTokenInfo(reader.getAuthenticationSlot()).getLabel());
    assertTrue(reader.getFirmwareVersion().contains("SoftHSM"), reader.getFirmwareVersion());
    // SoftHSM reports a PIN length range of 4 to 255.
    assertEquals(4, reader.getMinPinLength(slot));
    assertEquals(255, reader.getMaxPinLength(slot));
    assertFalse(reader.isSecurePinEntry());

    long session = reader.openSession(slot, true);
    // A wrong PIN fails with error code 0x25B, and a null PIN also fails, before the right PIN
    // logs in.
    SmartCardException wrong = assertThrows(SmartCardException.class, () -> reader.login(session, false, "654321".getBytes()));
    assertEquals(0x25B, wrong.errorCode);
    assertThrows(SmartCardException.class, () -> reader.login(session, false, null));
    reader.login(session, false, PIN.getBytes());

    byte[][] certs = reader.findObjects(session, Pkcs11Reader.OBJECT_CLASS_CERTIFICATE);
    assertEquals(1, certs.length);
    PublicKey key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certs[0])).getPublicKey();
    assertEquals(cert.getPublicKey(), key);

    byte[] data = "to be signed".getBytes(StandardCharsets.UTF_8);
    // A 51-byte buffer: the 19-byte hex prefix, then the 32-byte SHA-256 of data copied in at
    // offset 19; a plain SHA256withRSA verify over the raw data must accept what the reader signs
    // from it.
    byte[] digestInfo = Arrays.copyOf(HexFormat.of().parseHex("3031300d060960864801650304020105000420"), 51);
    System.arraycopy(MessageDigest.getInstance("SHA-256").digest(data), 0, digestInfo, 19, 32);
    Signature verifier = Signature.getInstance("SHA256withRSA");
    verifier.initVerify(key);
    verifier.update(data);
    assertTrue(verifier.verify(reader.signWithKeyIndex(session, digestInfo, 0)));
    // There is only one key, so key index 1 fails.
    assertThrows(SmartCardException.class, () -> reader.signWithKeyIndex(session, digestInfo, 1));

    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, key);
    // Encrypted with the certificate's public key, it must decrypt back to data with key index 0.
    assertArrayEquals(data, reader.decrypt(session, cipher.doFinal(data), 0));

    byte[] random = new byte[32];
    reader.generateRandom(session, random);
    // Checks that the buffer was filled: an all-zero result from 32 random bytes has a chance of 2
    // to the power of -256.
    assertFalse(Arrays.equals(new byte[32], random));
    reader.closeSession(session);
    // Once the session is closed, any further call on its handle must fail.
    assertThrows(SmartCardException.class, () -> reader.generateRandom(session, random));
  }

  @Test
  void nexusWithoutRegistryFallsBackToId2cbox() throws Exception
  {
    // The nexus folder holds only the id2cbox-named link, and the reader still connects under the
    // Nexus name.
    Pkcs11Reader reader = connect("Nexus", false, new ReaderSearch(false), null, "nexus");
    assertTrue(reader.getReaderInfo().startsWith("PKCS#11 Nexus "), reader.getReaderInfo());
  }

  @Test
  void noModuleFound()
  {
    List<String> tried = new ArrayList<>();
    List<String> missing = new ArrayList<>();
    ReaderProgressListener listener = new ReaderProgressListener() {
      public void reportProgress(int step, String text)
      {
        // Each entry is the step number followed by the text minus its first nine characters; step
        // 0 with the remainder CardOS-PKCS11 becomes "0CardOS-PKCS11".
        tried.add(step + text.substring(9));
      }

      public void reportPreferredReaderMissing(String readerName)
      {
        missing.add(readerName);
      }
    };
    // No preferred name, ignoreIfFails set and an empty folder: all eight vendors are tried in
    // this fixed order, each reaching only step 0.
    SmartCardException e = assertThrows(SmartCardException.class, () -> connect("", true, new ReaderSearch(true), listener, "empty"));
    assertTrue(e.getMessage().startsWith("No supported card reader"), e.getMessage());
    assertEquals(List.of("0CardOS-PKCS11", "0SafeNet-PKCS11", "0Aladdin eToken", "0AET SafeSign", "0Charismathics", "0Cryptovision", "0Nexus", "0ZKA"), tried);

    // a named vendor that fails ends the search unless ignoreIfFails
    tried.clear();
    e = assertThrows(SmartCardException.class, () -> connect("ZKA", false, new ReaderSearch(false), listener, "empty"));
    assertTrue(e.getMessage().startsWith("The prefered reader"), e.getMessage());
    // Only the named vendor was tried, and it is also reported as missing.
    assertEquals(List.of("0ZKA"), tried);
    assertEquals(List.of("ZKA"), missing);

    // then it goes on with the other vendors; the CardOS module is found
    tried.clear();
    assertDoesNotThrow(() -> connect("ZKA", true, new ReaderSearch(false), listener, "cardos"));
    // After ZKA fails, the search moves on to CardOS, whose module in the cardos folder takes it
    // on to step 1.
    assertEquals(List.of("0ZKA", "0CardOS-PKCS11", "1CardOS-PKCS11"), tried);

    // Here java.library.path still points at the cardos folder from the previous call, yet a null
    // or nonexistent library argument, with no WinTools, still makes the connection fail.
    assertThrows(SmartCardException.class, () -> Pkcs11Reader.connectReader("CardOS", true, new ReaderSearch(false), listener, null, null));
    assertThrows(SmartCardException.class, () -> Pkcs11Reader.connectReader("CardOS", true, new ReaderSearch(false), listener, dir.resolve("none.so").toString(), null));
  }
}
