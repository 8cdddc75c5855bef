package javax.tv.xlet;

/**
 * What the xlet manager gives an xlet: its properties and the calls that tell the manager of a
 * state the xlet entered by itself.
 */
public interface XletContext {

    /** The property that holds the xlet's arguments, a String[]. */
    String ARGS = "javax.tv.xlet.args";

    void notifyDestroyed();

    void notifyPaused();

    Object getXletProperty(String key);

    void resumeRequest();
}
