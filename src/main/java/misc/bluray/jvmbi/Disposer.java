package misc.bluray.jvmbi;

/**
 * Releases a resource registered with the ResourceRegistry.
 */
public interface Disposer {

    void dispose(Object resource);
}
