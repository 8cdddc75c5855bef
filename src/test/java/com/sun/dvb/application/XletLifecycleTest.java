/*
 * Runs LifecycleXlet, and classes that are not Java TV xlets, through XletManager and checks the
 * log the xlet writes: which life-cycle calls it received, with which argument, and in which
 * thread group and AppContext. It also checks what the manager hands the xlet, its arguments and
 * ids, and what it takes away on cleanup: the root's parent, the AppContext, the listeners and the
 * application count.
 */
package com.sun.dvb.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.apps.ApplicationsManager;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.tv.xlet.XletContext;

import org.dvb.application.AppProxy;
import org.junit.Before;
import org.junit.Test;

import sun.awt.AppContext;
import testsupport.Jars;
import testsupport.Xlets;
import xlets.LifecycleXlet;
import xlets.NotAnXlet;
import xlets.PbpXlet;

/** The xlet life cycle through the manager, as the program joins it. */
public class XletLifecycleTest {

    /**
     * Shared log from Xlets.setUp, cleared before each test so only this test's entries are read.
     */
    List<Object[]> log;

    @Before
    public void setUp() {
        log = Xlets.setUp();
        log.clear();
    }

    List<String> states() {
        List<String> states = new java.util.ArrayList<>();
        for (Object[] entry : log) {
            // A two-element entry prints its argument, so destroy with false reads destroy false;
            // three-element entries hold a thread group and AppContext and print the state alone.
            states.add(String.valueOf(entry[0]) + (entry.length == 2 ? " " + entry[1] : ""));
        }
        return states;
    }

    @Test
    public void runsItsStatesOnItsOwnThreadAndIsCleanedUp() throws Exception {
        XletManager m = Xlets.create(Xlets.folder(LifecycleXlet.class), LifecycleXlet.class, "a", "b");
        AppContext appContext = m.getAWTAppContext(); // there when the xlet is made
        assertNotNull(appContext);
        // Counted after the xlet exists, so cleanup must bring it one lower.
        int before = XletManager.getNumApplications();
        assertEquals(AppProxy.NOT_STARTED, m.getState());
        m.startXlet();
        Xlets.awaitState(m, ApplicationsManager.ACTIVE);
        m.pauseXlet();
        Xlets.awaitState(m, ApplicationsManager.PAUSED);
        assertEquals(AppProxy.PAUSED, m.getState());
        m.startXlet();
        Xlets.awaitState(m, ApplicationsManager.ACTIVE);
        m.destroyXlet(false); // refused by the xlet: it stays
        // A pause after the refused destroy still works, showing the xlet stayed alive.
        m.pauseXlet();
        Xlets.awaitState(m, ApplicationsManager.PAUSED);
        assertEquals(List.of("init", "start", "pause", "start", "destroy false", "pause"), states());

        // every change ran in the xlet's own thread group and AppContext
        for (Object[] entry : log) {
            // Only three-element entries carry a thread group and AppContext to check.
            if (entry.length == 3) {
                assertSame(m.getThreadGroup(), entry[1]);
                assertSame(appContext, entry[2]);
            }
        }
        // The test thread's AppContext differs from the xlet's.
        assertNotSame(AppContext.getAppContext(), appContext);
        XletContext ctx = (XletContext) Xlets.field(m, "context");
        // The extra create arguments a and b arrive as ARGS; the org id is 1 and the app id is the
        // AID in hex.
        assertArrayEquals(new String[] {"a", "b"}, (String[]) ctx.getXletProperty(XletContext.ARGS));
        assertEquals("1", ctx.getXletProperty("dvb.org.id"));
        assertEquals(Integer.toHexString(m.getAppID().getAID()), ctx.getXletProperty("dvb.app.id"));

        Container root = (Container) Xlets.field(m, "root");
        // The root sits in a frame titled XletManager and holds one focus listener while the xlet
        // runs.
        Window window = SwingUtilities.getWindowAncestor(root);
        assertEquals("XletManager", ((Frame) window).getTitle());
        assertEquals(1, root.getFocusListeners().length);
        // Read before destroying so the same object can be checked after cleanup.
        PropertyChangeSupport support = (PropertyChangeSupport) Xlets.field(m, "support");

        m.destroyXlet(true);
        m.waitUntilCleanedUp();
        assertEquals(AppProxy.DESTROYED, m.getState());
        // Index 6 is the seventh entry, after the six asserted above.
        assertEquals("destroy true", states().get(6));
        // Cleanup unhooks the root, disposes the AppContext and drops the manager's reference to
        // it.
        assertNull(root.getParent());
        assertTrue(appContext.isDisposed());
        assertNull(m.getAWTAppContext());
        assertEquals(before - 1, XletManager.getNumApplications());
        // the listeners the xlet registered went with it
        assertEquals(0, root.getFocusListeners().length);
        assertEquals(0, root.getContainerListeners().length);
        assertEquals(1, window.getWindowListeners().length); // the display's own
        assertTrue(window.getWindowListeners()[0].getClass().getName().startsWith("com.sun.dvb.application.display"));
        assertEquals(0, support.getPropertyChangeListeners().length);
    }

    @Test
    public void loadsFromAJarAndEndsWhenItAsksTo() throws Exception {
        // The xlet is packed in a temporary jar instead of a folder.
        File jar = Jars.jar(Files.createTempFile("xlet", ".jar").toFile(), LifecycleXlet.class);
        XletManager m = Xlets.create(jar, LifecycleXlet.class);
        m.startXlet();
        Xlets.awaitState(m, ApplicationsManager.ACTIVE);
        XletContext ctx = (XletContext) Xlets.field(m, "context");
        ctx.notifyPaused();
        // Reported changes still move the manager: it reaches PAUSED and then finishes cleanup.
        Xlets.awaitState(m, ApplicationsManager.PAUSED);
        ctx.notifyDestroyed();
        m.waitUntilCleanedUp();
        // the xlet's own pause and destroy are not called: it said it is there already
        assertEquals(List.of("init", "start"), states());
    }

    @Test
    public void anXletThatRefusesInitIsDestroyed() throws Exception {
        // With refuse-init, startXlet ends in cleanup and DESTROYED with only init logged, so no
        // destroy call reaches the xlet.
        XletManager m = Xlets.create(Xlets.folder(LifecycleXlet.class), LifecycleXlet.class, "refuse-init");
        m.startXlet();
        m.waitUntilCleanedUp();
        assertEquals(AppProxy.DESTROYED, m.getState());
        assertEquals(List.of("init"), states());
    }

    @Test
    public void refusesClassesThatAreNoJavaTvXlets() throws Exception {
        File dir = Xlets.folder(NotAnXlet.class, PbpXlet.class);
        for (Class<?> c : new Class<?>[] {NotAnXlet.class, PbpXlet.class}) {
            try {
                Xlets.create(dir, c);
                fail(c.getName());
            } catch (ClassCastException e) {
                // Each refused class gives a ClassCastException whose message names it.
                assertTrue(e.getMessage(), e.getMessage().contains(c.getName()));
            }
        }
        try {
            // dir was built from the two other classes only, so LifecycleXlet is not found there.
            Xlets.create(dir, LifecycleXlet.class);
            fail();
        } catch (IOException e) {
            assertEquals("Cannot find class xlets.LifecycleXlet", e.getMessage());
        }
    }
}
