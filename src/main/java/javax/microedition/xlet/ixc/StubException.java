package javax.microedition.xlet.ixc;

import java.rmi.RemoteException;

/**
 * Thrown when an object cannot be exported through inter-xlet communication.
 */
public class StubException extends RemoteException {

    public StubException(String message) {
        super(message);
    }
}
