package javax.tv.xlet;

/**
 * Thrown by an xlet that refuses a state change.
 */
public class XletStateChangeException extends Exception {

    public XletStateChangeException() {
    }

    public XletStateChangeException(String message) {
        super(message);
    }
}
