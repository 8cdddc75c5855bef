/*
 * Test xlet whose static helpers pass the XletContext saved by initXlet to IxcRegistry, so bind,
 * rebind, unbind, lookup and list act as this xlet. Because context stays null until initXlet
 * runs, any helper must be called after it. Service and Impl provide a remote interface with one
 * method. Plain implements Remote but has no remote interface.
 */
package xlets;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.io.ixc.IxcRegistry;

/** A test xlet that serves and uses objects through IXC; its calls run as its own code. */
public class IxcXlet implements Xlet {
    /**
     * Static so that static helpers invoked on the xlet's copy of the class see it. Each initXlet
     * overwrites it.
     */
    public static XletContext context;

    public interface Service extends Remote {
        String name() throws RemoteException;
    }

    public static class Impl implements Service {
        private final String name;

        public Impl(String name) {
            this.name = name;
        }

        public String name() {
            return name;
        }
    }

    /** Remote, but no remote interface of its own. */
    public static class Plain implements Remote {
    }

    public static void bind(String name, Remote obj) throws Exception {
        IxcRegistry.bind(context, name, obj);
    }

    public static void rebind(String name, Remote obj) {
        IxcRegistry.rebind(context, name, obj);
    }

    public static void unbind(String name) throws Exception {
        IxcRegistry.unbind(context, name);
    }

    public static Remote lookup(String path) throws Exception {
        return IxcRegistry.lookup(context, path);
    }

    public static String[] list() {
        return IxcRegistry.list(context);
    }

    public void initXlet(XletContext ctx) {
        context = ctx;
    }

    public void startXlet() {
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
