package javax.tv.xlet;

/**
 * The life-cycle interface of an application the xlet manager runs.
 */
public interface Xlet {

    void initXlet(XletContext ctx) throws XletStateChangeException;

    void startXlet() throws XletStateChangeException;

    void pauseXlet();

    void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
