/*
 * Test xlet that logs each lifecycle call, with its thread group and AppContext, into a shared
 * list that must already exist under the system property "xlet.log". On its first start it shows
 * its root container and registers focus, container, window and property change listeners with
 * ResourceRegistry, each paired with a disposer for its target. Its arguments can make init fail,
 * and it refuses conditional destruction.
 */
package xlets;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.FocusAdapter;
import java.awt.event.WindowAdapter;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.tv.graphics.TVContainer;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import misc.bluray.jvmbi.ResourceRegistry;

import sun.awt.AppContext;
import sun.awt.EventListenerDisposer;

/**
 * A test xlet (loaded from a folder or jar, not the class path): it records each state change
 * with its thread group and AppContext in the list stored under the system property "xlet.log",
 * shows itself, and registers listeners to be disposed with it.
 */
public class LifecycleXlet implements Xlet {
    public static XletContext context;
    public static Container root;
    public static PropertyChangeSupport support = new PropertyChangeSupport("xlet");

    @SuppressWarnings("unchecked")
    static void record(Object... what) {
        // Xlets.setUp stores this list. Without it, get returns null and add throws.
        List<Object> log = (List<Object>) System.getProperties().get("xlet.log");
        log.add(what);
    }

    /**
     * A single String argument picks this overload, which adds the thread group and AppContext.
     * Calls with more arguments go to the varargs form.
     */
    static void record(String state) {
        record(state, Thread.currentThread().getThreadGroup(), AppContext.getAppContext());
    }

    public void initXlet(XletContext ctx) throws XletStateChangeException {
        context = ctx;
        record("init");
        // The argument "refuse-init" makes initialisation fail with XletStateChangeException.
        if (java.util.Arrays.asList((String[]) ctx.getXletProperty(XletContext.ARGS)).contains("refuse-init")) {
            throw new XletStateChangeException("no");
        }
    }

    public void startXlet() {
        record("start");
        // root is static, so a restart after a pause shows the container and registers the
        // listeners only once.
        if (root == null) {
            root = TVContainer.getRootContainer(context);
            root.setVisible(true);
            Window window = SwingUtilities.getWindowAncestor(root);
            register(root, new FocusAdapter() { });
            register(root, new ContainerAdapter() { });
            register(window, new WindowAdapter() { });
            PropertyChangeListener l = e -> { };
            support.addPropertyChangeListener(l);
            // The property change listener gets a disposer for the support object it was added to.
            ResourceRegistry.getInstance().register(l, EventListenerDisposer.getDisposer(support));
        }
    }

    static void register(Object target, Object listener) {
        // The add method is chosen by listener type. Anything that is not a focus or container
        // adapter is cast to WindowAdapter, and its target to Window.
        if (listener instanceof FocusAdapter) {
            ((Container) target).addFocusListener((FocusAdapter) listener);
        } else if (listener instanceof ContainerAdapter) {
            ((Container) target).addContainerListener((ContainerAdapter) listener);
        } else {
            ((Window) target).addWindowListener((WindowAdapter) listener);
        }
        // Each listener is registered with a disposer made for the target it was added to.
        ResourceRegistry.getInstance().register(listener, EventListenerDisposer.getDisposer(target));
    }

    public void pauseXlet() {
        record("pause");
    }

    public void destroyXlet(boolean unconditional) throws XletStateChangeException {
        record("destroy", unconditional);
        // Conditional destruction is refused by throwing. Unconditional destruction returns
        // normally.
        if (!unconditional) {
            throw new XletStateChangeException("not now");
        }
    }
}
