/*
 * Checks two certificate bridges. DerHandler reads an issuer name and a serial number out of a DER
 * sequence built here. PKCS7Handler parses the signature block of a jar that the test signs with
 * Jars.sign. The signer certificate taken from the matching keystore is the reference that every
 * PKCS7Handler lookup is compared with.
 */
package misc.bluray.jvmbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.x509.X500Name;
import testsupport.Jars;

/** The DER and PKCS#7 bridges, on structures made here and a real signature block. */
public class CertificatesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void derHandlerReadsIssuerAndSerial() throws Exception {
        // The body is the issuer name followed by the serial number as an INTEGER, and DerHandler
        // reads both back in that order.
        DerOutputStream body = new DerOutputStream();
        new X500Name("CN=Disc Issuer, O=Studio, C=NL").encode(body);
        body.putInteger(new BigInteger("123456789012345"));
        DerOutputStream seq = new DerOutputStream();
        seq.write(DerValue.tag_Sequence, body);

        DerHandler der = new DerHandler(seq.toByteArray());
        assertEquals(new X500Name("CN=Disc Issuer, O=Studio, C=NL"), der.getIssuerName());
        assertEquals(new BigInteger("123456789012345"), der.getSerialNumber());
    }

    @Test
    public void pkcs7HandlerReadsARealSignatureBlock() throws Exception {
        File jar = Jars.jar(tmp.newFile("signed.jar"), CertificatesTest.class);
        // Jars.sign returns the PKCS12 keystore that holds the signing key under alias "signer".
        // It is loaded here to get the expected certificate.
        File keystore = Jars.sign(jar);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "secret123".toCharArray());
        }
        X509Certificate cert = (X509Certificate) ks.getCertificate("signer");

        PKCS7Handler pkcs7;
        try (JarFile jf = new JarFile(jar)) {
            // The handler is built while the jar is open, and the getters below are called after
            // it has been closed.
            pkcs7 = new PKCS7Handler(jf.getInputStream(jf.getEntry("META-INF/SIGNER.RSA")));
        }
        assertEquals("1.2.840.113549.1.7.1", pkcs7.getContentType());
        assertEquals(1, pkcs7.getVersion());
        assertEquals(1, pkcs7.getSignerInfoCount());
        assertEquals(1, pkcs7.getSignerInfoVersion());
        assertEquals("SHA-256", pkcs7.getSignerAlgorithm());
        assertEquals(cert, pkcs7.getSignerCertificate());
        assertEquals(1, pkcs7.getCertificates().length);
        // A lookup by serial number and issuer name finds the signer's certificate, while an
        // unknown pair gives null rather than an exception.
        assertEquals(cert, pkcs7.getCertificate(cert.getSerialNumber(), new X500Name(cert.getIssuerX500Principal().getName())));
        assertNull(pkcs7.getCertificate(BigInteger.ONE, new X500Name("CN=Nobody")));
    }

    @Test
    public void dataThatIsNotPkcs7IsRefused() throws Exception {
        try {
            // Plain text is not a DER-encoded PKCS#7 message, so the constructor throws
            // PKCS7Exception.
            new PKCS7Handler(new ByteArrayInputStream("no signature here".getBytes()));
            fail();
        } catch (PKCS7Exception e) {
            // not a PKCS#7 message
        }
    }
}
