/*
 * Tests Pkcs7CertStore loading certificates from PKCS#7 data and Pkcs7CertStore.addCertificate
 * building a signed-data message. makeP7b runs once for the class: it uses the JDK keytool to
 * create an EC key pair in a temporary keystore and exports its certificate. It then has
 * CertificateFactory encode the certificate as a one-element PKCS#7 certificate path in a file.
 * Tests load that file by path or as PEM, look up the certificate by name, reject other content
 * types, and build a signed-data message.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pkcs7CertStoreTest {
	@TempDir
	static Path dir;
	static byte[] cert;
	static Path p7b;

	private static void keytool(String... args) throws Exception {
		// keytool is taken from the running JDK's own bin directory.
		List<String> cmd = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
		cmd.addAll(List.of(args));
		// Every call names the same keystore, password and alias, so the export finds the key pair
		// generated by the first call.
		cmd.addAll(List.of("-keystore", dir.resolve("ks.p12").toString(), "-storepass", "changeit", "-alias", "a"));
		// Setup fails unless keytool exits with code 0.
		assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor());
	}

	@BeforeAll
	static void makeP7b() throws Exception {
		keytool("-genkeypair", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=Test Cert, O=Example",
				"-ext", "KeyUsage=digitalSignature", "-validity", "2");
		keytool("-exportcert", "-file", dir.resolve("a.cer").toString());
		cert = Files.readAllBytes(dir.resolve("a.cer"));
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// getEncoded("PKCS7") gives the DER form of a PKCS#7 signed-data holding the certificate.
		byte[] der = cf.generateCertPath(List.of(cf.generateCertificate(new ByteArrayInputStream(cert)))).getEncoded("PKCS7");
		p7b = Files.write(dir.resolve("a.p7b"), der);
	}

	@Test
	void loadsDerFileAndFindsCertificate() throws Exception {
		Pkcs7CertStore store = new Pkcs7CertStore();
		// Here the bytes passed are the file's path, not its content, together with 11 as the
		// first argument.
		store.load(11, p7b.toString().getBytes(), null);
		// The search text "test" finds the certificate whose common name is "Test Cert".
		CertificateInfo info = store.findCertificate("test", null);
		assertEquals("Test Cert", info.commonName);
		assertEquals("digitalSignature", info.keyUsage);
		assertEquals("EC", info.publicKeyAlgorithm);
		// selectedHash is the SHA-1 of the certificate's DER bytes as upper-case hex.
		assertEquals(HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(cert)), store.selectedHash);
		// A name that matches no certificate raises CertificateException.
		assertThrows(CertificateException.class, () -> store.findCertificate("nobody", null));
	}

	@Test
	void loadsPemBytes() throws Exception {
		// The PEM text uses MIME Base64, with line breaks inside the body, and CRLF line ends
		// around the markers.
		String pem = "-----BEGIN PKCS7-----\r\n" + Base64.getMimeEncoder().encodeToString(Files.readAllBytes(p7b))
				+ "\r\n-----END PKCS7-----\r\n";
		Pkcs7CertStore store = new Pkcs7CertStore();
		store.load(0, pem.getBytes(), null);
		// "*" selects any certificate, and the returned bytes equal the exported certificate
		// exactly.
		assertArrayEquals(cert, store.findCertificate("*", null).encoded);
	}

	@Test
	void rejectsOtherContent() throws AsnException {
		CmsContentInfo ci = new CmsContentInfo();
		// 1.2.840.113549.1.7.1 is the PKCS#7 data type rather than signed-data, so load must
		// refuse it.
		ci.contentType.value = "1.2.840.113549.1.7.1";
		AsnStream out = new AsnStream();
		ci.encode(out);
		// Only the written part of the stream buffer is kept.
		byte[] data = java.util.Arrays.copyOf(out.getBuffer(), out.getLength());
		CertificateException e = assertThrows(CertificateException.class, () -> new Pkcs7CertStore().load(0, data, null));
		assertEquals(271, e.getCode());
	}

	@Test
	void buildsSignedDataMessage() {
		Pkcs7Message msg = new Pkcs7Message();
		Pkcs7CertStore.addCertificate(msg, cert);
		// The outer content type is PKCS#7 signed-data, and the encapsulated content is typed as
		// data.
		assertEquals("1.2.840.113549.1.7.2", msg.contentType.oid);
		SignedData sd = (SignedData) msg.contentInfo.content;
		assertEquals("1.2.840.113549.1.7.1", sd.encapsulatedContent.contentType.oid);
		assertArrayEquals(cert, sd.certificateSet.get(0).encoded.getValue());
	}
}
