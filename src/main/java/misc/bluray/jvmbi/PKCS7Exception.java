package misc.bluray.jvmbi;

/**
 * Thrown when data is not a PKCS#7 message.
 */
public class PKCS7Exception extends Exception {

    public PKCS7Exception(String message) {
        super(message);
    }
}
