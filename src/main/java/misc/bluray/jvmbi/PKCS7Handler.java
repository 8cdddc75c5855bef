/*
 * Parses a PKCS#7 structure from a stream once and answers questions about it. The signer methods
 * look only at the first SignerInfo. The signer certificate is found by that signer's issuer name
 * and serial number among the certificates the structure carries.
 */
package misc.bluray.jvmbi;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.X509Certificate;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.ParsingException;
import sun.security.pkcs.SignerInfo;
import sun.security.x509.X500Name;

public class PKCS7Handler {

	private PKCS7 pkcs = null;

	public PKCS7Handler(InputStream is) throws PKCS7Exception, IOException {
		try {
			pkcs = new PKCS7(is);
		} catch(ParsingException e) {
			// Only the message of the parsing error is carried into PKCS7Exception; other
			// IOExceptions pass through unchanged.
			throw new PKCS7Exception(e.getMessage());
		}
	}

	public String getContentType() {
		return pkcs.getContentInfo().getContentType().toString();
	}

	public int getVersion() {
		return pkcs.getVersion().intValue();
	}

	public int getSignerInfoCount() {
		int signerCount = 0;
		SignerInfo[] sis = pkcs.getSignerInfos();
		if (sis != null) {
			signerCount = sis.length;
		}
		return signerCount;
	}

	public int getSignerInfoVersion() {
		SignerInfo signerInfo = getSignerInfo();
		// -1 marks the absence of any signer.
		int version = -1;
		if (signerInfo != null) {
			version = signerInfo.getVersion().intValue();
		}
		return version;
	}

	public X509Certificate getSignerCertificate() {
		SignerInfo signerInfo = getSignerInfo();
		X509Certificate cert = null;
		if (signerInfo != null) {
			X500Name issuer = signerInfo.getIssuerName();
			BigInteger serial = signerInfo.getCertificateSerialNumber();
			if (issuer != null && serial != null) {
				cert = pkcs.getCertificate(serial, issuer);
			}
		}
		return cert;
	}

	public String getSignerAlgorithm() {
		SignerInfo signerInfo = getSignerInfo();
		String algo = null;
		if (signerInfo != null) {
			// This is the signer's digest algorithm name, not its signature algorithm.
			algo = signerInfo.getDigestAlgorithmId().getName();
		}
		return algo;
	}


	public X509Certificate getCertificate(BigInteger serial, Principal issuerName) {
		// The issuer must be an X500Name, otherwise the cast throws ClassCastException.
		return pkcs.getCertificate(serial, (X500Name)issuerName);
	}

	public X509Certificate[] getCertificates() {
		return pkcs.getCertificates();
	}

	private SignerInfo getSignerInfo() {
		SignerInfo[] sis = pkcs.getSignerInfos();
		SignerInfo signerInfo = null;
		// An empty or absent signer array yields null, which each signer getter turns into its own
		// default.
		if (sis != null && sis.length > 0) {
			signerInfo = sis[0];
		}
		return signerInfo;
	}

}
