/*
 * Host stand-in for the platform's local address: this host's address.
 */
package sun.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LocalInetAddress {

    public static InetAddress getLocalAddress() throws UnknownHostException {
        return InetAddress.getLocalHost();
    }
}
