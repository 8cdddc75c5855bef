package com.sun.apps;

import com.sun.dvb.xlet.XletHeadLessManager;
import com.sun.dvb.xlet.XletStateQueue;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import misc.bluray.jvmbi.ResourceRegistry;

import sun.awt.AppContext;

/**
 * The life-cycle engine of one application: it loads the main class, gives the application a
 * thread group, and runs the state changes on the application's queue thread. Subclasses record
 * each new state through the post* callbacks.
 */
public abstract class ApplicationsManager {

    public static final int LOADED = 0;
    public static final int PAUSED = 1;
    public static final int ACTIVE = 2;
    public static final int DESTROYED = 3;

    /** The context handed to the application. */
    protected XletContext context;

    /** The group under which each application's thread group is made. */
    private static final ThreadGroup root = Thread.currentThread().getThreadGroup();

    private final Class actualClass;
    private final String[] args;
    private final ThreadGroup threadGroup;
    private AppStateQueue queue;
    private Xlet xlet;
    private int state = LOADED;
    private boolean cleanedUp;

    protected ApplicationsManager(AppClassLoader loader, String className, String[] args)
        throws ClassNotFoundException {
        this.args = args;
        actualClass = loader.loadClass(className);
        threadGroup = new ThreadGroup(root, "App " + className);
        // The JDK makes the main AppContext only if no other exists yet, so it comes first.
        AppContext.getAppContext();
        loader.manager = this;
        context = new AppXletContext();
    }

    /** The paths as URLs: folders and jar files. */
    protected static URL[] createArray(String[] paths) throws MalformedURLException {
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) {
            urls[i] = new File(paths[i]).toURI().toURL();
        }
        return urls;
    }

    public Class getActualClass() {
        return actualClass;
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    /**
     * Starts the queue thread in that group and waits until startingAction has made the AppContext
     * there.
     */
    protected void createAppContext(ThreadGroup group) {
        queue = new XletStateQueue((XletHeadLessManager) this);
        queue.awaitStart();
    }

    /** Runs first on the queue thread. */
    protected void startingAction() {
    }

    public abstract AppContext getAWTAppContext();

    public abstract void postInitXlet();

    public abstract void postStartXlet();

    public abstract void postPauseXlet();

    public abstract void postDestroyXlet(boolean unconditional);

    protected void postInit() {
        setState(PAUSED);
    }

    protected void postStart() {
        setState(ACTIVE);
    }

    protected void postPause() {
        setState(PAUSED);
    }

    protected void postDestroy(boolean unconditional) {
        setState(DESTROYED);
    }

    private synchronized void setState(int newState) {
        state = newState;
        notifyAll();
    }

    public synchronized int getXletState() {
        return state;
    }

    public void initXlet() {
        queue.post(new Runnable() {
            public void run() {
                doInit();
            }
        });
    }

    public void startXlet() {
        queue.post(new Runnable() {
            public void run() {
                if (getXletState() == LOADED) {
                    doInit();
                }
                if (getXletState() == PAUSED) {
                    try {
                        xlet.startXlet();
                        postStartXlet();
                    } catch (XletStateChangeException e) {
                        // the xlet stays paused
                    } catch (RuntimeException e) {
                        failed(e);
                    }
                }
            }
        });
    }

    public void pauseXlet() {
        queue.post(new Runnable() {
            public void run() {
                if (getXletState() == ACTIVE) {
                    try {
                        xlet.pauseXlet();
                        postPauseXlet();
                    } catch (RuntimeException e) {
                        failed(e);
                    }
                }
            }
        });
    }

    public void destroyXlet(final boolean unconditional) {
        queue.post(new Runnable() {
            public void run() {
                if (getXletState() == DESTROYED) {
                    return;
                }
                try {
                    if (xlet != null) {
                        xlet.destroyXlet(unconditional);
                    }
                } catch (XletStateChangeException e) {
                    if (!unconditional) {
                        return;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                postDestroyXlet(unconditional);
            }
        });
    }

    private void doInit() {
        if (getXletState() != LOADED) {
            return;
        }
        try {
            xlet = (Xlet) actualClass.newInstance();
            xlet.initXlet(context);
            postInitXlet();
        } catch (Exception e) {
            failed(e);
        }
    }

    /** An application that fails a state change is destroyed. */
    private void failed(Exception e) {
        e.printStackTrace();
        postDestroyXlet(true);
    }

    /** Ends the application: subclasses release their own parts, then hand on to cleanUp(). */
    protected void cleanUp(Container appContainer, Frame mainFrame) {
        cleanUp();
    }

    /** Disposes the resources the application registered. */
    protected synchronized void cleanUp() {
        ResourceRegistry.getInstance().dispose(threadGroup);
        cleanedUp = true;
        notifyAll();
    }

    public synchronized void waitUntilCleanedUp() throws InterruptedException {
        while (!cleanedUp) {
            wait();
        }
    }

    /** The context of an application that has no display. */
    protected class AppXletContext implements XletContext {

        public Object getXletProperty(String key) {
            return ARGS.equals(key) ? args.clone() : null;
        }

        public void notifyDestroyed() {
            queue.post(new Runnable() {
                public void run() {
                    if (getXletState() != DESTROYED) {
                        postDestroyXlet(true);
                    }
                }
            });
        }

        public void notifyPaused() {
            queue.post(new Runnable() {
                public void run() {
                    if (getXletState() == ACTIVE) {
                        postPauseXlet();
                    }
                }
            });
        }

        public void resumeRequest() {
            startXlet();
        }
    }
}
