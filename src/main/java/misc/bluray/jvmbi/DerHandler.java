/*
 * Reads a DER SEQUENCE once when the object is built. The getters take the issuer name from the
 * first element and the serial number from the second, so both rely on that element order.
 */
package misc.bluray.jvmbi;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Principal;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.x509.X500Name;

public class DerHandler {

	private DerInputStream dis = null;
	private DerValue[] derValues = null;

	public DerHandler(byte[] data) throws IOException {

		dis = new DerInputStream(data);
		derValues = dis.getSequence(2);

	}

	public Principal getIssuerName() throws IOException {
		byte[] issuerBytes = derValues[0].toByteArray();
		Principal p = null;
		if (issuerBytes != null) {
			// The element's encoding is wrapped as a SEQUENCE before X500Name decodes it.
			p = new X500Name(new DerValue(DerValue.tag_Sequence, issuerBytes));
		}
		return p;
	}

	public BigInteger getSerialNumber() throws IOException {
		return derValues[1].getBigInteger();
	}

}
