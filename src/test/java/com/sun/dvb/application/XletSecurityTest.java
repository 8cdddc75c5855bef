/*
 * Checks XletSecurity's access rules by asking them once from plain test code and once from inside
 * ProbeXlet, whose methods are reached through Xlets.call. The class-wide setup starts one xlet
 * and waits until it is ACTIVE. It then builds the security manager from the AppContext that is
 * current in the test thread, which is the main one and not the xlet's. Every test shares that
 * xlet and that manager. denied passes only when the check throws AccessControlException.
 */
package com.sun.dvb.application;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sun.apps.ApplicationsManager;
import com.sun.dvb.xlet.XletSecurity;

import java.security.AccessControlException;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.awt.AppContext;
import testsupport.Xlets;
import xlets.ProbeXlet;

/**
 * The xlet security manager's rules, asked from xlet code and from code that is no xlet. The
 * permissions come from the JDK's default policy, which grants them to neither.
 */
public class XletSecurityTest {

    static XletManager xlet;
    static XletSecurity sm;

    @BeforeClass
    public static void xlet() throws Exception {
        Xlets.setUp();
        xlet = Xlets.create(Xlets.folder(ProbeXlet.class), ProbeXlet.class);
        xlet.startXlet();
        Xlets.awaitState(xlet, ApplicationsManager.ACTIVE);
        // Built in the test thread, so the AppContext handed in is the main one; the event-queue
        // test depends on this.
        sm = new XletSecurity(AppContext.getAppContext());
    }

    /**
     * fail throws AssertionError, which the catch does not take, so a check that is not refused
     * fails the test.
     */
    static void denied(String what, Runnable check) {
        try {
            check.run();
            fail(what);
        } catch (AccessControlException e) {
            // no permission
        }
    }

    /**
     * Runtime exceptions, including AccessControlException, are rethrown unchanged so that denied
     * can catch them; any other throwable becomes an AssertionError.
     */
    static Object call(String method, Object... args) {
        try {
            return Xlets.call(xlet, method, args);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new AssertionError(t);
        }
    }

    @Test
    public void restrictedPackagesFromTheProperties() {
        System.setProperty("package.restrict.access.com.example", "true");
        System.setProperty("package.restrict.access.org.open", "false");
        // The property set above is only read on reset, so this first check still passes.
        sm.checkPackageAccess("com.example"); // not read until reset
        sm.reset();
        denied("com.example", () -> sm.checkPackageAccess("com.example"));
        denied("com.example.sub", () -> sm.checkPackageAccess("com.example.sub"));
        // com.examples shares the text prefix but is not a subpackage, so it stays allowed, and a
        // property set to false restricts nothing.
        sm.checkPackageAccess("com.examples");
        sm.checkPackageAccess("org.open");
        System.clearProperty("package.restrict.access.com.example");
        sm.reset();
        sm.checkPackageAccess("com.example");
    }

    @Test
    public void threadsAndGroupsOfTheXletAreItsOwn() throws Exception {
        Thread[] inGroup = new Thread[1];
        // The thread sleeps two seconds so that it is still alive while it is checked; the
        // interrupt at the end lets it finish early.
        Thread t = new Thread(xlet.getThreadGroup(), () -> {
            inGroup[0] = Thread.currentThread();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // ends
            }
        });
        t.start();
        call("checkThread", sm, t);
        call("checkGroup", sm, xlet.getThreadGroup());
        denied("other thread", () -> call("checkThread", sm, Thread.currentThread()));
        denied("other group", () -> call("checkGroup", sm, Thread.currentThread().getThreadGroup()));
        // code that is no xlet needs the permission for every thread
        denied("outside", () -> sm.checkAccess(t));
        denied("outside group", () -> sm.checkAccess(xlet.getThreadGroup()));
        t.interrupt();
    }

    @Test
    public void eventQueueAccessOfXletCodeInTheMainAppContext() {
        denied("xlet in main AppContext", () -> call("checkEventQueue", sm));
        sm.checkAwtEventQueueAccess(); // no xlet code
        // With a manager made from the xlet's own AppContext, the same xlet call that was refused
        // against the main AppContext passes.
        XletSecurity other = new XletSecurity(xlet.getAWTAppContext());
        call("checkEventQueue", other); // another AppContext than the one checked
    }

    @Test
    public void threadGroupAndAppContextOfTheCurrentXlet() {
        Object[] current = (Object[]) call("current", sm);
        assertSame(xlet.getThreadGroup(), current[0]);
        assertSame(xlet.getAWTAppContext(), current[1]);
        // From code outside any xlet, getThreadGroup gives the caller's own group and
        // getAppContext gives null.
        assertSame(Thread.currentThread().getThreadGroup(), sm.getThreadGroup());
        assertNull(sm.getAppContext());
    }
}
