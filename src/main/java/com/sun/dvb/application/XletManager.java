/*
 * Builds each xlet as a manager that is also its DVB-J apps proxy, with an AppID taken from a
 * shared counter under one fixed organisation ID, and keeps it in a static list from construction
 * until cleanUp removes it. A static block installs a DVBSecurityManager that answers signing
 * questions from that list, either by AppID or by the innermost application class loader on the
 * call stack. The display context is made lazily when the xlet first asks for it, and cleanUp
 * releases it before the base class disposes the rest. main loads one xlet from a path list,
 * queues its start and blocks until cleanup completes.
 */
package com.sun.dvb.application;

import com.sun.apps.AppClassLoader;
import com.sun.apps.ApplicationsManager;
import com.sun.dvb.application.display.DisplayContext;
import com.sun.dvb.application.display.DisplayContextProvider;
import com.sun.dvb.application.display.MainDisplay;
import com.sun.dvb.security.DVBSecurityManager;
import com.sun.dvb.xlet.XletHeadLessManager;
import com.sun.dvb.xlet.XletSecurity;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.DVBJProxy;

/**
 * The xlet manager: it makes each xlet, with its AppID and its place on the main display, keeps
 * the running ones for the apps database, and runs one xlet from the command line.
 */
public class XletManager extends XletHeadLessManager implements DVBJProxy {

    /**
     * Every AppID made here uses organisation 1; only the application number differs from xlet to
     * xlet.
     */
    private static final int ORG_ID = 1;
    /**
     * Read and incremented only under the managers lock, so two xlets made at once never share a
     * number: the first gets 1, the second 2, and a number is not handed out again after cleanup.
     */
    private static int nextAppID = 1;

    /** The xlets made and not yet cleaned up. */
    private static final List managers = new ArrayList();

    private final AppID appID;
    /**
     * Null until the xlet first asks for its display context; set in getDisplayContext and read in
     * cleanUp, both under this manager's monitor.
     */
    private DisplayContext displayContext;

    static {
        // Both signing checks are answered from the list of live managers, and a lookup that finds
        // no manager gives false rather than failing.
        DVBSecurityManager.setInstance(new DVBSecurityManager() {
            public boolean isAppSigned(int orgID, int appID) {
                // find gives null for an AppID whose xlet was never made or has already been
                // cleaned up.
                XletManager m = find(new AppID(orgID, appID));
                return m != null && m.isSigned();
            }

            public boolean isCurrAppSigned() {
                // The answer depends on which xlet's code is on the call stack, not on the current
                // thread.
                XletManager m = current();
                return m != null && m.isSigned();
            }
        });
    }

    /**
     * The base constructor loads the main class first, so a missing class throws before an AppID
     * is taken or the manager is listed.
     */
    protected XletManager(AppClassLoader loader, String mainClass, String[] args) throws ClassNotFoundException {
        super(loader, mainClass, args);
        synchronized (managers) {
            // Taking the number and listing the manager happen under one lock, so the counter and
            // the list stay in step.
            appID = new AppID(ORG_ID, nextAppID++);
            managers.add(this);
        }
        // Replaces the headless context set earlier in construction with one that also answers the
        // display context and the dvb id properties.
        context = new DisplayXletContext();
        // The display's frame belongs to the program, not to the first xlet that shows itself.
        MainDisplay.getInstance();
        // Only a security manager that is an XletSecurity is reset for each new xlet; any other,
        // or none, is left as it is.
        SecurityManager sm = System.getSecurityManager();
        if (sm instanceof XletSecurity) {
            ((XletSecurity) sm).reset();
        }
    }

    /** A new xlet, loaded from the paths (folders and jars), that is also its apps proxy. */
    public static XletManager createXlet(final String mainClass, final String[] paths, final String[] args)
        throws IOException {
        try {
            // doPrivileged makes the loader and the manager with this class's permissions, not
            // those of the callers on the stack.
            return (XletManager) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws IOException, ClassNotFoundException {
                    return new XletManager(new AppClassLoader(createArray(paths)), mainClass, args);
                }
            });
        } catch (PrivilegedActionException e) {
            // run can only throw IOException (including MalformedURLException from a bad path) or
            // ClassNotFoundException; the first is rethrown as is, the second is wrapped with the
            // class name.
            if (e.getException() instanceof IOException) {
                throw (IOException) e.getException();
            }
            throw new IOException("Cannot find class " + mainClass, e.getException());
        }
    }

    /**
     * Counts xlets made and not yet cleaned up, so a destroyed xlet still counts until its cleanUp
     * has run.
     */
    public static int getNumApplications() {
        synchronized (managers) {
            return managers.size();
        }
    }

    public AppID getAppID() {
        return appID;
    }

    private boolean isSigned() {
        // getSigners gives null for a class from a folder or an unsigned jar, so such an xlet
        // counts as unsigned.
        return getActualClass().getSigners() != null;
    }

    private static XletManager find(AppID id) {
        synchronized (managers) {
            for (int i = 0; i < managers.size(); i++) {
                XletManager m = (XletManager) managers.get(i);
                if (m.appID.equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The xlet whose code is the innermost caller on the stack. */
    private static XletManager current() {
        // getClassContext lists the classes of the executing methods, innermost first, so the
        // first class with an AppClassLoader that some listed manager owns wins; a loader whose
        // manager has been cleaned up is passed over and the search goes on outward.
        Class[] classes = callStack.classes();
        for (int i = 0; i < classes.length; i++) {
            ClassLoader cl = classes[i].getClassLoader();
            if (cl instanceof AppClassLoader) {
                synchronized (managers) {
                    for (int j = 0; j < managers.size(); j++) {
                        XletManager m = (XletManager) managers.get(j);
                        if (m.getActualClass().getClassLoader() == cl) {
                            return m;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A SecurityManager subclass made only to reach the protected getClassContext.
     */
    private static final CallStack callStack = new CallStack();

    private static final class CallStack extends SecurityManager {
        Class[] classes() {
            return getClassContext();
        }
    }

    /**
     * LOADED maps to NOT_STARTED, ACTIVE to STARTED, PAUSED to PAUSED, and DESTROYED or any other
     * value to DESTROYED; PAUSED is qualified because both the base class and AppProxy define that
     * name.
     */
    public int getState() {
        switch (getXletState()) {
        case LOADED:
            return NOT_STARTED;
        case ACTIVE:
            return STARTED;
        case ApplicationsManager.PAUSED:
            return AppProxy.PAUSED;
        default:
            return AppProxy.DESTROYED;
        }
    }

    /**
     * start and resume both queue startXlet, which first initializes an xlet that is only loaded.
     */
    public void start() {
        startXlet();
    }

    /**
     * forced becomes unconditional: an unforced stop that the xlet refuses with
     * XletStateChangeException leaves it running.
     */
    public void stop(boolean forced) {
        destroyXlet(forced);
    }

    public void pause() {
        pauseXlet();
    }

    public void resume() {
        startXlet();
    }

    /** Takes the xlet's container off the display, then cleans the xlet up. */
    protected void cleanUp(Container xletContainer, Frame mainFrame) {
        DisplayContext dc;
        // Read under the same lock getDisplayContext sets it under; the display work that follows
        // runs outside it.
        synchronized (this) {
            dc = displayContext;
        }
        // With a display context, the passed container and frame are replaced by the xlet's own
        // container and the Frame that holds it; getAncestorOfClass gives null when no Frame is
        // above it. With none, the arguments go on unchanged.
        if (dc != null) {
            xletContainer = (Container) dc.get();
            mainFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, xletContainer);
            MainDisplay.getInstance().removeApp(dc);
        }
        synchronized (managers) {
            // Removed before the base cleanup, so from here on find and current no longer see this
            // xlet and getNumApplications drops by one.
            managers.remove(this);
        }
        super.cleanUp(xletContainer, mainFrame);
    }

    /** The context of an xlet on the main display. */
    class DisplayXletContext extends AppXletContext implements DisplayContextProvider {

        public Object getXletProperty(String key) {
            // The ids come back as hex without leading zeros: organisation 1 and application 26
            // give "1" and "1a"; other keys go to the inherited context.
            if ("dvb.org.id".equals(key)) {
                return Integer.toHexString(appID.getOID());
            }
            if ("dvb.app.id".equals(key)) {
                return Integer.toHexString(appID.getAID());
            }
            return super.getXletProperty(key);
        }

        /** Made on first request, which comes from the xlet's own thread. */
        public DisplayContext getDisplayContext(final String contextClassName) {
            // Locked on the manager, so two threads asking at once still get one display context;
            // once it exists, the class name of later calls is ignored.
            synchronized (XletManager.this) {
                if (displayContext == null) {
                    displayContext = (DisplayContext) AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            return MainDisplay.getInstance().addApp(contextClassName);
                        }
                    });
                }
                return displayContext;
            }
        }
    }

    /**
     * Runs one xlet until it is destroyed and cleaned up:
     * XletManager &lt;xlet class&gt; &lt;path&gt;[:&lt;path&gt;...] [args...]
     */
    public static void main(String[] args) throws Exception {
        // Fewer than two arguments prints the usage line and exits with status 2.
        if (args.length < 2) {
            System.err.println("usage: XletManager <xlet class> <path>[" + File.pathSeparator + "<path>...] [args...]");
            System.exit(2);
        }
        // The second argument is split on the platform path separator and the rest become the
        // xlet's arguments: "Foo build/classes:lib/a.jar x y" gives paths [build/classes,
        // lib/a.jar] and arguments [x, y]; with exactly two arguments the xlet gets an empty
        // array.
        XletManager xlet = createXlet(args[0], args[1].split(File.pathSeparator),
                                      (String[]) Arrays.copyOfRange(args, 2, args.length));
        // startXlet only queues the change, so main goes on at once.
        xlet.startXlet();
        // Blocks until cleanUp has run after the xlet is destroyed, by request, by itself or by
        // failure; System.exit then ends the program even if other threads are still running.
        xlet.waitUntilCleanedUp();
        System.exit(0);
    }
}
